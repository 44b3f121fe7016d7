/*
 * Hosts two control panels, one along the bottom and one along the right, inflated from a single
 * layout into this LinearLayout. Almost every selection and display call is forwarded to both
 * panels, so whichever one is later shown already reflects the current state. moveControlPanelMain
 * only records the position and toggles which panel is visible, and the count getters read from
 * the panel that matches that position. The constructors run create, which also publishes this
 * object through the static getInstance until destroy clears it.
 */
package kr.co.lorsatra.powerpen.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import kr.co.lorsatra.powerpen.v99.R;

public class ControlPanelMainMgr extends LinearLayout implements ControlPanelMain
{
	@SuppressWarnings("unused")
	private static final String TAG = "ControlPanelMainMgr";

	// instance member variable ---------------------------------------------------------------------------------
	private Context mContext;
	private View mView;
	/**
	 * Set by create and cleared by destroy, so getInstance returns null before the first manager
	 * is built and after teardown; when several managers are created, the latest one wins.
	 */
	private static ControlPanelMainMgr mInstance = null;
	private ControlPanelMainBottom mCPM_bottom;
	private ControlPanelMainRight mCPM_right;
	//individual value
	private int mControlPanel_Position;
	
	
    /**
     * Kept so getSelectedFalsedListener can return the same listener that was handed to both
     * panels.
     */
    SelectedFalsedListener selectedFalsedListener = null;


	// constructor ----------------------------------------------------------------------------------------------
	public ControlPanelMainMgr(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		create(context);
	}

	public ControlPanelMainMgr(Context context)
	{
		super(context);
		create(context);
	}

	// implement methods ----------------------------------------------------------------------------------------

	public static ControlPanelMainMgr getInstance()
	{
		return mInstance;
	}

	public void setOnControlPanelMainListener(ControlPanelMainListener listener)
	{
		mCPM_bottom.setOnControlPanelMainListener(listener);
		mCPM_right.setOnControlPanelMainListener(listener);
	}

	public void create(Context context)
	{
		mContext = context;

		mInstance = this;

		// Holds this starting value until moveControlPanelMain stores a position.
		mControlPanel_Position = -2;

		// build view
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's children to this view and returns this
		// view, so mView is the manager itself and initControls finds both panels through it.
		mView = inflater.inflate(R.layout.control_panel_main_mgr, this);

		initValues();
		// Must follow the inflate, because the panels are looked up in the inflated hierarchy;
		// until this runs, the panel fields are null and every forwarding method would fail.
		initControls(mView);
	}

	public void destroy()
	{
		// The null checks make a second destroy harmless, but afterwards the panel fields are
		// null, so every forwarding method below throws NullPointerException if it is called.
		if(mCPM_bottom != null)
		{
			mCPM_bottom.destroy();
			mCPM_bottom = null;
		}

		if(mCPM_right != null)
		{
			mCPM_right.destroy();
			mCPM_right = null;
		}

		if(mInstance != null)
		{
			mInstance = null;
		}
	}

	public void initValues()
	{

	}

	public void initControls(View view)
	{
		// The casts require the layout to declare these ids as ControlPanelMainBottom and
		// ControlPanelMainRight views; any other view type throws ClassCastException here.
		mCPM_bottom = (ControlPanelMainBottom) view.findViewById(R.id.ControlPanelMainMgr_bottom);
		mCPM_right = (ControlPanelMainRight) view.findViewById(R.id.ControlPanelMainMgr_right);
	}

	
	// 기능
	public int getControlPanelMainPosition()
	{
		return mControlPanel_Position;
	}
	
	// position 1 uses the right panel, every other position the bottom panel
	public void moveControlPanelMain(int pos)
	{
		mControlPanel_Position = pos;
		
		// The INIT case rewrites the stored position to BOTTOM and, having no break, falls into
		// default. An initial request therefore ends with the bottom panel shown and the right one
		// gone, the same result as any position other than RIGHT.
		switch(mControlPanel_Position)
		{
		case PowerPen.CONTROL_PANEL_POSITION_INIT:
			mControlPanel_Position = PowerPen.CONTROL_PANEL_POSITION_BOTTOM;
		default:
			mCPM_bottom.setVisibility(VISIBLE);
			mCPM_right.setVisibility(GONE);
			break;
		case PowerPen.CONTROL_PANEL_POSITION_RIGHT:
			mCPM_bottom.setVisibility(GONE);
			mCPM_right.setVisibility(VISIBLE);
			break;
		}
	}
	
	public int getPenThickCount()
	{
		int nThick = 0;
		
		// Only RIGHT queries the right panel; every other stored position, including BOTTOM after
		// an INIT request, reads the bottom panel.
		switch(mControlPanel_Position)
		{
		case PowerPen.CONTROL_PANEL_POSITION_RIGHT:
			nThick = mCPM_right.getPenThickCount();
			break;
		default:
			nThick = mCPM_bottom.getPenThickCount();
			break;
		}
		
		return nThick;
	}

	public int getPenColorCount()
	{
		int nColor = 0;
		
		switch(mControlPanel_Position)
		{
		case PowerPen.CONTROL_PANEL_POSITION_RIGHT:
			nColor = mCPM_right.getPenColorCount();
			break;
		default:
			nColor = mCPM_bottom.getPenColorCount();
			break;
		}
		
		return nColor;
	}

	public int getPenFigureCount()
	{
		int nFigure = 0;
		
		switch(mControlPanel_Position)
		{
		case PowerPen.CONTROL_PANEL_POSITION_RIGHT:
			nFigure = mCPM_right.getPenFigureCount();
			break;
		default:
			nFigure = mCPM_bottom.getPenFigureCount();
			break;
		}
		
		return nFigure;
	}
	// 컨트롤
	public void unselectAllMainFunction()
	{
		mCPM_bottom.unselectAllMainFunction();
		mCPM_right.unselectAllMainFunction();
	}
	
	public void selectMainDoc()
	{
		mCPM_bottom.selectMainDoc();
		mCPM_right.selectMainDoc();
	}
	
	public void selectMainPen(int nIdx)
	{
		mCPM_bottom.selectMainPen(nIdx);
		mCPM_right.selectMainPen(nIdx);
	}
	
	public void selectSubPenThick(int nIdx, boolean bInit)
	{
		mCPM_bottom.selectSubPenThick(nIdx, bInit);
		mCPM_right.selectSubPenThick(nIdx, bInit);
	}
	
	public void selectSubPenColor(int nIdx, boolean bInit)
	{

		mCPM_bottom.selectSubPenColor(nIdx, bInit);
		mCPM_right.selectSubPenColor(nIdx, bInit);
	}
	
	public void selectMainFigure()
	{
		mCPM_bottom.selectMainFigure();
		mCPM_right.selectMainFigure();
	}
	
	public void selectSubFigure(int nIdx)
	{
		mCPM_bottom.selectSubFigure(nIdx);
		mCPM_right.selectSubFigure(nIdx);
	}
	
	public void selectMainEraser()
	{
		mCPM_bottom.selectMainEraser();
		mCPM_right.selectMainEraser();
	}

	public void selectSubEraser(int nIdx)
	{
		// Order matters here. goneAllSubFunc hides every sub area, so the eraser area must be made
		// visible after that call, not before, or it would stay hidden.
		selectMainEraser();
		goneAllSubFunc();
		
		mCPM_bottom.mLayout_subFunc_eraser.setVisibility(VISIBLE);
		mCPM_right.mLayout_subFunc_eraser.setVisibility(VISIBLE);
		
		mCPM_bottom.selectSubEraser(nIdx);
		mCPM_right.selectSubEraser(nIdx);
	}
	
	public void selectMainSelect()
	{
		mCPM_bottom.selectMainSelect();
		mCPM_right.selectMainSelect();
	}
	
	public void selectMainScreenBoard(boolean bInit)
	{
		mCPM_bottom.selectMainScreenBoard(bInit);
		mCPM_right.selectMainScreenBoard(bInit);
	}
	
	public void selectMainBGBoard()
	{
		mCPM_bottom.selectMainBGBoard();
		mCPM_right.selectMainBGBoard();
	}
	
	public void selectSubBGBoard(int nIdx)
	{
		mCPM_bottom.selectSubBGBoard(nIdx);
		mCPM_right.selectSubBGBoard(nIdx);
	}
	
	public void selectMainCamera(boolean bInit)
	{
		mCPM_bottom.selectMainCamera(bInit);
		mCPM_right.selectMainCamera(bInit);
	}
	
	public void selectMainDetail()
	{
		mCPM_bottom.selectMainDetail();
		mCPM_right.selectMainDetail();
	}
	
	public void selectSpotLight(boolean bSpotLight)
	{
		mCPM_bottom.selectSpotLight(bSpotLight);
		mCPM_right.selectSpotLight(bSpotLight);
	}
	
	public void selectScreenBlock(boolean bScreenBlock)
	{
		mCPM_bottom.selectScreenBlock(bScreenBlock);
		mCPM_right.selectScreenBlock(bScreenBlock);
	}
	
	public void goneAllSubFunc()
	{
		mCPM_bottom.goneAllSubFunc();
		mCPM_right.goneAllSubFunc();
	}
	
	public void showSubFunction(int nMainIdx)
	{
		mCPM_bottom.showSubFunction(nMainIdx);
		mCPM_right.showSubFunction(nMainIdx);
	}
	
	public void showCenterPage(boolean bExistPrev, boolean bExistNext)
	{
		mCPM_bottom.showCenterPage(bExistPrev, bExistNext);
		mCPM_right.showCenterPage(bExistPrev, bExistNext);
	}
	
	public void showPenUndoRedo(int nSize)
	{
		mCPM_bottom.showPenUndoRedo(nSize);
		mCPM_right.showPenUndoRedo(nSize);
	}
	
	public void setEnableImageViewer(boolean bEnable)
	{
		mCPM_bottom.setEnableImageViewer(bEnable);
		mCPM_right.setEnableImageViewer(bEnable);
	}
	
	public void setEnableMovieViewer(boolean bEnable)
	{
		mCPM_bottom.setEnableMovieViewer(bEnable);
		mCPM_right.setEnableMovieViewer(bEnable);
	}

	/**
	 * Stores the listener and hands the same object to both panels, so either panel reports
	 * through it regardless of which one is visible.
	 */
	public void setSelectedFalsedListener(SelectedFalsedListener perform)
	{
		selectedFalsedListener = perform;
		mCPM_bottom.setSelectedFalsedListener(selectedFalsedListener);
		mCPM_right.setSelectedFalsedListener(selectedFalsedListener);
	}
	public SelectedFalsedListener getSelectedFalsedListener() {
		return selectedFalsedListener;
	}

}
