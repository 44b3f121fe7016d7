/*
 * Carries one link across process boundaries as a Parcelable: writeToParcel writes the seven
 * fields in a fixed order and CREATOR reads them back in that same order.
 */
package com.lordedor.office.service.common;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One hyperlink on page callPageNum: its kind (HOfficeService.HYPERLINK_*), its target (URL, mail
 * address, bookmark or file), the target page for HYPERLINK_GOTO_PAGE, and its bounds in the pixels
 * of a page image of getImageWidth() x getImageHeight().
 */
public class HyperLinkInfo implements Parcelable {
	public int callPageNum;
	public int pageNum;
	public int linkType;
	public String target;
	public Rect bounds;
	private int mImageWidth;
	private int mImageHeight;

	public HyperLinkInfo(int callPageNum, int pageNum, int linkType, String target, Rect bounds, int imageWidth, int imageHeight) {
		this.callPageNum = callPageNum;
		this.pageNum = pageNum;
		this.linkType = linkType;
		this.target = target;
		this.bounds = bounds;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The read order in createFromParcel must match this write order exactly; a new field goes
		// at the same position in both.
		dest.writeInt(callPageNum);
		dest.writeInt(pageNum);
		dest.writeInt(linkType);
		dest.writeString(target);
		// Rect is itself Parcelable, so it is written with its class name and read back with
		// Rect's class loader; a null bounds comes back as null.
		dest.writeParcelable(bounds, flags);
		dest.writeInt(mImageWidth);
		dest.writeInt(mImageHeight);
	}

	public static final Creator<HyperLinkInfo> CREATOR = new Creator<HyperLinkInfo>() {
		@Override
		public HyperLinkInfo createFromParcel(Parcel in) {
			// Java evaluates constructor arguments left to right, so the reads line up with the
			// constructor's parameters, which follow the write order.
			return new HyperLinkInfo(in.readInt(), in.readInt(), in.readInt(), in.readString(),
					(Rect) in.readParcelable(Rect.class.getClassLoader()), in.readInt(), in.readInt());
		}

		@Override
		public HyperLinkInfo[] newArray(int size) {
			return new HyperLinkInfo[size];
		}
	};
}
