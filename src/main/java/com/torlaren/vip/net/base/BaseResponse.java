/*
 * Envelope that BaseRequest parses every API reply into. code decides success, message and desc
 * carry error text, and retdata holds the payload parsed into the request's response class.
 */
package com.torlaren.vip.net.base;

import com.torlaren.network.connect.volley.CustomerResponse;

public class BaseResponse extends CustomerResponse {


    private static final long serialVersionUID = 5014379068811962022L;

    private String code;

    private String message;

    private Object datas;

    private String success;

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    @Override
    public String getCode() {
        return code;
    }


    @Override
    public String getMsg() {
        return message;
    }


    /**
     * Only the exact string "1" counts as success; a null or any other code is a failure.
     */
    @Override
    public boolean isSuccess() {
        if ("1".equals(code)) {
            return true;
        } else {
            return false;
        }
    }

    private Object retdata;

    public Object getRetdata() {
        return retdata;
    }

    public void setRetdata(Object retdata) {
        this.retdata = retdata;
    }

    @Override
    public Object getDatas() {
        return datas;
    }

    public void setDatas(Object datas) {
        this.datas = datas;
    }
}
