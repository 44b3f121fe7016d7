/*
 * Declares the contract for the main control panel. A nested listener reports selections, and
 * create, destroy, initValues and initControls handle setup and teardown. The remaining methods
 * mark which main function and sub-option are selected, choose which sub-function area is visible,
 * and set the page, undo/redo and viewer state. The count getters report how many pen thicknesses,
 * colors and figures the panel offers.
 */
package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.view.View;

public interface ControlPanelMain
{
	public interface ControlPanelMainListener
	{
		/**
		 * Called with a sub mode, a main mode, an index and an untyped extra parameter; the
		 * parameter is a plain Object, so receivers must cast it themselves.
		 */
		public void onSelected(int nSubMode, int nMainMode, int nIdx, Object param);
	}

	public void setOnControlPanelMainListener(ControlPanelMainListener listener);
	public void create(Context context);
	public void destroy();
	public void initValues();
	public void initControls(View view);

	public void moveControlPanelMain(int pos);
	
	public int getPenThickCount();
	public int getPenColorCount();
	public int getPenFigureCount();
	
	public void unselectAllMainFunction();
	public void selectMainDoc();
	public void selectMainPen(int nIdx);
	public void selectSubPenThick(int nIdx, boolean bInit);
	public void selectSubPenColor(int nIdx, boolean bInit);
	public void selectMainFigure();
	public void selectSubFigure(int nIdx);
	public void selectMainEraser();
	public void selectSubEraser(int nIdx);
	public void selectMainSelect();
	public void selectMainScreenBoard(boolean bShow);
	public void selectMainBGBoard();
	public void selectSubBGBoard(int nIdx);
	public void selectMainCamera(boolean bShow);
	public void selectMainDetail();
	public void selectSpotLight(boolean bSpotLight);
	public void selectScreenBlock(boolean blockscreen);
	
	public void goneAllSubFunc();
	public void showSubFunction(int nSubMode);
	public void showCenterPage(boolean bExistPrev, boolean bExistNext);
	public void showPenUndoRedo(int nCount);
	public void setEnableImageViewer(boolean bEnable);
	public void setEnableMovieViewer(boolean bEnable);
}
