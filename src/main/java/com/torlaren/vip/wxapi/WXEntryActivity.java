/*
 * Receives WeChat SDK callbacks delivered to this activity and turns a sign-in result into a
 * launch of MainActivity. onCreate and onNewIntent both pass the current intent to the IWXAPI,
 * which calls back into onReq or onResp. onResp forwards the auth code and state as extras, and it
 * finishes the activity whatever the response type.
 */
package com.torlaren.vip.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torlaren.vip.MainActivity;
import com.torlaren.vip.R;
import com.torlaren.vip.base.CustomerApp;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Read once when the class loads, so the application instance must already exist by then.
     */
    private static String wx_appid = CustomerApp.getApplication().getResources().getString(R.string.wx_appid);
    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);


        api = WXAPIFactory.createWXAPI(this, wx_appid);
        api.handleIntent(this.getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the callback being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp result) {
        if (result.getType() == ConstantsAPI.COMMAND_SENDAUTH) {//授权和分享都返回这里
            // The cast is valid only because the type check above ensures this is a SendAuth
            // response.
            String code = ((SendAuth.Resp) result).code;
            String state = ((SendAuth.Resp) result).state;
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("wxSendAuthCode", code);
            intent.putExtra("wxSendAuthState", state);
            startActivity(intent);
        } else if (result.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {

        }
        finish();
    }
}
