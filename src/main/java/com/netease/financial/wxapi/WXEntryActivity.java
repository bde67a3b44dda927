/*
 * Passes each delivered intent to the application's wxApi and turns an authorization response into
 * a local broadcast. After any request or response it finishes itself, and incoming requests are
 * not acted on.
 */
package com.netease.financial.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.netease.financial.NfsApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat's callback screen: WeChat answers the login request here, and the answer goes on
 * to the web page as the local broadcast "nfs.app.wxLogin" with the extra "code".
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NfsApplication.getInstance().wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent comes first, so the handler works on the newly delivered intent rather than
        // the one that started the activity.
        NfsApplication.getInstance().wxApi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Response types other than SendAuth.Resp produce no broadcast.
        if (resp instanceof SendAuth.Resp) {
            Intent intent = new Intent("nfs.app.wxLogin");
            // Only a successful reply carries the code. A refused or cancelled login still sends
            // the broadcast, but without the extra.
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                intent.putExtra("code", ((SendAuth.Resp) resp).code);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        // Finishes after every response, so the screen does not stay open.
        finish();
    }
}
