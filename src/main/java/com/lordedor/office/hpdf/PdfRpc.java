/*
 * Ties the RPC document-open flow inherited from RpcBase to Constants.DOC_TYPE_PDF by overriding
 * getOfficeType; the constructor only passes the Context to RpcBase.
 */
package com.lordedor.office.hpdf;

import android.content.Context;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.RpcBase;

/**
 * PDF 문서 open을 RPC 방식으로 하고 싶을 때 사용한다.
 */
public class PdfRpc extends RpcBase {
    public PdfRpc(Context context) {
        super(context);
    }
    
    @Override
    public int getOfficeType() {
        return Constants.DOC_TYPE_PDF;
    }
}
