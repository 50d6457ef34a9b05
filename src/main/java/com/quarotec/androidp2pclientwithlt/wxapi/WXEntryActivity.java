/*
 * Runs with no UI and receives WeChat callbacks. onCreate hands its intent to the shared API
 * object, which dispatches to onReq or onResp, and then finishes at once. Only a successful
 * SendAuth response is forwarded, by posting its code on the default EventBus under
 * WECHAT_AUTH_RESULT. Failures, cancellations and all other responses are dropped.
 */
package com.quarotec.androidp2pclientwithlt.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quarotec.androidp2pclientwithlt.EventMsg;
import com.quarotec.androidp2pclientwithlt.P2PApplication;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the answer to the login request: an accepted authorisation is handed to the
 * login screen as EventMsg 12292 with the auth code.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        P2PApplication.mWxApi.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(EventMsg.NewMsg(EventMsg.WECHAT_AUTH_RESULT, ((SendAuth.Resp) resp).code));
        }
    }
}
