/*
 * Base for API calls. The constructor prepares a POST wrapper to one configured URL with version,
 * timestamp, auth hash and client-type parameters. executeRequest packs every parameter into a
 * JSON string, encodes it with DesTool as a datas parameter, and queues the request on
 * RequestManager. The response listener unpacks a BaseResponse envelope and parses its retdata
 * into getResponseClass, while the error listener maps transport errors to CustomerError kinds.
 * Both end in onSuccess or onFailure, which hand the result and mTag to the caller's
 * ResponseListener.
 */
package com.torlaren.vip.net.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.torlaren.common.encrypt.MD5;
import com.torlaren.common.json.JsonHelper;
import com.torlaren.common.log.L;
import com.torlaren.network.connect.volley.CustomerError;
import com.torlaren.network.connect.volley.CustomerRequest;
import com.torlaren.network.connect.volley.Listener.ResponseListener;
import com.torlaren.network.connect.volley.RequestManager;
import com.torlaren.network.connect.volley.VolleyReqWrapper;
import com.torlaren.vip.R;
import com.torlaren.vip.base.CustomerApp;
import com.torlaren.vip.utils.DesTool;
import com.torlaren.vip.utils.Tools;

import java.net.URLDecoder;
import java.text.ParseException;
import java.util.HashMap;

public abstract class BaseRequest<T> implements OperationTags {

    private final String TAG = BaseRequest.class.getSimpleName();


    protected Context mContext;

    /**
     * Sent back with every success or failure, so one listener can tell which request answered.
     */
    protected int mTag;

    protected ResponseListener mResponseListener;

    protected VolleyReqWrapper mReqWrapper;

    /**
     * Set to true in the constructor. While true, a reply that arrives after an Activity context
     * starts finishing is dropped with no callback.
     */
    protected boolean isCanceledAfterActFinish;

    /**
     * Set once in the constructor, so the timestamp and the auth hash built from it reflect
     * construction time, not send time.
     */
    protected String timeline;
    protected String ver = "2";
    protected String device_type = "1 ";


    protected BaseRequest(Context context, int tag, ResponseListener responseListener) {
        mContext = context;
        mTag = tag;
        mResponseListener = responseListener;

        isCanceledAfterActFinish = true;



        // If formatting throws, only the trace is printed and timeline stays null, yet it is still
        // sent and hashed below.
        try {
            timeline = Tools.transformDate(System.currentTimeMillis()+"","yyyyMMddHHmmss");
        } catch (ParseException e) {
           e.printStackTrace();
        }

        mReqWrapper = new VolleyReqWrapper();
        mReqWrapper.setMethod(Request.Method.POST);

        // Needs CustomerApp.afterCreate to have run, since getApplication is null before it. Every
        // request starts aimed at the domain resource joined with the update_url resource.
        String base_url = CustomerApp.getApplication().getResources().getString(R.string.domain);
        String requestPath = CustomerApp.getApplication().getResources().getString(R.string.update_url);
        String requestUrl = base_url + requestPath;

        mReqWrapper.setUrl(requestUrl);
        mReqWrapper.addParam("ver", ver);
        mReqWrapper.addParam("timeline", timeline);


        // MD5 of ver, timeline and the authKey resource, concatenated in that order; ver and
        // timeline also go out as plain parameters.
        mReqWrapper.addParam("auth", MD5.toMd5(ver+timeline+CustomerApp.getApplication().getResources().getString(R.string.authKey)));
        mReqWrapper.addParam("ct", device_type);

    }

    /**
     * An empty URL only logs and returns, so no listener is ever called. encodeDatas runs before
     * reformUrl and before the request is built, so the datas parameter is part of what is sent.
     */
    protected void executeRequest( ) {
        if (TextUtils.isEmpty(mReqWrapper.getUrl())) {
            L.e(TAG, "your request url cannot empty ");
            return;
        }
        encodeDatas(mReqWrapper.getParams());
        mReqWrapper.reformUrl();
        L.d(TAG, mReqWrapper.toString());

        CustomerRequest request = new CustomerRequest(mReqWrapper.getMethod(), mReqWrapper.getUrl(), getResponseListener(), getErrorListener());
        request.setmVolleyReqWrapper(mReqWrapper);
        // This is the same RequestManager whose cancelAll CustomerActivity.onDestroy calls with
        // the activity.
        RequestManager.getInstance().addRequest(request, mContext);

    }

    public abstract void sendRequest();

    public abstract String getApiMethodName();

    public abstract Class<T> getResponseClass();


    /**
     * Both listeners report to the caller only through this method and onFailure.
     */
    public void onSuccess(T object, int tag) {
        mResponseListener.onRequestSuccess(object, tag);
    }

    public void onFailure(CustomerError customerError, int tag) {
        mResponseListener.onRequestFailure(customerError, tag);
    }

    /**
     * 解析返回的数据,生成实体进行回调
     */
    protected Response.Listener<String> getResponseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                L.d(TAG, "response success response= " + response);

                // Checked before any parsing: for a finishing Activity context the reply is
                // discarded and the listener hears nothing.
                if (isCanceledAfterActFinish && mContext != null && mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                    L.d(TAG, "onResponse isCanceledAfterActFinish activity is finishing ");
                    return;
                }

                try {

                    BaseResponse baseResponse = JsonHelper.getObjectByStr(response, BaseResponse.class);
                    if (baseResponse != null && baseResponse.getRetdata() != null) {

                        // retdata is re-serialized to test its shape. For an object, response
                        // becomes that payload JSON. For an array, response keeps the whole body,
                        // so the response class is later parsed from the full envelope.
                        String jsonStr = new Gson().toJson(baseResponse.getRetdata());
                         if (jsonType(jsonStr).equals(JSON_TYPE.JSON_TYPE_ARRAY)) {


                         } else {
                             response = new Gson().toJson(baseResponse.getRetdata());
                         }
                    }

                    // URLDecoder turns plus signs into spaces and throws on a malformed percent
                    // sequence; that exception reaches the catch below as an unknown error.
                    String  retDataJson = URLDecoder.decode(response, "utf-8");
                    L.d(TAG, "retDataJson = " + retDataJson);

                    if (baseResponse != null) {
                        if (baseResponse.isSuccess()) { // 业务请求成功

                            T reponse = null;

                            // A success with null or empty-string retdata swaps in a bare Object
                            // and parses its JSON into the response class, so it can still reach
                            // onSuccess.
                            if (baseResponse.getRetdata() == null || baseResponse.getRetdata().equals("")) { // 当业务请求虽然成功但是返回的数据为空时

                                baseResponse.setRetdata(new Object());
                                L.d(TAG, "response=:baseResponse.getRetdata()为空值");
                                reponse = JsonHelper.getObjectByStr(JsonHelper.toJson(baseResponse.getRetdata()), getResponseClass());

                            } else {
                                reponse = JsonHelper.getObjectByStr(retDataJson, getResponseClass());
                            }
                            // A null parse result turns a successful reply into an unknown error.
                            if (reponse != null) {
                                onSuccess(reponse, mTag);
                            } else {
                                onFailure(CustomerError.getUnKnownError(), mTag);
                            }

                        } else { // 业务请求失败时,赋值错误码,错误信息至CustomerError

                            L.d(TAG, "code = " + baseResponse.getCode());
                            L.d(TAG, "msg = " + baseResponse.getMsg());
                            L.d(TAG, "desc = " + baseResponse.getDesc());

                            // A missing code or desc means the failure cannot be described, so a
                            // generic unknown error is sent instead.
                            if (TextUtils.isEmpty(baseResponse.getCode()) || TextUtils.isEmpty(baseResponse.getDesc())) {
                                onFailure(CustomerError.getUnKnownError(), mTag);
                            } else {
                                if (!baseResponse.getCode().equals(ApiConstant.TOKEN_ERROR_CODE)) { // token 过期处理

                                    // 其他错误
                                    CustomerError customerError = new CustomerError();
                                    customerError.setErrorCode(baseResponse.getCode());
                                    // desc is known to be non-empty here, so it overwrites
                                    // message: with message "x" and desc "y" the caller sees "y".
                                    if (baseResponse.getMsg() != null) {
                                        customerError.setErrorMsg(baseResponse.getMsg());
                                    }
                                    if (baseResponse.getDesc() != null) {
                                        customerError.setErrorMsg(baseResponse.getDesc());
                                    }
                                    onFailure(customerError, mTag);
                                } else { // token 过期: 错误码交给调用方处理
                                    // For the token-error code, code and desc are passed
                                    // unchanged; the caller must compare the code with
                                    // TOKEN_ERROR_CODE.
                                    CustomerError customerError = new CustomerError();
                                    customerError.setErrorCode(baseResponse.getCode());
                                    customerError.setErrorMsg(baseResponse.getDesc());
                                    onFailure(customerError, mTag);
                                }
                            }
                        }


                    } else { // 当对象为空时回调错误信息
                        // An envelope that parses to null is reported as a server error.
                        onFailure(CustomerError.getServerError(), mTag);
                    }

                } catch (Exception e) {
                    // Any exception ends as an unknown error. This includes one thrown by the
                    // listener's success handler, which then also receives a failure.
                    e.printStackTrace();
                    onFailure(CustomerError.getUnKnownError(), mTag);
                }
            }
        };
    }

    /**
     * 截获请求异常,网络异常等错误
     */
    protected Response.ErrorListener getErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    // A null error counts as no network and is reported even for a finishing
                    // Activity, because this check comes first.
                    if (error == null) {
                        onFailure(CustomerError.getNoNetWorkError(), mTag);
                        return;
                    }
                    L.d(TAG, error.getMessage());

                    if (isCanceledAfterActFinish && mContext != null && mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
                        L.d(TAG, "onErrorResponse isCanceledAfterActFinish activity is finishing ");
                        return;
                    }

                    // Only a NetworkError whose HTTP status equals the NO_NETWORK code becomes a
                    // no-network error; all other errors become server errors.
                    if (error instanceof NetworkError) {
                        if (error.networkResponse != null && error.networkResponse.statusCode == (CustomerError.Error.NO_NETWORK.getCode())) { // 判断是否是自己的网络异常
                            onFailure(CustomerError.getNoNetWorkError(), mTag);
                        } else {
                            onFailure(CustomerError.getServerError(), mTag);
                        }
                    } else {
                        L.d(TAG, error.getMessage());
                        onFailure(CustomerError.getServerError(), mTag);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(CustomerError.getUnKnownError(), mTag);
                }
            }
        };
    }


    public boolean isCanceledAfterActFinish() {
        return isCanceledAfterActFinish;
    }

    /**
     * Pass false before sending to keep receiving callbacks after the Activity starts finishing.
     */
    public void setCanceledAfterActFinish(boolean canceledAfterActFinish) {
        this.isCanceledAfterActFinish = canceledAfterActFinish;
    }

    enum JSON_TYPE {
        JSON_TYPE_OBJECT, JSON_TYPE_ARRAY, JSON_TYPE_ERROR,JSON_TYPE_EMPTY
    }


    /**
     * Looks only at the first character. Null or empty gives EMPTY, "{" gives OBJECT, "[" gives
     * ARRAY, and anything else gives ERROR; "[1]" is ARRAY but " [1]" is ERROR.
     */
    public JSON_TYPE jsonType(String json) {
        JSON_TYPE result = JSON_TYPE.JSON_TYPE_ERROR;

        if (TextUtils.isEmpty(json)) {
            result = JSON_TYPE.JSON_TYPE_EMPTY;
            return result;
        }

        json = json.substring(0, 1);
        char[] chars = json.toCharArray();
        char firstChar = chars[0];

        if (firstChar == '{') {
            result = JSON_TYPE.JSON_TYPE_OBJECT;
        } else if (firstChar == '[') {
            result = JSON_TYPE.JSON_TYPE_ARRAY;
        } else {
            result = JSON_TYPE.JSON_TYPE_ERROR;
        }

        return result;
    }


    /**
     * Copies every current parameter into one JSON object and adds its DesTool encoding as datas;
     * the plain parameters stay too. If encoding throws, the request goes out without datas.
     */
    private void encodeDatas(HashMap<String, String> datas) {
        JsonObject jsonObject = new JsonObject();
        for (String key : datas.keySet()) {
            jsonObject.addProperty(key, datas.get(key));
        }
        String des = jsonObject.toString();

        try {
            String resultStr = DesTool.encode(des);
            mReqWrapper.addParam("datas", resultStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
