/*
 * Ties the shared Converter to the cell document type: getOfficeType reports
 * Constants.DOC_TYPE_CELL, getRpcCore builds a new HclRpc for the given context, and getTagString
 * returns a fixed tag.
 */
package com.lordedor.office.hcell;

import android.content.Context;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.Converter;
import com.lordedor.office.common.RpcBase;

public class HclConverter extends Converter {
	public HclConverter(Context context, RpcBase.IServiceInitializeCallback callback) {
		super(context, callback);
	}

	@Override
	public int getOfficeType() {
		return Constants.DOC_TYPE_CELL;
	}

	@Override
	public RpcBase getRpcCore(Context context) {
		return new HclRpc(context);
	}

	@Override
	public String getTagString() {
		return "HclConverter";
	}
}
