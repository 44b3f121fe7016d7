/*
 * Ties the RPC document-open flow inherited from RpcBase to Constants.DOC_TYPE_SHOW by overriding
 * getOfficeType; the constructor only passes the Context to RpcBase.
 */
package com.lordedor.office.hshow;

import android.content.Context;

import com.lordedor.office.common.Constants;
import com.lordedor.office.common.RpcBase;

/**
 * 한쇼 문서 open을 RPC 방식으로 하고 싶을 때 사용한다.
 */
public class HslRpc extends RpcBase {
    public HslRpc(Context context) {
        super(context);
    }
    
    @Override
    public int getOfficeType() {
        return Constants.DOC_TYPE_SHOW;
    }
}
