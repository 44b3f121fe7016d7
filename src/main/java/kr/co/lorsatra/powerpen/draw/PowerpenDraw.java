/*
 * Hosts a multi-page drawing surface: it inflates the draw layout, links the ink canvas view to
 * its two layer views, and keeps every page's strokes and background in a PowerpenPagesDTO. Pen
 * and draw-type settings are passed to the canvas, and the current page records colours and
 * backgrounds. Page navigation first stores the canvas contents into the current page with
 * replacePage, then changes the page index, reloads with getPageDrawData, refreshes and notifies
 * the page listener. The static staticPagesDto lets a re-created main draw view take up the same
 * pages, and static instance marks the view last put into writing or PT mode. It can also save
 * pages as a serialized file, capture screenshots, render every page to PNG, and import a folder
 * of images as new pages behind a progress dialog.
 */
package kr.co.lorsatra.powerpen.draw;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import kr.co.lorsatra.inkcanvas.CropViewListener;
import kr.co.lorsatra.inkcanvas.DrawTypeChangedListener;
import kr.co.lorsatra.inkcanvas.DrawableCollection;
import kr.co.lorsatra.inkcanvas.GestureNotifyListener;
import kr.co.lorsatra.inkcanvas.MyInnerCanvasView;
import kr.co.lorsatra.inkcanvas.PowerpenDrawDTO;
import kr.co.lorsatra.inkcanvas.UndoRedoCS;
import kr.co.lorsatra.powerpen.data.PowerPenPreference;
import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.ui.PowerPenMain;
import kr.co.lorsatra.powerpen.ui.ScreenBoard;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;

/**
 * View that holds the page set and the ink canvas; nearly every page method assumes mPagesDto is
 * non-null and that its current index names an existing page.
 */
public class PowerpenDraw extends RelativeLayout
{
	private static final String TAG = "PowerpenDraw";
	
	/** 인스턴스 */ 
	public static PowerpenDraw instance;
	/** 페이지 정보 보관용 */
	public static PowerpenPagesDTO staticPagesDto;
	
	/**
	 * Context passed to init; system services, preferences and bitmap decoding all use it.
	 */
	private Context mContext;
	/**
	 * Application object, cast in init, so the application context must be a PowerPen or
	 * construction fails with a ClassCastException.
	 */
	private PowerPen mPowerPen;
	
	/** 실제 뷰 */
	private View mView;
	/**
	 * Root of the inflated layout; saveJpg, savePng and caputreTemp capture this view through its
	 * drawing cache, so the captured image covers everything drawn inside it.
	 */
	private RelativeLayout mLayoutBg;		// 전체 뷰
	
	/**
	 * May be null if the layout lacks the label; setPageInfo and setMode check for that before
	 * use.
	 */
	private TextView mPageInfo;				// 페이지 정보
    
    /** 잉크 캔버스 레이아웃 */
    private MyInnerCanvasView mInkCanvasView;
    /** 컨텐츠 데이터 */
    private PowerpenPagesDTO mPagesDto;
    
    // Page changed event
    private PageChangedEventListener mOnPageChanged;

    /*
     * 사용자 설정시 저장되어야 할 값들 
     */
    private String mBgPath;			// 배경사진
    /**
     * Colour for the normal pen, used by setInkCanvasForPen whenever the pen type is not 1.
     */
    public int mPenColor;			// 펜 색상    
    /**
     * Colour for pen type 1, which setInkCanvasForPen draws at alpha 128.
     */
    public int mHighlightColor;			// Highlight 펜 색상
    /**
     * One width for both pen types; setStrokeWidth and movePage change it, and movePage sets it to
     * 5.
     */
    public int mPenStrokeWidth;			// 펜 굵기
    /**
     * Background colour given to a new page when setMode enters writing mode.
     */
    private int mBgColor;				// 배경 색상
    /**
     * Mode from the latest setMode call.
     */
    private int mMode;
    /**
     * Mode from before the current setMode call; setMode uses it to add a page only when writing
     * mode follows MODE_INIT or MODE_WINDOW.
     */
    private int mModeOld;
    /** 펜 종류 */
    private int mPenType;
    /** 그리기 종류 */
    private int mDrawType;
    /** 지우개 사이즈 */
    private int mEraserSize;
    /** 전체 외곽 라인 **/
    public LinearLayout mLayoutFrame;
    


	/**
	 * Gives other code direct access to the canvas, bypassing the page bookkeeping in this class.
	 */
	public MyInnerCanvasView getInkCanvasView() {
		return mInkCanvasView;
	}

	/**
	 * Replaces only the reference; the layer link made in init through setCanvasLayer is not done
	 * again for the new view.
	 */
	public void setInkCanvasView(MyInnerCanvasView _InkCanvasView) {
		this.mInkCanvasView = _InkCanvasView;
	}

	/**
     * @method : 생성자
     */
    public PowerpenDraw(Context context)
    {
    	super(context);
    	
    	// Both constructors end in init, so the layout and page data are set up in the same way
    	// whether the view is built in code or from XML.
    	init(context);
    }
    
    /**
     * @method : 생성자
     */
    public PowerpenDraw(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	
    	init(context);
    }
    
    /**
     * @method : 초기화
     */
    public void init(Context context)
    {
		mContext = context;
		// Cast requires the application class to be PowerPen.
		mPowerPen = (PowerPen)context.getApplicationContext();
		
		// Mode and previous mode start equal, so the first setMode call sees the initial value as
		// the previous mode.
		mMode = 0;
		mModeOld = mMode;
		
		// 뷰 생성
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as root attaches the layout's children to this view and returns this
        // view, so mView.findViewById and findViewById below search the same tree.
        mView = inflater.inflate(R.layout.powerpen_draw, this);

        mLayoutBg = (RelativeLayout)mView.findViewById(R.id.powerpenDraw_layout);
        mLayoutFrame = (LinearLayout)mView.findViewById(R.id.powerpenDraw_layout_frame);
        
		// Pen type 0 takes the default branch of setInkCanvasForPen, the normal pen at full
		// opacity.
		mPenType = 0;
        mDrawType = PowerPen.LINE_FREE;

        // ink 캔버스 레이어 설정
        MyInnerCanvasView canvasView = (MyInnerCanvasView)findViewById(R.id.vw_canvas);
        MyInnerCanvasView canvasBGView = (MyInnerCanvasView)findViewById(R.id.vw_canvasBG);
        mInkCanvasView = (MyInnerCanvasView)findViewById(R.id.vw_inkpresenter);
        // The canvas draws over the two layer views it is given here; this is the only place they
        // are linked.
        mInkCanvasView.setCanvasLayer(canvasView, canvasBGView);

        // 캔버스 레이어 정보 표시
        mPageInfo = (TextView)mView.findViewById(R.id.powerpenDraw_text_page);
     	
        // 보관된 페이지 정보가 있을경우 복사하여 사용
        if(getId() == R.id.powerpen_draw && staticPagesDto != null) {
        	try {
        		// Only the view with id powerpen_draw takes a copy of the saved pages; if the copy
        		// throws, the exception is dropped and mPagesDto stays null, so the null-guarded
        		// getters return -1, 0 or false.
        		mPagesDto = new PowerpenPagesDTO(staticPagesDto);
        	} catch (Exception e) {
        	}
        } else {
        	// Every other view, and the first main view, starts with a new empty page set.
        	mPagesDto = new PowerpenPagesDTO();
        	
        	// 처음의경우 저장을 위하여 복사
        	if(getId() == R.id.powerpen_draw) {
        		// The main view shares its own object rather than a copy, so later edits to its
        		// pages are visible through staticPagesDto until it is reassigned.
        		staticPagesDto = mPagesDto;
        		setPageInfo(mPagesDto.getDisplayPage(), mPagesDto.getTotalPage());
        	}
        }
      	
        // 진행률 표시 리스너
		mProgressListener = new ProgressListener() {
			@Override
			public void setProgress(int i100) {
				// mProgressDialog is created only in setBackgroundImages, so progress can be
				// published only after that call has run.
				mProgressDialog.setProgress(i100);
				mProgressDialog.invalidateOptionsMenu();
			}
		}; 
    }
    
    public void destroy() {
    	// The page set is destroyed only when it is not the shared static one, so the pages kept
    	// for the next main view survive this view.
    	if(mPagesDto != null && mPagesDto != staticPagesDto) {
    		mPagesDto.destroy();
    		mPagesDto = null;
    	}

    	// The static reference is cleared only when it still points here, which leaves a newer
    	// view's registration untouched.
    	if(PowerpenDraw.instance == this)
    		PowerpenDraw.instance = null;
    }
    
    
    /**
     * @method : 옵션값 설정
     * @param : penType 펜타입
     * @param : drawType 그리기 종류
     * @param : penColor 펜색상
     * @param : highlightColor 펜색상
     * @param : penWidth 펜두께
     * @param : bgColor 배경색
     */
    public void setInit(int penType, int drawType, int penColor, int highlightColor, int penWidth, int bgColor)
    {
    	// All six values are stored before anything is applied, so both setup calls below read the
    	// new colours and width.
    	Logger.d(TAG, "penType=" + penType + " , drawType=" + drawType +
    				" , penColor=" + penColor + " , highlightColor=" + highlightColor +
    				" , penWidth=" + penWidth + " , bgColor=" + bgColor);
    	

        mPenType = penType;
    	mDrawType = drawType;
        mPenColor = penColor;
        mHighlightColor = highlightColor;
        mPenStrokeWidth = penWidth;
        mBgColor = bgColor;
        
        // 펜 값 설정(highlight/normal)
        setInkCanvasForPen(mPenType);
        // Draw type is applied after pen type because setInkCanvasForPen always ends in inkMode;
        // applying it first would let that call override an eraser, figure or selection mode.
        setInkCanvasForDraw(mDrawType);
    }

    ////////////////////////////////////////////////////////////////////////////
    // PEN TYPE, DRAW TYPE SETTING
    ////////////////////////////////////////////////////////////////////////////    
    
    /**
     * @method : 펜 형식 설정
     */
    private void setInkCanvasForPen(int penType)
    {
    	Logger.d(TAG, "penType=" + penType);
    	
    	// Type 1 is the highlight pen; any other value, including the default 0, is treated as the
    	// normal pen.
    	switch(penType) 
        {
	        // highlight 펜
	        case 1:
	        	mInkCanvasView.setColor(mHighlightColor);
	            mInkCanvasView.setThickness(mPenStrokeWidth);
	            // Alpha 128 of 255 draws the highlight at about half opacity, so strokes beneath
	            // stay visible.
	            mInkCanvasView.setStrokeAlpha(128);
	            mInkCanvasView.inkMode();
	            break;
	
	        default:
	            mInkCanvasView.setColor(mPenColor);
	            mInkCanvasView.setThickness(mPenStrokeWidth);
	            // Full alpha 255 makes normal strokes opaque.
	            mInkCanvasView.setStrokeAlpha(255);
	            mInkCanvasView.inkMode();
	            break;
        }
    }
    
    /**
     * @method : 그리기 형식 설정
     */
    private void setInkCanvasForDraw(int drawType) 
    {
    	Logger.d(TAG, "drawType=" + drawType);

    	// Each case moves the canvas into one line shape, figure, eraser or selection mode;
    	// unlisted values, including LINE_FREE, end in the default ink mode.
    	switch(drawType) 
        {
        case PowerPen.LINE_HORIZONTAL:
        	mInkCanvasView.lineTypeHorizontal();
            break;
            
        case PowerPen.LINE_VERTICAL:
        	mInkCanvasView.lineTypeVertical();
            break;
            
        case PowerPen.LINE_STRAIT:
        	mInkCanvasView.lineTypeStrait();
            break;
        
        case PowerPen.LINE_WAVE:
        	mInkCanvasView.lineTypeWave();
            break;

        // 사각형
        case PowerPen.FIGURE_RECTANGLE:
            mInkCanvasView.lineTypeSquare();
            break;

        // 원
        case PowerPen.FIGURE_CIRCLE:
        	mInkCanvasView.lineTypeCircle();
            break;

        // 정삼각형
        case PowerPen.FIGURE_TRIANGLE_EQUILATERA:
        	mInkCanvasView.lineTryangle_equilatera();
            break;
            
        // 직각삼각형
        case PowerPen.FIGURE_TRIANGLE_RIGHTANGLE:
        	mInkCanvasView.lineTriangle_rightangle();
            break;

        // 다각형
        case PowerPen.FIGURE_POLYGON:
        	mInkCanvasView.linePolygon();
            break;

        // 다이어그램(화살표)
        case PowerPen.FIGURE_DIAGRAM_REVISION:
        	mInkCanvasView.lineDiagramRevision();
            break;

        // 지우개
        case PowerPen.ERASER_NORMAL_1:
        case PowerPen.ERASER_NORMAL_2:
        case PowerPen.ERASER_NORMAL_3:
            // The eraser size is the base size from the application times the amount by which
            // drawType exceeds 80; for example a base of 10 and a drawType of 82 gives 20, which
            // is stored in mEraserSize and passed to the canvas.
            mEraserSize = mPowerPen.nEraser_size * (drawType - 80);
            mInkCanvasView.setEraserSize(mEraserSize);
            mInkCanvasView.eraserSelectionMode();
			break;
        	
        // 라인 지우기
        case PowerPen.ERASER_STROKE:
        	mInkCanvasView.strokeEraserMode();
        	break;

        // 선택 영역 지우기
        case PowerPen.ERASER_CERTAIN_AREA:
        	// Uses the same canvas mode as the sized erasers but sets no size, so the canvas keeps
        	// the eraser size it last received.
        	mInkCanvasView.eraserSelectionMode();
        	break;

        // 전체 지우기
        case PowerPen.ERASER_WHOLE_AREA:
        	// Clears the drawing at once and leaves the canvas in whatever mode it was in.
        	mInkCanvasView.deletaAll();
        	break;

        // 선택
        case PowerPen.SELECTION:
        	mInkCanvasView.selectionMode();
        	break;
        default:
   			// Free drawing and any unknown type fall back to plain ink mode.
   			mInkCanvasView.inkMode();
        	break;
        }
    }
    
    
    /**
     * @method : 펜 형식 설정
     */
    public void setPenType(int penType) 
    {
    	// Because setInkCanvasForPen ends in inkMode, changing the pen type puts the canvas back
    	// into ink mode even when mDrawType holds an eraser or figure type.
    	mPenType = penType;
    	
    	// 펜 형식(normal, highlight)설정 
    	setInkCanvasForPen(mPenType);
    }
    
    /**
     * @method : 그리기 형식 설정
     */
    public void setDrawType(int drawType) {
    	// Stored first so that unSelected later sees the new type.
    	mDrawType = drawType;
    	
    	// 그리기 형식(line, rect, circle, eraser...)설정
    	setInkCanvasForDraw(mDrawType);
    }
    
	/**
	 * @method : mode change 
	 */
    public void setMode(int mode) {
    	Logger.d(TAG, "mode=" + mode);
    	
    	// Stored before the switch; mModeOld is updated only at the end, so the cases below still
    	// compare against the earlier mode.
    	mMode = mode;
    	
    	switch(mode) {
        case PowerPen.MODE_WRITING:
        	// 이전 모드가 0, 1인 경우 페이지 추가
        	if((mModeOld == PowerPen.MODE_INIT) || (mModeOld == PowerPen.MODE_WINDOW)) {
        		// A page is added only on entry from MODE_INIT or MODE_WINDOW, so switching
        		// between writing and other modes does not add pages.
        		addPage();
        		// The null URI is cast to String to choose that overload; a bare null would match
        		// both the byte[] and String overloads and would not compile.
        		setPageParam(mPagesDto.getCurrentPage(),
 	        			(String)null,
    	             	mBgColor, mPenColor, mHighlightColor);
        	}
        	
        	// 프레임 표시
			if(mLayoutFrame != null) {
				// Frame styling and the static instance are applied only when the frame view
				// exists.
				mLayoutFrame.setBackgroundResource(R.drawable.border_board_mode);
				
				// 프레임설정
				if(mPowerPen.bUse_draw_frame) {
					// Both branches register this view as the static instance; only the frame's
					// visibility depends on the draw-frame setting.
					PowerpenDraw.instance = this;
					mLayoutFrame.setVisibility(View.VISIBLE);
				} else {
					PowerpenDraw.instance = this;
					mLayoutFrame.setVisibility(View.GONE);
				}
			}
			
			if(mPageInfo != null) {
				mPageInfo.setVisibility(View.VISIBLE);
			}
        	break;

        // PT mode shows the frame like writing mode does but hides the page label and adds no
        // page.
        case PowerPen.MODE_PT:
        	if(mLayoutFrame != null) {
        		mLayoutFrame.setBackgroundResource(R.drawable.border_pt_mode);
        		
        		// 프레임설정
        		if(mPowerPen.bUse_draw_frame) {
        			PowerpenDraw.instance = this;
        			mLayoutFrame.setVisibility(View.VISIBLE);
        		} else {
        			PowerpenDraw.instance = this;
        			mLayoutFrame.setVisibility(View.GONE);
        		}
        	}

        	if(mPageInfo != null) {
				mPageInfo.setVisibility(View.GONE);
			}
        	break;
        
        // These modes hide the frame and the page label and leave the static instance as it is.
        case PowerPen.MODE_SCREENBOARD:
        case PowerPen.MODE_POPUP_VIEW:
        case PowerPen.MODE_CROP_VIEW:
			if(mLayoutFrame != null)
				mLayoutFrame.setVisibility(View.GONE);
			
			if(mPageInfo != null)
				mPageInfo.setVisibility(View.GONE);
			break;

        default:
        	break;
    	}
    	
    	// Recorded for every mode, including unknown ones that change nothing else.
    	mModeOld = mMode;
    }
    
    /**
     * @method : 갱신
     */
    public void refresh() {
    	Logger.d(TAG, "");
    	
    	// Nothing is refreshed when the index is negative, as with the -1 that getCurrentPage
    	// returns when there is no page set.
    	int page_number = mPagesDto.getCurrentPage();
        if(-1 < page_number) {
	        // A page that already holds draw info is loaded as it stands; otherwise the canvas
	        // contents are first stored into it with replacePage, so getPageDrawData finds data to
	        // load.
	        if(mPagesDto.getPage(page_number).getDrawInfo() != null) {
	        	getPageDrawData();
	        } else {
	        	replacePage(mPagesDto.getCurrentPage());
				getPageDrawData();
	        }
	        
	        mInkCanvasView.refresh();
        }
    }
    
    /**
     * @method : 배경 색상 설정
     */
    public void setBgColor(int bgcolor) {
    	Logger.d(TAG, "bgcolor=" + bgcolor);
    	
    	// Stored both on the view and on the current page, so setDrawBg can restore this colour
    	// when the page is shown again.
    	mBgColor = bgcolor;
    	
    	// 페이지에 처리
    	mPagesDto.getPage(mPagesDto.getCurrentPage()).bgColor = bgcolor;
    	
    	mInkCanvasView.setBackgroundColor(bgcolor);
    }
    
    /**
     * @method : 배경 비트맵 설정
     */
    public void setBgBitmap(Bitmap bitmap) {
    	Logger.d(TAG, "");
    	
    	// A null bitmap is ignored, and a bitmap set here is not recorded on the page, so page
    	// navigation does not bring it back.
    	if(bitmap != null) {
    		mInkCanvasView.setBackgroundBitmap(bitmap);
    	}
    }
    
    /**
     * @method : 배경 비트맵 설정 - 테스트용
     */
    public void setBgBitmapTest(String uri) {
    	Logger.d(TAG, "");
    	
    	// The URI is stored on the current page, which lets setDrawBg decode it again later; a
    	// null URI changes nothing.
    	if(uri != null) {
    		// 페이지 처리
    		mPagesDto.getPage(mPagesDto.getCurrentPage()).bgBackgroundImageURI = uri;
    		
    		mInkCanvasView.setBackgroundBitmapTest(uri);
    	}
    }
    
    /**
     * @method : 배경 이미지 설정
     */
    public void setBgImage(String path) {
    	Logger.d(TAG, "");
    	
    	// A null path leaves mBgPath unchanged; an empty path is stored but no background is
    	// loaded.
    	if(path != null) {
    		mBgPath = path;
    		
    		if(!"".equals(path)) {
				// Decoding errors, including running out of memory, are printed and swallowed, so
				// the earlier background stays.
				try {
					setBgBitmapTest(path);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
    }
    
    /**
     * @method : 배경 이미지 테스트
     */
    public void setBgImageTest(String path) {
    	Logger.d(TAG, "");
    	
    	// Same steps as setBgImage: store the path, then load a non-empty one through
    	// setBgBitmapTest.
    	if(path != null) {
    		mBgPath = path;
    		
    		if(!"".equals(path)) {
				try {
					setBgBitmapTest(path);
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
    }
    
    /**
     * @method : 색상 설정
     */
    public void setSyncPenColor(int color) {
    	Logger.d(TAG, "color=" + color + " , current=" + mPagesDto.getCurrentPage());
    	
    	// One colour is given to both pen kinds, written to both preference keys and to both
    	// colour fields of the current page, but it is not sent to the canvas here.
    	mPenColor = color;
    	mHighlightColor = color;
    	
    	PowerPenPreference mPref = mPowerPen.getPreferences();
        mPref.putInt(mContext, "LATEST_HPEN_COLOR", mHighlightColor);
        mPref.putInt(mContext, "LATEST_NPEN_COLOR", mPenColor);
    	
    	mPagesDto.getPage(mPagesDto.getCurrentPage()).penColor = color;
    	mPagesDto.getPage(mPagesDto.getCurrentPage()).highlightColor = color;
    }
    
    /**
     * @method : 색상 설정
     */
    public void setPenColor(int color) {
    	Logger.d(TAG, "color=" + color + " , current=" + mPagesDto.getCurrentPage());
    	
    	// 펜색상을 변경
    	mPenColor = color;

    	// The current page records the new colour, so getPenColor and movePage return it for this
    	// page later.
    	mPagesDto.getPage(mPagesDto.getCurrentPage()).penColor = color;
    	
    	// 펜 기본값 저장
    	PowerPenPreference mPref = mPowerPen.getPreferences();
    	// With bKeep_highlight_color set, only the key for the active pen type is written, and for
    	// type 1 the value written is the unchanged highlight colour; otherwise both keys are
    	// written.
    	if(mPowerPen.bKeep_highlight_color) {
    		if(mPenType == 1) {
    		  mPref.putInt(mContext, "LATEST_HPEN_COLOR", mHighlightColor);
    	    } else {
    		  mPref.putInt(mContext, "LATEST_NPEN_COLOR", mPenColor);
    	    }
    	} else {
    		mPref.putInt(mContext, "LATEST_HPEN_COLOR", mHighlightColor);
      	  	mPref.putInt(mContext, "LATEST_NPEN_COLOR", mPenColor);
    	}
        
        // The canvas takes the colour whichever pen type is active.
        mInkCanvasView.setColor(color);
    }
    
    /**
     * Saves the highlight colour to preferences and the current page and sends it to the canvas
     * even when the normal pen is active.
     */
    public void setHighlightColor(int color) {
    	Logger.d(TAG, "color=" + color + " , current=" + mPagesDto.getCurrentPage());
    	mHighlightColor = color;
    	
    	PowerPenPreference mPref = mPowerPen.getPreferences();
    	mPref.putInt(mContext, "LATEST_HPEN_COLOR", mHighlightColor);
    	
    	mPagesDto.getPage(mPagesDto.getCurrentPage()).highlightColor = color;
    	
    	mInkCanvasView.setColor(color);
    }
    
    /**
     * @method : 선굵기 설정
     */
    public void setStrokeWidth(int width) {
    	Logger.d(TAG, "width=" + width);
    	
    	// Changes only the view field and the canvas; neither the page nor the preferences record
    	// the width.
    	mPenStrokeWidth = width;
    	mInkCanvasView.setThickness(mPenStrokeWidth);
    }
    
    public int getStrokeWidth()
    {
    	return mPenStrokeWidth;
    }
    
    /**
     * @method : 작업취소
     */
    public void undo() {
    	Logger.d(TAG, "");
    	
    	mInkCanvasView.undo();
    }
    
    /**
     * @method : 작업재실행
     */
    public void redo() {
    	Logger.d(TAG, "");
    	
    	mInkCanvasView.redo();
    }
    
    /**
     * @method : 페이지 정보 표시
     */
    public void setPageInfo(int current, int total) {
    	// Formats the current and total numbers with the draw_page string, so the current value
    	// must already be the one shown to the user.
    	String text = String.format(getResources().getString(R.string.draw_page), current, total);
    	
    	if(mPageInfo != null) {
    		mPageInfo.setText(text);
    	}
    }
    
    /**
     * @method : 그리기 삭제
     */
    public void clearDraw() {
    	Logger.d(TAG, "");
    	
    	// Clears the canvas only; the page keeps what it stored until the canvas is next saved
    	// into it.
    	mInkCanvasView.deletaAll();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    // PAGE
    ////////////////////////////////////////////////////////////////////////////
    /**
     * @method : 현재 페이지 번호 반환
     * @return : 페이지 번호
     */
    public int getCurrentPage() {
    	
    	// -1 stands for no page set, which matches the non-negative index check in refresh,
    	// setDrawInfo and setDrawBg.
    	return (mPagesDto == null) ? -1 : mPagesDto.getCurrentPage();
    }
    
    /**
     * @method : 화면 표시용 페이지 번호 반환
     * @return : 페이지 번호
     */
    public int getDisplayPage() {
    	
    	return (mPagesDto == null) ? 0 : mPagesDto.getDisplayPage();
    }
    
    /**
     * @method : 전체 페이지 수
     * @return : 페이지 총개수
     */
    public int getTotalPage() {
    	
    	return (mPagesDto == null) ? 0 : mPagesDto.getTotalPage();
    }
    
    /**
     * @method : 이전 페이지 이동 여부
     * @return : 이전 페이지 이동 가능 여부(true/false)
     */
    public boolean hasMovePre() {
    	
    	return (mPagesDto == null) ? false : mPagesDto.hasMovePre();
    }
    
    /**
     * @method : 다음 페이지 이동 여부
     * @return : 다음 페이지 이동 가능 여부(true/false)
     */
    public boolean hasMoveNext() {
    	
    	return (mPagesDto == null) ? false : mPagesDto.hasMoveNext();
    }
    
    /**
     * @method : 페이지 추가 후 이동
     */
    public void addPage() {
		// The page set is created on demand, so addPage also works after destroy or a failed copy
		// in init.
		if(mPagesDto == null) {
    		mPagesDto = new PowerpenPagesDTO();
    	}
    	
    	// 스크린 보드에 의해서 호출된경우
    	if(ScreenBoard.isScreenBoardInit) {
    		// While the screen board is being set up a page is always appended; otherwise a page
    		// is appended only when PowerPenMain is not in its creation phase.
    		mPagesDto.addPage();
    	} else if(!PowerPenMain.isOnCreate) {
    		mPagesDto.addPage();
    	}
    	
    	// Outside screen board setup, at least one page is guaranteed; for example, during
    	// PowerPenMain creation with no pages the append above is skipped and this step adds one,
    	// giving a total of 1.
    	if(!ScreenBoard.isScreenBoardInit) {
    		// 페이지가 없는 경우 한 페이지 추가
    		int pageCount = mPagesDto.getTotalPage();
    		if(pageCount == 0) {
    			mPagesDto.addPage();
    		}
    		
    		// 페이지 표시
    		setPageInfo(mPagesDto.getDisplayPage(), mPagesDto.getTotalPage());
    	}
    	
    	// The colour flag is set before the new page loads, and the canvas contents of the page
    	// being left are not stored here; makeImageProcess calls replacePage before addPage for
    	// that reason.
    	mInkCanvasView.isInitColor = true;
		getPageDrawData();
    	
		// setDrawInfo runs refresh for a valid page, and refresh runs again at the end, so the new
		// page is loaded and refreshed twice.
		setDrawInfo();
		
		performPagePosChanged();
		
		// 페이지 갱신
    	refresh();
    }
    
    /**
     * @method : 이전 페이지로 이동
     */
    public boolean movePrePage() {
    	Logger.d(TAG, "");
    	
    	boolean ret = false;
    	
    	if(mPagesDto == null) {
    		ret = false;
    	} else {
    		// The current page is saved before the index changes so its strokes are kept, and this
    		// happens even when there is no earlier page to move to.
    		replacePage(mPagesDto.getCurrentPage());
    		
    		// When the move fails, the label, canvas and listener are left as they were.
    		ret = mPagesDto.movePrePage();
	    	if(ret) {
	    		// 페이지 표시
	        	setPageInfo(mPagesDto.getDisplayPage(), mPagesDto.getTotalPage());
	        	
	        	getPageDrawData();
	    		
	    		setDrawInfo();
	    		
	    		// The listener is notified only after the new page's data is loaded onto the
	    		// canvas.
	    		performPagePosChanged();
	    		
	    		// 페이지 갱신
	        	refresh();
	    	}
    	}
    	
    	return ret;
    }
    
    private void setDrawInfo() {
    	Logger.d(TAG, "");
    	
    	// Only a valid, non-negative page index is refreshed.
    	if(mPagesDto.getCurrentPage() >= 0) {
    		refresh();
    	}
    }

    /**
     * @method : 다음 페이지 이동
     */
    public boolean moveNextPage() {
    	Logger.d(TAG, "");
    	
    	boolean ret = false;
    	
    	if(mPagesDto == null) {
    		ret = false;
    	} else {
    		// As in movePrePage, the current page is stored first, even if the move then fails.
    		replacePage(mPagesDto.getCurrentPage());
    		
	    	ret = mPagesDto.moveNextPage();
	    	if(ret) {
	    		// 페이지 표시
	        	setPageInfo(mPagesDto.getDisplayPage(), mPagesDto.getTotalPage());
	        
	        	getPageDrawData();
	        	
	        	setDrawInfo();
	        	
	        	performPagePosChanged();
	    		
	        	// 페이지 갱신
	        	refresh();
	    	}
    	}
    	
    	return ret;
    }
    
    /**
     * Called after addPage, movePrePage, moveNextPage and moveGoToPage change the page; movePage
     * does not call it.
     */
    public interface PageChangedEventListener {

    	public void onPageChanged();
    }
    
	public PageChangedEventListener getOnPageChangedListener() {
		
		return mOnPageChanged;
	}
	public void setOnPageChangedListener(PageChangedEventListener v) {
		
		mOnPageChanged = v;
	}
    
	private void performPagePosChanged() {
		Logger.d(TAG, "");
		
		// With no listener set, page changes are not reported.
		if(mOnPageChanged != null)
			mOnPageChanged.onPageChanged();
	}
    
    /**
     * @method : 특정 페이지 이동
     */
    public boolean movePage(int number) {
    	Logger.d(TAG, "number=" + number);
    	
    	boolean ret = false;
    	
    	if(mPagesDto != null) {
    		// Unlike the other page moves, the canvas is not saved into the old page first, and
    		// the steps below run whether or not the move succeeded.
    		ret = mPagesDto.movePage(number);
    		Logger.d(TAG, "getCurrentPage=" + mPagesDto.getCurrentPage());
    		
        	// The canvas is cleared before the target page loads, so nothing from the previous
        	// page stays.
        	mInkCanvasView.deletaAll();
        		
        	int penColor = mPagesDto.getPenColor(mPagesDto.getCurrentPage());
        	Logger.d(TAG, "penColor=" + penColor);
        	// The pen colour is taken from the page, not from mPenColor.
        	mInkCanvasView.setColor(penColor);
     
        	// Width is set to 5 for every page moved to by this method, and mPenStrokeWidth
        	// changes to 5 as well.
        	setStrokeWidth(5);
        		
        	// 그리기 정보를 표시
            getPageDrawData();
        	// the page's background goes on after its contents are loaded, which would replace it
        	setDrawBg();
        	// The page label is not updated here, unlike the other page moves.
        	setDrawInfo();
    	}
    	
    	return ret;
    }
    
    /**
     * @method : 원하는 페이지로 이동
     */
    public boolean moveGoToPage(int page) {
    	Logger.d(TAG, "");
    	
    	boolean ret = false;
    	
    	if(mPagesDto != null) {
    		// 현재 페이지 저장
    		replacePage(mPagesDto.getCurrentPage());
    			
    		ret = mPagesDto.moveGotoPage(page);
        	if(ret) {
        		// 페이지 표시
        		setPageInfo(mPagesDto.getDisplayPage(), mPagesDto.getTotalPage());
        	
        		getPageDrawData();
 
        		setDrawInfo();
        		
        		performPagePosChanged();
        		
        		// 페이지 갱신
            	refresh();
        	}
    	}
    	
    	return ret;
    }
    
    /**
     * Picks the background for the current page: a bitmap decoded from its stored URI when one
     * results, otherwise its stored colour.
     */
    private void setDrawBg() {
    	Logger.d(TAG, "currentPage=" + mPagesDto.getCurrentPage());
    	
    	if(mPagesDto.getCurrentPage() >= 0) {
    		Bitmap bg = null;
    		
    		// Decode failures, including running out of memory, leave bg null, so the colour
    		// branch is used.
    		try {
    			// 배경사진
		        bg = Utils.fileToBitmap(this.getContext(), mPagesDto.getPage(mPagesDto.getCurrentPage()).bgBackgroundImageURI);
			} catch (OutOfMemoryError e) {
		        e.printStackTrace();
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }
    		
    		if(bg == null) {
    			Logger.d(TAG, "Bitmap bg == null , bgColor=" + mPagesDto.getPage(mPagesDto.getCurrentPage()).bgColor);
    			
    			// 색상정보 적용
    			setBgColor(mPagesDto.getPage(mPagesDto.getCurrentPage()).bgColor);
    		} else {
    			
    			Logger.d(TAG, "Bitmap bg!!!");
    			// 비트맵 적용
    			setBgBitmap(bg);
    		}
    	}
    }
    
    public void setPageParam(int number, byte[] bgData, int bgColor, int penColor, int highlightColor) {
    	Logger.d(TAG, "number=" + number + " , bgColor=" + bgColor + " , penColor=" + penColor + ", highlightColor=" + highlightColor);
    	
    	if(mPagesDto != null) {
    		// This overload takes the background as bytes; with no page set, nothing happens.
    		mPagesDto.setPageParam(number, bgData, bgColor, penColor, highlightColor);
    	}
    }
    
    public void setPageParam(int number, String strBggURI, int bgColor, int penColor, int highlightColor) {
    	Logger.d(TAG, "number=" + number + " , bgColor=" + bgColor + " , penColor=" + penColor + ", highlightColor=" + highlightColor);
    	
    	if(mPagesDto != null) {
    		// Same as the byte[] overload but with a URI string; callers that pass null must cast
    		// it to pick this one.
    		mPagesDto.setPageParam(number, strBggURI, bgColor, penColor, highlightColor);
    	}
    }
    
    public int getPenColor(int number) {
    	// Returns 0 when there is no page set.
    	return (mPagesDto == null) ? 0 : mPagesDto.getPenColor(number);
    }
    
    public void setPenColor(int number, int color) {
    	if(mPagesDto != null) {
    		mPagesDto.setPenColor(number, color);
    	}
    }
    
    /**
     * @method : 그리기 정보파일 읽기
     */
	public void loadDrawInfoFile(String strURI)
	{
		// A missing file is logged and leaves the current page set untouched.
		FileInputStream tmpFileInputStream = null;
		ObjectInputStream tmpObjectInputStream = null;
		boolean bSetToDraw = false;
		
		try 
		{
			tmpFileInputStream = new FileInputStream(strURI);
	    } 
		catch(FileNotFoundException e1) 
		{
	    	Logger.e(TAG, "FileNotFoundException=" + e1);
	    }
		
	    try 
	    {
			if(tmpFileInputStream!=null)
			{
			    tmpObjectInputStream = new ObjectInputStream(tmpFileInputStream);
			    Object o = tmpObjectInputStream.readObject();
			    // The cast comes before the assignment, so a file holding another type throws, is
			    // caught below and leaves mPagesDto unchanged; on success the old set is replaced
			    // but staticPagesDto is not.
			    mPagesDto = (PowerpenPagesDTO)o;
			    tmpObjectInputStream.close();
			    
			    bSetToDraw = true;
			}
		} 
	    catch(Exception e2) 
		{
	        Logger.e(TAG, "Exception=" + e2);
	    } 
		finally 
		{
	        try
	        {
	            if(tmpFileInputStream != null)
	            	tmpFileInputStream.close();
	            
	            if(tmpObjectInputStream != null)
	            	tmpObjectInputStream.close();
	        }
	        catch(IOException e) 
	        {
	        	Logger.e(TAG, "IOException=" + e);
	        }
		}
	    
	    // Only a file read in full updates the view, and then only the page label changes, through
	    // setLoadContentsToDraw.
	    if(bSetToDraw)
	    {
	    	setLoadContentsToDraw();
	    }
	}
	
    /**
     * @method : 그리기 정보 적용
     */
	public void setLoadContentsToDraw()
	{
		int tmpCurrentPage;
		PowerpenPagesDTO.Page tmpPage;
		if(mPagesDto != null) 
		{
	    	// Only the page label changes here; the canvas is not reloaded from the loaded pages.
	    	tmpCurrentPage = mPagesDto.getCurrentPage();
	    	tmpPage = mPagesDto.getPage(tmpCurrentPage);
	    	setPageInfo(mPagesDto.getDisplayPage(), mPagesDto.getTotalPage());
		}
	}

    /**
     * @method : 필기저장여부
     * @return : 저장여부
     */
	public boolean isCheckSave() {
		
		// Always reports false, whatever the pages contain.
		return false;
	}
	
	
	/**
     * @method : 그리기 정보저장
     */
	public void saveDrawInfoFile()
	{
		String path = PowerPen.BDF_PATH;
		// The name comes from Utils.getDate, so two saves with the same date text write to the
		// same file.
		String filename = "temp_" + Utils.getDate() + ".bdf";
		
		File filepath = Environment.getExternalStorageDirectory();
		File dir = new File(filepath+path);
		// mkdirs creates every missing folder under external storage, and the result is not
		// checked; a failure shows up when the file is created.
		dir.mkdirs();
		File file = null;
		FileOutputStream tmpFileOutputStream = null;
		ObjectOutputStream tmpObjectOutputStream = null;
		
		try
		{
			file = new File(dir, filename);
			file.createNewFile();
			tmpFileOutputStream = new FileOutputStream(file);
		}
		catch(Exception e) 
		{
			// If the file cannot be created or opened, any empty file is removed and nothing else
			// is done.
			if(file != null) file.delete();
			
			Logger.e(TAG, "Exception=" + e);
			return;
		}
		
		try
		{
			tmpObjectOutputStream = new ObjectOutputStream(tmpFileOutputStream);
			// The whole page set is written with Java serialization, so every object it holds must
			// be Serializable; a NotSerializableException is an IOException, so the partial file
			// is deleted.
			tmpObjectOutputStream.writeObject(mPagesDto);
			tmpObjectOutputStream.close();
		}
		catch(IOException e) 
		{
			// The page set is written as it is; strokes that are only on the canvas are included
			// only if saveCurrentPage or replacePage ran first.
			if(file != null) file.delete();
			
			Logger.e(TAG, "Exception=" + e);
		}
		finally 
		{
			try
			{
			    if(tmpFileOutputStream != null)
			    	tmpFileOutputStream.close();
			    
			    if(tmpObjectOutputStream != null)
			    	tmpObjectOutputStream.close();
			}
			catch(IOException e)
			{
	            Logger.e(TAG, "IOException=" + e);
			}
		}
    }
    
	/**
     * @method : jpg 저장
     */
    public String saveJpg(String path)
	 {
    	String out_file=null;
    	try 
        {
            // 캐시에 있는 이미지를 비트맵으로 전환하기 위한 작업!
    		mLayoutBg.setDrawingCacheEnabled(true);
    		Bitmap scrreenshot = mLayoutBg.getDrawingCache();
        	
        	// 파일명을 만듭니다. 
            String filename = "save_" + Utils.getDate_doc() +"_"+ mPagesDto.getDisplayPage() + ".jpg";
            
            // 경로및 파일지정
            File imageFileFolder = new File(path );
            // mkdir creates one folder only, so the parent of path must already exist.
            imageFileFolder.mkdir();
            try {
            	File file = new File(imageFileFolder, filename);
            	file.createNewFile();
                try (OutputStream outStream = new FileOutputStream(file)) {
                	// Quality 100 is the highest JPEG quality.
                	scrreenshot.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                }
                // The path is returned only after the file is fully written; any failure returns
                // null.
                out_file = file.getAbsolutePath();
               
                mPowerPen.scanPhoto(out_file);
            }
            catch (Exception e) 
            {
            	Logger.e(TAG, "Exception = " + e);
            }
 
            // Disabling the cache afterwards frees the bitmap and makes the next capture render
            // afresh.
            mLayoutBg.setDrawingCacheEnabled(false);
        }
        catch (Exception e) 
        {
        	Logger.e(TAG, "Exception=" + e);
        }
    	
    	return out_file;
	 }


	 /**
	    * @method : png 저장
	    */
	  public String savePng(String path)
	  {
	    	String out_file=null;
	    	try 
	        {
	            // 캐시에 있는 이미지를 비트맵으로 전환하기 위한 작업!
	    		mLayoutBg.setDrawingCacheEnabled(true);
	    		Bitmap scrreenshot = mLayoutBg.getDrawingCache();
	        	
	        	// 파일명을 만듭니다. 
	            String filename = "save_" + Utils.getDate_doc() +"_"+ mPagesDto.getDisplayPage() + ".png";
	            
	            // 경로및 파일지정
	            File imageFileFolder = new File(path );
	            
	            imageFileFolder.mkdir();
	            try {
	            	File file = new File(imageFileFolder, filename);
	            	file.createNewFile();
	                try (OutputStream outStream = new FileOutputStream(file)) {
	                	scrreenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	                }
	                out_file = file.getAbsolutePath();
	               
	                mPowerPen.scanPhoto(out_file);
	            }
	            catch (Exception e) 
	            {
	            	Logger.e(TAG, "Exception = " + e);
	            }
	 
	            mLayoutBg.setDrawingCacheEnabled(false);
	        }
	        catch (Exception e) 
	        {
	        	Logger.e(TAG, "Exception=" + e);
	        }
	    	
	    	return out_file;
		 }

		/**
		 * @method : png all 저장
		 */
		public String savePngAll(String folder)
		{
			int cnt = 0 ;
			String folder_path = null;
			// The canvas is first stored into the current page, so that page is rendered with its
			// latest strokes.
			saveCurrentPage();
			cnt = mPagesDto.getPages().size();

			// The folder is named from Utils.getDate_doc and made only when there are pages; with
			// none, the loop is skipped and null is returned.
			if(cnt > 0){
				folder_path = folder + "/" + Utils.getDate_doc() ;
				File f = new File(folder_path);
				f.mkdirs();
			}

			for (int i =0 ; i < cnt ; i++){
				Canvas canvas = new Canvas();
				PowerpenPagesDTO.Page page =  mPagesDto.getPage(i);
				HashMap map = page.getDrawInfo();

				// The strokes, their regions and their point lists are read from the page's
				// draw-info map and then drawn again off screen rather than captured from the
				// view.
				DrawableCollection points_normal_for_save = (DrawableCollection) map.get("DrawableCollection");
				@SuppressWarnings("unchecked")
				HashMap<Path,RectF> pathRegionMap_save = (HashMap<Path,RectF>) map.get("PathRegionMap");
				@SuppressWarnings("unchecked")
				HashMap<Path,ArrayList<PointF>> pathPointsMap_save = (HashMap<Path,ArrayList<PointF>>) map.get("PathPointsMap");

				// 획정보외 배경정보를 가져옴
				byte[] btaBackgroundImage = (byte[]) map.get("BackgroundImage");
				String btaBackgroundImageURI = (String) map.get("BackgroundImageURI");
				// Unboxing requires the map to hold a BackgroundColor entry; a missing one throws.
				int iBackgroundColor = (Integer) map.get("BackgroundColor");

				int displayWidth;
				int displayHeight;
				
				Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				displayWidth = display.getWidth();
				displayHeight = display.getHeight();

	            // 출력될 캔버스 및 기반 비트맵구성
				Bitmap toDisk = Bitmap.createBitmap(displayWidth, displayHeight, Bitmap.Config.ARGB_8888);
				Bitmap bg = null;

				canvas.setBitmap(toDisk);

				// 배경이 있는경우 배경사진부터 표시
			    if(btaBackgroundImage != null && btaBackgroundImageURI == null) {
			    	bg = Utils.byteArrayToBitmap(btaBackgroundImage);

		        	canvas.drawBitmap(bg, 0, 0, null);
			    } else if(btaBackgroundImageURI != null) {
			        boolean bsuccess = false;
			        try {
			        	bg = Utils.fileToBitmap(mContext, btaBackgroundImageURI);
			        	bsuccess = true;
			        } catch(OutOfMemoryError e) {
			            e.printStackTrace();
			        } catch(Exception e1) {
			            e1.printStackTrace();
			        }

			        // 배경 읽기에 성공한 경우에만 표시함
			        if(bsuccess) {
			        	if(bg != null)
			        		canvas.drawBitmap(bg, 0, 0, null);
			        	else {
			        		bg = Utils.bgBitMap(displayWidth,displayHeight,Color.WHITE);

			        		canvas.drawBitmap(bg, 0, 0, null);
			        	}
			        }

				} else {
					// With no image, the page's stored colour fills the bitmap.
					bg = Utils.bgBitMap(displayWidth,displayHeight,iBackgroundColor);

					canvas.drawBitmap(bg, 0, 0, null);
				}
			    
	            // 그림 출력
	            for(int j=0; j < points_normal_for_save.size(); j++)
	            {
	            	PowerpenDrawDTO.Draw draw_save = points_normal_for_save.get(j);
	            	Path path_save = draw_save.getPath();
		            Paint paint_save = draw_save.getPaint();
		            RectF rectf_save = pathRegionMap_save.get(path_save);
		            ArrayList<PointF> old_points = pathPointsMap_save.get(path_save);
		            
		            // Copies of the paint and region are used so the stored objects stay
		            // unchanged.
		            Paint new_paint = new Paint();
		            new_paint.set(paint_save);
		            Path new_path = new Path();
		            RectF new_rectf = new RectF(rectf_save);
		            
		            // A stroke with no stored points is drawn as an oval filling its region.
		            if(old_points == null || old_points.size() == 0)
		            {
		            	// 좌표가 없는 경우 영역에 타원을 그림
		            	canvas.drawOval(new_rectf, new_paint);
		            }
		            else
		            {
		            	float[] new_points = new float[old_points.size()*4];
		            	
		            	for(int k=0; k < old_points.size(); k++)
		            	{
		            		float newX = old_points.get(k).x;
		            		float newY = old_points.get(k).y;
		            		
		            		// The first point starts the path and every later point adds a
		            		// straight segment, so each stroke is drawn again as a polyline.
		            		if(k==0) 
		            		{
		            			new_path.moveTo(newX, newY);
		            		}
		            		else
		            		{
		            			new_path.lineTo(newX, newY);
		            		}
		            	}
		            	
		            	canvas.drawPath(new_path, new_paint);
		            }
		        }

				canvas.save();

				// Pages are numbered from 1 with three digits, so index 0 becomes 001.png and
				// index 11 becomes 012.png, which keeps them in order when sorted by name.
				try (FileOutputStream out = new FileOutputStream(new File(folder_path + "/" + String.format("%03d" , i+1) + ".png"))) {
					toDisk.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
					// The first failed write stops the export and returns null, and pages already
					// written stay in the folder.
					return null;
				}
			}
			return folder_path;
		}
		
	
	 /**
	    * @method : png 저장 - 임시 저장용
	    */
	  public String caputreTemp()
	  {
	    	String out_file=null;
	    	try 
	        {
	            // 캐시에 있는 이미지를 비트맵으로 전환하기 위한 작업!
	    		mLayoutBg.setDrawingCacheEnabled(true);
	    		Bitmap scrreenshot = mLayoutBg.getDrawingCache();
	        	
	        	// 파일명을 만듭니다. 
	        	String path = PowerPen.BASIC_PATH;
	    		// The name is fixed, so each capture overwrites the one before.
	    		String filename = "drawCapture_temp.png";
	            
	            // 경로및 파일지정
	            File imageFileFolder = new File(Environment.getExternalStorageDirectory(), path );
	            imageFileFolder.mkdir();
	            try {
	            	File file = new File(imageFileFolder, filename);
	            	file.createNewFile();
	                try (OutputStream outStream = new FileOutputStream(file)) {
	                	scrreenshot.compress(Bitmap.CompressFormat.PNG, 100, outStream);
	                }
	                out_file = file.getAbsolutePath();
	               
	                mPowerPen.scanPhoto(out_file);
	            }
	            catch (Exception e) 
	            {
	            	Logger.e(TAG, "Exception = " + e);
	            }
	 
	            mLayoutBg.setDrawingCacheEnabled(false);
	        }
	        catch (Exception e) 
	        {
	        	Logger.e(TAG, "Exception=" + e);
	        }
	    	
	    	return out_file;
		 }
    
  /**
   * @method : 그리기 배경 적용
   */ 
  public void setBackgroundImage(String uri)
  {
	  Logger.d(TAG, "uri=" + uri);
	  
	  try {
		  String new_uri = uri.replaceAll("file://", "");
		  
		  // Sent straight to the canvas, so the page's background URI is not updated, unlike
		  // setBgBitmapTest.
		  mInkCanvasView.setBackgroundBitmapTest(new_uri);
	  } catch (OutOfMemoryError e) {
	      e.printStackTrace();
	  } catch (Exception e) {
	      e.printStackTrace();
	  }
  }
  
  /**
   * Created in setBackgroundImages and used by the progress listener, MakePagesTask, showProgress
   * and makeImageProcess.
   */
  public ProgressDialog mProgressDialog;
  
  /**
   * Folder set by setBackgroundImages; makeImageProcess reads this field rather than its argument.
   */
  String folder_uri_makepage;
  /**
   * Does not import here: it prepares the dialog and hands the folder to PowerPenMain, which
   * starts the import by message.
   */
  public void setBackgroundImages(String folder_uri)
  {
	  Logger.d(TAG, "folder_uri=" + folder_uri);
	  
	  try {
		  // Changes the logging level for the whole Logger, not only this view.
		  Logger.LEVEL = Log.INFO;

		  folder_uri_makepage = folder_uri;
		  
		  // 다이얼로그 생성
		  mProgressDialog = new ProgressDialog(getContext());
		  mProgressDialog.setMessage("Making pages from image files...");
		  // The dialog starts indeterminate; MakePagesTask clears that on its first progress
		  // update, while the listener used by makeImageProcess only sets the progress value.
		  mProgressDialog.setIndeterminate(true);
		  mProgressDialog.setCancelable(true);
		  mProgressDialog.setMax(100);
		  mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		  
		  isImagesTransCanceled = false;
		  // 캔슬이벤트 추가
		  mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling sets the flag that makeImageProcess checks before each file, so the
				// file being handled when the user cancels is still finished.
				isImagesTransCanceled = true;
			}
		  });
		  
		  // PowerPenMain.instance must exist; if not, the NullPointerException is caught and
		  // printed below and the dialog is never shown.
		  PowerPenMain.instance.folder_uri_makepage = folder_uri_makepage;
		  // 메인에 페이지 생성 처리를 요청
		  PowerPenMain.instance.sendMsg(PowerPen.MAIN_FUNC_MAKE_IMAGES_PROCESS_PRE);
		  
	  } catch (OutOfMemoryError e) {
	      e.printStackTrace();
	  } catch (Exception e) {
	      e.printStackTrace();
	  }
  }
  
////////////////////////////////////////////////////////////////////////////
 // BACKGROUND IMAGE MAKE
 ////////////////////////////////////////////////////////////////////////////
 class MakePagesTask extends AsyncTask<String, Integer, String>
 {
     private Context context;
     private PowerManager.WakeLock mWakeLock;
     
     public MakePagesTask(Context context) 
     {
     	  this.context = context;
     }
     
     @Override
     protected String doInBackground(String... params)
     {
     	String new_uri = params[0].replaceAll("file://", "");
          
    	File dir = new File(new_uri);
        String[] list_tmp = dir.list();
        if(list_tmp == null)
        	return new_uri;
        int cnt_tmp = list_tmp.length;
        
        // Cancelling the task stops the loop before the next entry.
        for (int i = 0; i < cnt_tmp && !isCancelled(); i++) {
       	  // Progress counts every entry, image or not; for 4 entries it reports 25, 50, 75 and
       	  // 100, and the multiplication comes before the integer division so small counts don't
       	  // round to 0.
       	  publishProgress((i+1)*100/cnt_tmp);
       	
   		  String item = list_tmp[i];
   		  
   		  // .png, .jpg, .jpeg, .gif
   		  String item_ext = "";
   		  try {
   			// A name with no dot makes lastIndexOf return -1 and substring throw, so the extension
   			// stays empty and the entry is skipped; a name ending in .JPG becomes .jpg.
   			item_ext = item.substring(item.lastIndexOf("."), item.length()).toLowerCase();
   		  } catch (IndexOutOfBoundsException e) {
   		  }

 		  if(item_ext.equals(".jpg") ||
 		     item_ext.equals(".jpeg") ||
 		     item_ext.equals(".png") ||
 		     item_ext.equals(".gif")) 
 		  {
 			  String new_uri_file = new_uri + "/" + list_tmp[i];
 			 
 			  // 새페이지 - 1. 페이지 정보저장
 	    	  replacePage(getCurrentPage());
 			  // 새페이지 - 2. 페이지 추가
 			  addPage();
 			  // 새페이지 - 3. 컬러-일반 초기화
 			  getInkCanvasView().isInitColor = true;
 			  // 새페이지 - 4. 그리기 정보 초기화 
 			  clearDraw();
 			  // 새페이지 - 5. 배경색 표시 
 			  setBgColor(getResources().getColor(R.color.transparent));
 			  
 			  try {
 				  // The decoded bitmap is set on the canvas directly, so the page records no
 				  // background URI for it.
 				  mInkCanvasView.setBackgroundBitmap(Utils.fileToBitmap(getContext(), new_uri_file));
 			  } catch (OutOfMemoryError e) {
 				  e.printStackTrace();
 			  } catch (Exception e) {
 				  e.printStackTrace();
 			  }
 		  }
        }
        
        return null;
     }
 	 
     @Override
     protected void onPreExecute()
     {
         super.onPreExecute();
         
         PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
         if(pm != null) {
         	// A partial wake lock keeps the CPU running while images are imported, even with the
         	// screen off.
         	mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
         }

         if(mWakeLock != null) {
         	mWakeLock.acquire();
         }
         
     	  // 다이얼로그표시
     	  mProgressDialog.show();
     }
     
     @Override
		  protected void onPostExecute(String result) {
        // Releases the lock taken in onPreExecute and closes the dialog before reporting the
        // result.
        mWakeLock.release();
     	mProgressDialog.dismiss();

        // A null result means every entry was processed; otherwise it is the folder that could not
        // be listed.
        if(result != null) {
            Toast.makeText(context, "Process error: "+result, Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, "Process completed", Toast.LENGTH_SHORT).show();
        }
     }
		
     @Override
     protected void onProgressUpdate(Integer... values) {
     	super.onProgressUpdate(values);

     	// 진행률이 확인되므로 indeterminate 해제
     	mProgressDialog.setIndeterminate(false);
     	mProgressDialog.setMax(100);
     	mProgressDialog.setProgress(values[0]);
     }
 }
    
  public void showProgress()
  {
	  // mProgressDialog must already be built by setBackgroundImages.
	  mProgressDialog.show();
  }
    
	////////////////////////////////////////////////////////////////////////////
	// GESTURE
	////////////////////////////////////////////////////////////////////////////
	/**
	 * @method : 제스쳐 이벤트 등록
	 */
	public void setGestureNotifyListner(GestureNotifyListener gsn) {
		// The canvas, not this view, keeps the gesture listener.
		mInkCanvasView.setGestureNotify(gsn);
	}
	
	public void eraseOneTime() {
		mInkCanvasView.eraseOneTime();
	}
	
	/**
	 * @method : Draw type 이벤트 등록 
	 */
	public void setDrawTypeChangedListener(DrawTypeChangedListener dtcl) {
		// Passes the listener to the canvas, which reports its draw-type changes through it.
		mInkCanvasView.seDrawTypeChangedListener(dtcl);
	}
	
	
	/**
	 * 	폴더의 이미지들로 페이지 생성	
	 */
	protected boolean isImagesTransCanceled;
	  int cnt_tmp;
	  String[] list_tmp;
	  String new_uri;
	public void makeImageProcess(String folder_uri_makepage2) {
		String new_uri = folder_uri_makepage.replaceAll("file://", "");
		File dir = new File(new_uri);
		String[] list_tmp = dir.list();
		// A folder that cannot be listed is treated as empty, so no pages are added and the dialog
		// is still dismissed.
		if(list_tmp == null)
			list_tmp = new String[0];

		// Sorting with Utils.alph_and_num fixes the order in which images become pages, since
		// File.list gives no order.
		Arrays.sort(list_tmp, Utils.alph_and_num);
		
        int cnt_tmp = list_tmp.length;
        boolean bSuccess = false;
        
        // 현재 페이지 번호
        int curr_page = getCurrentPage();
        for(int i = 0; i < cnt_tmp && !isImagesTransCanceled ; i++) {
        	// Runs only when there is at least one entry, so the division never has a zero count;
        	// for 5 entries the bar reports 20, 40, 60, 80 and 100.
        	publishProgress((i+1)*100/cnt_tmp);
       	
   		    String item = list_tmp[i];
   		  
   		  // .png, .jpg, .jpeg, .gif
   		    String item_ext = "";
   		  try {
   			item_ext = item.substring(item.lastIndexOf("."), item.length()).toLowerCase();
   		  } catch (IndexOutOfBoundsException e) {
   		  }

 		  if(item_ext.equals(".jpg") ||
 		     item_ext.equals(".jpeg") ||
 		     item_ext.equals(".png") ||
 		     item_ext.equals(".gif")) 
 		  {
 			  String new_uri_file = new_uri + "/" + list_tmp[i];
 			  
 			  // Set when at least one image was found; without one, the current page stays as it
 			  // was.
 			  bSuccess = true;
 			  
 			  // 새페이지 - 1. 페이지 정보저장
 			  replacePage(getCurrentPage());
 			  // 새페이지 - 2. 페이지 추가
 			  addPage();
 			  // 새페이지 - 3. 컬러-일반 초기화
 			  getInkCanvasView().isInitColor = true;
 			  // 새페이지 - 4. 그리기 정보 초기화 
 			  clearDraw();
 			  // 새페이지 - 5. 배경색 표시 
 			  setBgColor(getResources().getColor(R.color.transparent));

 			  try {
 				  mInkCanvasView.setBackgroundBitmapTest(new_uri_file);
 			  } catch (OutOfMemoryError e) {
 				  e.printStackTrace();
 			  } catch (Exception e) {
 				  e.printStackTrace();
 			  }
 		  }
      }

		mProgressDialog.dismiss();
		
		if(bSuccess) {
			// Moves to the index after the page that was current before the import; for example,
			// an import started on index 2 ends with moveGoToPage(3).
			moveGoToPage(curr_page + 1);
		} 
	}

	/**
	 * Set in init to pass values to mProgressDialog; the outer publishProgress goes through it.
	 */
	private ProgressListener mProgressListener;
	/**
	 * 프로그레쓰 표시  
	 */
	interface ProgressListener 
	{
		/**
		 * Takes a percentage from 0 to 100.
		 */
		public void setProgress(int i100);
	}
	/**
	 * 변환되는 프로그래스 표시 
	 */
	protected void publishProgress(int i100)
	{
		// Only makeImageProcess reaches this method; inside MakePagesTask the call publishProgress
		// resolves to the inherited AsyncTask method, which reports through onProgressUpdate
		// instead.
		if(mProgressListener != null)
			mProgressListener.setProgress(i100);
	}
	/**
	 * 현재 페이지의 컨텐츠를 저장 
	 */
    public void replacePage(int idx){
		// Whatever the canvas returns for its present contents becomes page idx's draw info;
		// navigation calls this before changing the index so strokes are not lost.
		mPagesDto.setPageInfoMap(idx,getInkCanvasView().getPageContentsObjectAndFieldContentsClear());
	}
	public void savePageAndInit(){
		// Same as replacePage for the current index.
		mPagesDto.setPageInfoMap(getCurrentPage(),getInkCanvasView().getPageContentsObjectAndFieldContentsClear());
	}
	/**
	 * 한페이지의 컨텐츠를 저장 
	 */
	public void saveCurrentPage(){
		// The canvas is stored, then reloaded from the page so it shows the same contents, and the
		// set is published for the next main view even when this view is not the main one.
		savePageAndInit();
		getPageDrawData();
		staticPagesDto = mPagesDto;
	}
	/**
	 * 페이지의 좌표, 이미지정보 등을 Page로부터 꺼냄 
	 */
	private void getPageDrawData(){
		
		// The undo stack listener is read before loading and set again afterwards, and
		// get_cmdStack is read again so the listener stays attached even if loading installs
		// another stack.
		UndoRedoCS.OnStackCountChangedListener oldListener = mInkCanvasView.get_cmdStack().getOnStackCountChangedListener();
		PowerpenPagesDTO.Page page = mPagesDto.getPage(this.getCurrentPage());
		// With no page at the current index, the canvas is left unchanged.
		if(page != null){
			// 페이지 내용 설정 후 기존의 리스너를 다시 설정함.
			mInkCanvasView.setPageContentsObject(page.getDrawInfo());	
			mInkCanvasView.get_cmdStack().setOnStackCountChangedListener(oldListener);
		 }
	}
	
	////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------
	// 이미지 리사징
	// --------------------------------------------
	////////////////////////////////////////////////////////////////////////////
	public void reSized(float last_width, float last_height, float first_width, float first_height, int event_mode,int firstOffsetX, int firstOffsetY){
		// Both offsets are always passed as 0, so firstOffsetX and firstOffsetY have no effect.
		mInkCanvasView.reSized(last_width, last_height, first_width, first_height, event_mode, 0, 0);
	}
	
	////////////////////////////////////////////////////////////////////////////
	// --------------------------------------------
	// CROP
	// --------------------------------------------
	////////////////////////////////////////////////////////////////////////////
	/**
	 * @method : 이미지 잘라내기
	 */
	public void setCropViewListener(CropViewListener cropViewListener) {
		mInkCanvasView.setCropViewListener(cropViewListener) ;
		
	}

	/** Path - Region hash map 을 반환한다. */
	public HashMap getPathRegionMap() {
		// These accessors hand out the canvas's live collections, so callers change the drawing
		// directly.
		return mInkCanvasView.getPathRegionMap();
	}

	/** 그리기 컬렉션을 가져온다. */
	public DrawableCollection getPoints() {
		return mInkCanvasView.getPoints();
	}

	/** 좌표값을 가지는 point 컬렉션을 가져온다. */
	public HashMap getPathPoinsMap() {
		return mInkCanvasView.getPathPointsMap();
	}

	/** 추가적인 stroke과 pathPointsMap 관련 값들 만듬. */
	public void addStrokeInfo(PowerpenDrawDTO.Draw vDraw, ArrayList<PointF> vArrPoints,
			RectF vPathRegion) {
		// Adds a stroke together with its point list and region, the same three parts savePngAll
		// reads back from a page.
		mInkCanvasView.addStrokeInfo(vDraw, vArrPoints, vPathRegion);
		
	}

	/** 그리기 DTO 객체를 가져온다. */
	public PowerpenDrawDTO getDrawDTO() {
		return mInkCanvasView.getDrawDTO();
	}
	
	public void setDrawMode(int newDrawType) 
    {
    	// Only the canvas mode changes; mDrawType stays as it was, and types other than free
    	// drawing and stroke erasing are ignored.
    	switch(newDrawType) {
    	case PowerPen.LINE_FREE:
    		mInkCanvasView.inkMode();
    		break;
    	case PowerPen.ERASER_STROKE:
    		mInkCanvasView.strokeEraserMode();
    		break;
    	default:
    		break;
    	}
    }

    public void unSelected() {
		// A pending selection is applied only when the stored draw type is selection, which
		// setDrawMode does not change.
		if(mDrawType == PowerPen.SELECTION) {
			mInkCanvasView.line_up_apply_selection();
		}
    }

	public int getPenType() {
		// Reports the canvas's pen type, which can differ from mPenType kept in this view.
		return mInkCanvasView.getPenType();
	}
	
	
}
