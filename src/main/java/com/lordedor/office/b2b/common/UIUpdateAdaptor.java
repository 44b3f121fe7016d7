/*
 * Connects processing classes to the screen by showing page images in an ImageView and keeping a
 * growing log of status lines for a TextView. Status text is not set on the view here but posted
 * through the given Handler as MSG_UPDATE_INFO.
 */
package com.lordedor.office.b2b.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

public class UIUpdateAdaptor {
	private Handler mHandler;
	
	private ImageView mPageRenderView;
	private TextView mProcessingInfoView;
	private StringBuilder mInfo = new StringBuilder();

	
	public UIUpdateAdaptor(ImageView render, TextView info, Handler handler) {
		mPageRenderView = render;
		mProcessingInfoView = info;

		mHandler = handler;
		
		// Seeds the log with the view's current text so later lines are appended below it.
		mInfo.append(mProcessingInfoView.getText());
	}
	
	public Handler getHandler() {
		return mHandler;
	}
	
	
	public void setPageImage(String filepath, Bitmap bitmap) {
		if (mPageRenderView != null) {
			Bitmap bit = bitmap;
			// A file path takes priority over the bitmap; if decoding gives null, the view keeps
			// its old image.
			if (filepath != null) {
				bit = BitmapFactory.decodeFile(filepath);
			}
			if (bit != null) {
				mPageRenderView.setImageBitmap(bit);
			}
		}
	}
	
	
	/**
	 * Each call posts the whole accumulated log, not just the new line, so the log only grows.
	 */
	public void setCurrentInfo(String message) {
		mInfo.append("\n");
		mInfo.append(message);
		
		mHandler.sendMessage(Message.obtain(mHandler, Constants.MSG_UPDATE_INFO, mInfo.toString()));
	}
	
	public void clear() {
		mPageRenderView.setImageResource(android.R.color.transparent);
		mProcessingInfoView.setText("");
		
		mPageRenderView.invalidate();
		mProcessingInfoView.invalidate();
	}
}
