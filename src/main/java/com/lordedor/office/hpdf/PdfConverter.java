/*
 * Ties the shared Converter to the PDF document type: getOfficeType reports
 * Constants.DOC_TYPE_PDF, getRpcCore builds a new PdfRpc for the given context, and getTagString
 * returns a fixed tag.
 */
package com.lordedor.office.hpdf;

import android.content.Context;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.Converter;
import com.lordedor.office.common.RpcBase;

public class PdfConverter extends Converter {
	public PdfConverter(Context context, RpcBase.IServiceInitializeCallback callback) {
		super(context, callback);
	}

	@Override
	public int getOfficeType() {
		return Constants.DOC_TYPE_PDF;
	}

	@Override
	public RpcBase getRpcCore(Context context) {
		return new PdfRpc(context);
	}

	@Override
	public String getTagString() {
		return "PdfConverter";
	}
}
