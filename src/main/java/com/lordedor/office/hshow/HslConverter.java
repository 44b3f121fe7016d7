/*
 * Ties the shared Converter to the show document type: getOfficeType reports
 * Constants.DOC_TYPE_SHOW, getRpcCore builds a new HslRpc for the given context, and getTagString
 * returns a fixed tag.
 */
package com.lordedor.office.hshow;

import android.content.Context;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.Converter;
import com.lordedor.office.common.RpcBase;

public class HslConverter extends Converter {
	public HslConverter(Context context, RpcBase.IServiceInitializeCallback callback) {
		super(context, callback);
	}

	@Override
	public int getOfficeType() {
		return Constants.DOC_TYPE_SHOW;
	}

	@Override
	public RpcBase getRpcCore(Context context) {
		return new HslRpc(context);
	}

	@Override
	public String getTagString() {
		return "HslConverter";
	}
}
