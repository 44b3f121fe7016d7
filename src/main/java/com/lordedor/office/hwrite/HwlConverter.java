/*
 * Ties the shared Converter to the write document type: getOfficeType reports
 * Constants.DOC_TYPE_WRITE, getRpcCore builds a new HwlRpc for the given context, and getTagString
 * returns a fixed tag.
 */
package com.lordedor.office.hwrite;

import android.content.Context;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.Converter;
import com.lordedor.office.common.RpcBase;

public class HwlConverter extends Converter {
	public HwlConverter(Context context, RpcBase.IServiceInitializeCallback callback) {
		super(context, callback);
	}

	@Override
	public int getOfficeType() {
		return Constants.DOC_TYPE_WRITE;
	}

	@Override
	public RpcBase getRpcCore(Context context) {
		return new HwlRpc(context);
	}

	@Override
	public String getTagString() {
		return "HwlConverter";
	}
}
