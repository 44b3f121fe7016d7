/*
 * A RelativeLayout popup that inflates popup_view and, depending on an integer tag matched against
 * PopupViewManager constants, shows either an image view (PDF and image viewers) or a
 * PowerMediaPlayer (movie viewer) inside the contents layout, with a PowerpenDraw view set up for
 * drawing. The PopupViewTitle bar reports erase-all, pen thickness and pen colour changes through
 * a listener that forwards them to the draw view. Callers hand in content paths through
 * setContents; for a list of paths, setContentsNavi moves a position through it and reloads the
 * image. showSubFunction recomputes which of the image view and the player is visible whenever the
 * tag or contents change, and destroy releases the player, volume monitor, title and draw view.
 */
package kr.co.lorsatra.powerpen.ui.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import kr.co.lorsatra.powerpen.draw.PowerpenDraw;
import kr.co.lorsatra.powerpen.ui.PowerPen;
import kr.co.lorsatra.powerpen.v99.R;
import kr.co.lorsatra.utils.Logger;
import kr.co.lorsatra.utils.Utils;
import kr.co.lorsatra.viewer.PlayerVolumeMonitor;
import kr.co.lorsatra.viewer.PowerMediaPlayer;

public class PopupView extends RelativeLayout{	
	private static final String TAG = "PopupView";
	
	private View mView;
	
	private Context mContext;
	private PopupViewTitle mTitle;
	private LinearLayout mLayout_loading;
	private ProgressBar mProgress_loading;
	
	private LinearLayout mLayoutContents;
	private TextView mTxt_contents;
	private ImageView mImgview_contents;
	
	private ImageView mImgview_playpause;
	private LinearLayout mLayout_Mediaplayer;
	private SeekBar mSeekbar;		
	private ImageView mImgview_volume;	
	
	private SeekBar mSeekbar_volume;
	
	private PowerMediaPlayer mMediaplayer;
	
	private PowerpenDraw mDraw;
	private View mViewDrawStop;
	
	private PlayerVolumeMonitor mVolumeMonitor;
	private ImageView mImgview_resize;
	
	/**
	 * Content mode, compared against the PopupViewManager viewer constants; it is -1 when the view
	 * is inflated from XML.
	 */
	private int mTag;
	
	/**
	 * Paths of the content being shown and the index of the current one; navigation only reads
	 * these for image-style content.
	 */
	private ArrayList<String> mContentsData;
	private int mDataPosition;
	/**
	 * Passing -1 as the tag means no media player is created, and showSubFunction leaves both the
	 * image view and the player hidden.
	 */
	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, -1);
	}
	public PopupView(Context context, int tag) {
		super(context);
		init(context, tag);
	}
	
	/**
	 * Inflation must come first so the findViewById calls in initControls resolve, and
	 * showSubFunction needs those controls already looked up.
	 */
	private void init(Context c, int tag) {
		mContext = c;
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.popup_view, this);
		initValues();
		initControls(mView, tag);
		showSubFunction();
	}
	
	private void initValues() {
		// The reset to 0 is overwritten straight away by initControls, which stores the
		// constructor's tag.
		mTag = 0;
	}
	
	private void initControls(View view, int tag) {
		mTag = tag;
		mTitle = (PopupViewTitle) view.findViewById(R.id.popup_view_title);
		mTitle.setOnTitleItemChangedListener(onTitleItemChange);
		mImgview_resize = (ImageView) view.findViewById(R.id.popup_bottom_resize);
		mLayout_Mediaplayer = (LinearLayout) mView.findViewById(R.id.mediaplayer_layout);
		mSeekbar_volume = (SeekBar) mView.findViewById(R.id.mediaplayer_seekbar_volume);
		mSeekbar_volume.setVisibility(View.GONE);
		mDraw = (PowerpenDraw) findViewById(R.id.popup_view_draw);
		// The pen thickness comes from the title, so the title must be looked up before this block
		// runs.
		if (mDraw!=null) {
			mDraw.setInit(PowerPen.PEN_REGULAR, PowerPen.LINE_FREE, 
					getResources().getColor(R.color.darkblue), getResources().getColor(R.color.darkblue), mTitle.mPenThick, getResources().getColor(R.color.transparent));
			mDraw.setMode(PowerPen.MODE_POPUP_VIEW);
			mDraw.addPage();
		}
		mViewDrawStop = view.findViewById(R.id.popup_view_draw_stop);
		mLayoutContents = (LinearLayout) view.findViewById(R.id.popup_layout_contents);
		mTxt_contents = (TextView) view.findViewById(R.id.popup_contents_text);
		mImgview_contents = (ImageView) view.findViewById(R.id.popup_contents_imageView);
		// Only the movie tag builds a player; from a constructor mMediaplayer is still null, so
		// the destroy branch there does not run.
		switch (mTag) {
		case PopupViewManager.POPUP_VIEW_MOVIE_VIEWER:
			if (mMediaplayer!=null) {
				mMediaplayer.destroy();
				mMediaplayer = null;
			}
			mMediaplayer = new PowerMediaPlayer(mContext);
			mLayoutContents.addView(mMediaplayer);
			mLayout_Mediaplayer.setVisibility(View.VISIBLE);
			mImgview_playpause = (ImageView) mView.findViewById(R.id.mediaplayer_pp);
			mMediaplayer.setPlayPauseView(mImgview_playpause);
			mSeekbar = (SeekBar) mView.findViewById(R.id.mediaplayer_seekbar);
			mMediaplayer.setSeekBar(mSeekbar);
			mImgview_volume = (ImageView) mView.findViewById(R.id.mediaplayer_volume);
			mVolumeMonitor = new PlayerVolumeMonitor(mContext, mImgview_volume, mSeekbar_volume, mMediaplayer.mAudioStreamType, 3000);
			break;
		default:
			break;
		}
		
		mLayout_loading = (LinearLayout)view.findViewById(R.id.popup_view_loading);
		mProgress_loading = (ProgressBar)view.findViewById(R.id.popup_view_loading_progress);
	}
	
	/**
	 * Each member is released only if present and then nulled, so a second call does nothing.
	 * After this, methods that dereference mTitle or mDraw, such as getMode or reSized, must not
	 * be called.
	 */
	public void destroy() {
		if (mMediaplayer!=null) {
			mMediaplayer.destroy();
			mMediaplayer = null;
		}
		if (mVolumeMonitor!=null) {
			mVolumeMonitor.destroy();
			mVolumeMonitor = null;
		}
		if (mTitle!=null) {
			mTitle.destroy();
			mTitle = null;
		}
		if (mDraw!=null) {
			mDraw.destroy();
			mDraw = null;
		}
	}
	
	public View getViewDrawStop() {
		return mViewDrawStop;
	}
	
	/**
	 * The tag argument of each callback is ignored; every change applies to this popup's draw
	 * view.
	 */
	private PopupViewTitle.OnTitleItemChangedListener onTitleItemChange = new PopupViewTitle.OnTitleItemChangedListener() {
		@Override
		public void onEraseAll(int tag) {
			if (mDraw!=null) {
				mDraw.setDrawType(PowerPen.ERASER_WHOLE_AREA);
			}
		}
		@Override
		public void onPenThickChanged(int tag, int thick) {
			if (mDraw!=null) {
				mDraw.setStrokeWidth(thick);
			}
		}
		@Override
		public void onPenColorChanged(int tag, int color) {
			if (mDraw!=null) {
				mDraw.setPenColor(Color.TRANSPARENT, color);
				mDraw.setPenColor(color);
			}
		}
	};
	
	/**
	 * Copies the tag into the View tag of each child control. It never creates a player, so
	 * switching to the movie tag here only shows a player that the constructor already built.
	 */
	public void setPopupTag(int tag) {
		mTag = tag;
		mTitle.setTitleTag(mTag);
		mLayout_loading.setTag(mTag);
		mProgress_loading.setTag(mTag);
		mImgview_contents.setTag(mTag);
		if (mMediaplayer!=null) {
			mMediaplayer.setTag(mTag);
		}
		mViewDrawStop.setTag(mTag);
		mImgview_resize.setTag(mTag);
		showSubFunction();
	}
	
	public int getMode() {
		return mTitle.getMode();
	}
	
	public LinearLayout getLoadingView() {
		return mLayout_loading;
	}
	
	public ProgressBar getProgressLoading() {
		return mProgress_loading;
	}
	
	public PowerpenDraw getDraw() {
		return mDraw;
	}
	
	public PopupViewTitle getTitle() {
		return mTitle;
	}
	
	public RelativeLayout getTitleView() {
		return mTitle.getTitleView();
	}
	/**
	 * 취소버튼
	 */
	public ImageView getCancelButton() {
		return mTitle.getCancelButton();
	}
	/**
	 * 줌 버튼.
	 */
	public ImageView getZoomMinusButton() {
		return mTitle.getZoomMinusButton();
	}
	
	public ImageView getZoomPlusButton() {
		return mTitle.getZoomPlusButton();
	}
	
	public void setZoomLevel(int value) {
		mTitle.setZoomLevel(value);
	}
	/**
	 * 컨텐츠 페이지 넘김.
	 */
	public ImageView getPagePrevButton() {
		return mTitle.getPagePrevButton();
	}
	public ImageView getPageNextButton() {
		return mTitle.getPageNextButton();
	}
	
	public ImageView getResizeButton() {
		return mImgview_resize;
	}
	
	/**
	 * Hides the loading overlay. For the movie tag it also starts playback, and this is skipped if
	 * no player exists.
	 */
	public void setCompleateLoading(int tag) {
		mLayout_loading.setVisibility(View.GONE);
		switch (tag) {
		case PopupViewManager.POPUP_VIEW_MOVIE_VIEWER:
			if (mMediaplayer!=null) {
				mMediaplayer.play(-1);
			}
			break;
		default:
			break;
		}
			
	}
	/**
	 * Example with three paths: maxpage is 2, so "next" at position 2 returns without redrawing,
	 * while "prev" at position 1 moves to 0, updates the title with (0, 2) and reloads path 0.
	 * With an empty list, maxpage is clamped from -1 to 0 and both directions return early.
	 */
	public void setContentsNavi(int navi) {
		if (mContentsData!=null) {
			int maxpage = mContentsData.size()-1;
			if (maxpage<=0) {
				maxpage = 0;
			}
			// 0 moves to the previous page, anything else to the next
			if (navi==PopupViewManager.PAGE_PREV) {
				if (mDataPosition<=0) {
					mDataPosition = 0;
					return;
				}
				mDataPosition--;
			} else {
				if (mDataPosition>=maxpage) {
					mDataPosition = maxpage;
					return;
				}
				mDataPosition++;
			}
			mTitle.showPageNavi_move(mDataPosition, mContentsData.size()-1);
			setContentsImage(mContentsData.get(mDataPosition));
		}
	}
	
	public ImageView getContentsImage() {
		return mImgview_contents;
	}
	
	/**
	 * The tag is unused; unlike the one-argument overload, a null bitmap is passed straight to the
	 * ImageView.
	 */
	public void setContentsBitmap(int tag, Bitmap bmp) {
		mImgview_contents.setImageBitmap(bmp);
	}
	
	/**
	 * The allocation is replaced at once by the caller's list, so later changes to that list
	 * affect navigation. The switch uses the passed tag, while showSubFunction uses mTag, so the
	 * two should agree. A null or empty list shows no image and leaves the title's navigation
	 * unchanged.
	 */
	public void setContents(int tag, ArrayList<String> paths) {
		mContentsData = new ArrayList<String>();
		mContentsData = paths;
		mTxt_contents.setVisibility(View.GONE);
		showSubFunction();
		switch (tag) {
		case PopupViewManager.POPUP_VIEW_PDF_VIEWER:
		case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER:
		case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER_2:
			if (mContentsData!=null && mContentsData.size()>0) {
				for (int i = 0; i < paths.size(); i++) {
					Logger.d(TAG, "paths("+i+")="+paths.get(i));
				}
				mTitle.showPageNavi(0, 0, paths.size()-1);
				setContentsImage(mContentsData.get(0));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Hides page navigation, since this overload handles a single path.
	 */
	public void setContents(String path) {
		mTitle.getPageNaviView().setVisibility(View.GONE);
		mTxt_contents.setVisibility(View.GONE);
		try {
			switch (mTag) {
			case PopupViewManager.POPUP_VIEW_PDF_VIEWER:
			case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER:
			case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER_2:
				// An unsupported extension shows the format message instead of content and
				// returns, leaving mContentsData as it was.
				if (!isSupportedImages(path)) {
					mTxt_contents.setText(notSupportedImagesMsg());
					mTxt_contents.setVisibility(View.VISIBLE);
					mImgview_contents.setVisibility(View.GONE);
					if (mMediaplayer!=null) {
						mMediaplayer.setVisibility(View.GONE);
					}
					return;
				}
				break;
			case PopupViewManager.POPUP_VIEW_MOVIE_VIEWER:
				if (!mMediaplayer.isSupportedFormats(path)) {
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < PowerMediaPlayer.SUPPORTED_FORMATS.length; i++) {
						sb.append(PowerMediaPlayer.SUPPORTED_FORMATS[i]);
						if (i < PowerMediaPlayer.SUPPORTED_FORMATS.length - 1) {
							sb.append(", ");
						}
					}
					String formats = String.format(getResources().getString(R.string.supported_format), sb.toString());
					String str = getResources().getString(R.string.not_supported_format)+"\n"+formats;
					mTxt_contents.setText(str);
					mTxt_contents.setVisibility(View.VISIBLE);
					mImgview_contents.setVisibility(View.GONE);
					mMediaplayer.setVisibility(View.GONE);
					return;
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			Logger.e(TAG, "Exception="+e);
		}
		// The single path replaces any earlier list.
		mContentsData = new ArrayList<String>();
		mContentsData.add(path);
		showSubFunction();
		switch (mTag) {
		case PopupViewManager.POPUP_VIEW_PDF_VIEWER:
		case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER:
		case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER_2:
			setContentsImage(mContentsData.get(0));
			break;
		case PopupViewManager.POPUP_VIEW_MOVIE_VIEWER:
			setContentsMovie(mContentsData.get(0));
			break;
		default:
			break;
		}
	}
	
	public void setContentsImage(String path) {
		if (path!=null) {
			Utils.setImage(mImgview_contents, path);
		}
	}
	
	public void setContentsBitmap(Bitmap bmp) {
		if (bmp!=null) {
			mImgview_contents.setImageBitmap(bmp);
		}
	}
	
	public void setContentsMovie(String string) {
		if (string!=null) {
			mMediaplayer.setPath(string);
		}
	}
	
	/**
	 * Both content views are hidden first, so at most one is visible afterwards, and neither is
	 * visible for an unknown tag.
	 */
	private void showSubFunction() {
		mImgview_contents.setVisibility(View.GONE);
		if (mMediaplayer!=null) {
			mMediaplayer.setVisibility(View.GONE);
		}
		switch (mTag) {
		case PopupViewManager.POPUP_VIEW_PDF_VIEWER:
		case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER:
		case PopupViewManager.POPUP_VIEW_IMAGE_VIEWER_2:
			mImgview_contents.setVisibility(View.VISIBLE);
			break;
		case PopupViewManager.POPUP_VIEW_MOVIE_VIEWER:
			if (mMediaplayer!=null) {
				mMediaplayer.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The extension is the text after the last dot. "photo.JPG" gives "JPG" and "a.tar.gz" gives
	 * "gz", while a path with no dot yields the whole string, because lastIndexOf returns -1. A
	 * null path returns false.
	 */
	public boolean isSupportedImages(String path) {
		String format = path;
		if (format!=null) {
			format = format.substring(format.lastIndexOf(".")+1, format.length());
			Logger.d(TAG, "format="+format);
			if (format!=null) {
				int length = PowerPen.STR_FORMATS_IMAGE.length;
				for (int i = 0; i < length; i++) {
					if (format.toLowerCase().equalsIgnoreCase(PowerPen.STR_FORMATS_IMAGE[i])) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Lists the image formats separated by ", " inside the supported_format resource string,
	 * placed after the not_supported_format line.
	 */
	public String notSupportedImagesMsg() {
		StringBuilder sb = new StringBuilder();
		int length = PowerPen.STR_FORMATS_IMAGE.length;
		for (int i = 0; i < length; i++) {
			sb.append(PowerPen.STR_FORMATS_IMAGE[i]);
			if (i < PowerPen.STR_FORMATS_IMAGE.length - 1) {
				sb.append(", ");
			}
		}
		String formats = String.format(getResources().getString(R.string.supported_format), sb.toString());
		return getResources().getString(R.string.not_supported_format)+"\n"+formats;
	}
	
	/**
	 * Delegates the resize geometry to the draw view unchanged; mDraw must still exist.
	 */
	public void reSized(float last_width, float last_height, float first_width, float first_height, int event_mode, int firstOffsetX, int firstOffsetY) {
		mDraw.reSized(last_width, last_height, first_width, first_height, event_mode, firstOffsetX, firstOffsetY);
	}
}
