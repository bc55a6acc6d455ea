/*
 * Upgrade check request. sendRequest adds the platform and the installed versionCode as
 * parameters, then executes. The base class gets the upgrade tag, the API method name and Upgrade
 * as the type the response is read into.
 */
package com.torlaren.vip.net.request;

import android.content.Context;

import com.torlaren.common.phone.packageut.PackageUtils;
import com.torlaren.network.connect.volley.Listener.ResponseListener;
import com.torlaren.vip.data.model.update.Upgrade;
import com.torlaren.vip.net.base.ApiConstant;
import com.torlaren.vip.net.base.BaseRequest;

/**
 * 版本升级检查，把平台和已安装的versionCode发给服务器
 */
public class UpgradeRequest extends BaseRequest<Upgrade> {

    public UpgradeRequest(Context context, ResponseListener responseListener) {
        // This tag comes back with the result, so the listener can tell this request apart.
        super(context, Common.UPGRADE, responseListener);
    }

    @Override
    public void sendRequest() {
        mReqWrapper.addParam("platform", ApiConstant.ANDROID);
        // Reads the versionCode of the app's own package, which is installed whenever this code
        // runs.
        mReqWrapper.addParam("versionCode", PackageUtils.getPackageInfoByPkgName(mContext.getPackageName()).versionCode);
        // Parameters must be added before this call.
        executeRequest();
    }

    @Override
    public String getApiMethodName() {
        return ApiConstant.Api.UPDATE;
    }

    @Override
    public Class<Upgrade> getResponseClass() {
        return Upgrade.class;
    }
}
