/*
 * Handles WeChat pay callbacks. The incoming intent goes to the IWXAPI, which calls onResp, and a
 * pay result is passed to MainActivity as the string extra wxPayCode before the activity closes.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Resolved once at class load from the application's resources, so the application must exist
     * first.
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
        // Stores the new intent so that getIntent matches the one being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {

    }

    //微信支付回调
    @Override
    public void onResp(BaseResp result) {
        if (result.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            int errCode = result.errCode;//0 -1 -2
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("wxPayCode", String.valueOf(errCode));
            startActivity(intent);
        }
        // Finishes for every response type, including those not handled above.
        finish();
    }

}
