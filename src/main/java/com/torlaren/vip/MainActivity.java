/*
 * Start screen that sends an upgrade check once created, offers an update dialog when the server
 * answers with upgrade info, and shows any auth or pay result carried in the starting intent. The
 * check's outcome returns through the ResponseListener methods this activity implements, and the
 * tag tells requests apart. The layout is set in onBaseCreate, ahead of bindView, which writes
 * into the injected text view.
 */
package com.torlaren.vip;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.torlaren.common.annotation.ViewInject;
import com.torlaren.common.base.ToastHelper;
import com.torlaren.network.connect.volley.CustomerError;
import com.torlaren.network.connect.volley.Listener.ResponseListener;
import com.torlaren.vip.base.CustomerActivity;
import com.torlaren.vip.data.model.update.Upgrade;
import com.torlaren.vip.net.base.OperationTags;
import com.torlaren.vip.net.request.UpgradeRequest;
import com.torlaren.vip.view.DownloadApkDlg;
import com.torlaren.vip.view.UpdateDlg;

/**
 * 启动页：检查版本升级，显示微信授权和支付的结果
 */
public class MainActivity extends CustomerActivity implements ResponseListener {

    /**
     * Filled by view injection from the layout that onBaseCreate sets.
     */
    @ViewInject(R.id.tv_wx_result)
    private TextView mTvWxResult;

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void bindView(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // WXEntryActivity和WXPayEntryActivity以字符串传入结果
        String authCode = intent.getStringExtra("wxSendAuthCode");
        String payCode = intent.getStringExtra("wxPayCode");
        // The auth result wins when both extras are present; with neither, the text view keeps its
        // layout text.
        if (authCode != null) {
            mTvWxResult.setText(getString(R.string.wx_auth_result, authCode, intent.getStringExtra("wxSendAuthState")));
        } else if (payCode != null) {
            mTvWxResult.setText(getString(R.string.wx_pay_result, payCode));
        }
    }

    @Override
    protected void afterCreate() {
        new UpgradeRequest(this, this).sendRequest();
    }

    @Override
    public void onRequestSuccess(Object response, int tag) {
        // Successes with any other tag are ignored.
        if (tag == OperationTags.Common.UPGRADE) {
            final Upgrade upgrade = (Upgrade) response;
            // The listener is registered through a static method before the dialog is shown;
            // choosing upgrade opens the download dialog for the same Upgrade.
            UpdateDlg.registerListener(new UpdateDlg.DlgListener() {
                @Override
                public void cancel() {
                }

                @Override
                public void upgrade() {
                    new DownloadApkDlg(MainActivity.this, upgrade).show();
                }
            });
            new UpdateDlg(this, upgrade).show();
        }
    }

    /**
     * Every failure, whatever its tag, is shown as a toast of its error message.
     */
    @Override
    public void onRequestFailure(CustomerError customerError, int tag) {
        // 已是最新版本(ApiConstant.NEWEST_VERSION_CODE)也从这里提示
        ToastHelper.toast(this, customerError.getErrorMsg());
    }
}
