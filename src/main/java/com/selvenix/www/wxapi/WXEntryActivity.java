/*
 * Receives the results that the WeChat SDK sends back to the app. onCreate hands the launching
 * intent to the SDK, which calls onResp, and an authorization result is forwarded to JavaScript as
 * a "wechat-code" event through UjobSystem before the activity closes.
 */
package com.selvenix.www.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selvenix.www.sys.UjobSystem;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            SendAuth.Resp resp = (SendAuth.Resp) baseResp;
            WritableMap params = Arguments.createMap();
            // Success sends the authorization code under "code", and any other result sends the
            // numeric error code as a string under "error".
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                params.putString("code", resp.code);
            } else {
                params.putString("error", String.valueOf(resp.errCode));
            }
            UjobSystem.sendEvent(this, "wechat-code", params);
        }
        // finish runs for every response type, so this activity never stays open after handling a
        // response.
        finish();
    }
}
