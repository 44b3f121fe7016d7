/*
 * Ties the shared Converter to the HWP document type: getOfficeType reports
 * Constants.DOC_TYPE_HWP, getRpcCore builds a new HwpRpc for the given context, and getTagString
 * returns a fixed tag.
 */
package com.lordedor.office.hwp;

import android.content.Context;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.Converter;
import com.lordedor.office.common.RpcBase;

public class HwpConverter extends Converter {
	public HwpConverter(Context context, RpcBase.IServiceInitializeCallback callback) {
		super(context, callback);
	}

	@Override
	public int getOfficeType() {
		return Constants.DOC_TYPE_HWP;
	}

	@Override
	public RpcBase getRpcCore(Context context) {
		return new HwpRpc(context);
	}

	@Override
	public String getTagString() {
		return "HwpConverter";
	}
}
