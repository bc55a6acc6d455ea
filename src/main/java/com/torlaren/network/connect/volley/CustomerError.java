/*
 * Holds an error code and message as a serializable value. Three factory methods each build one
 * from a matching Error constant, copying its text and turning its int code into a String by
 * concatenating it with an empty string, so NO_NETWORK yields the code "-1".
 */
package com.torlaren.network.connect.volley;

import java.io.Serializable;

public class CustomerError implements Serializable{
    /**
     * 错误代码
     */
    private String errorCode;
    /**
     * 错误信息
     */
    private String errorMsg;
    public String getErrorCode() {
        return errorCode;
    }
    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
    public String getErrorMsg() {
        return errorMsg;
    }
    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }
    public static CustomerError getNoNetWorkError(){
        CustomerError customerError=new CustomerError();
        customerError.setErrorCode(Error.NO_NETWORK.getCode()+"");
        customerError.setErrorMsg(Error.NO_NETWORK.getMsg());
        return customerError;
    }
    public static CustomerError getUnKnownError(){
        CustomerError customerError=new CustomerError();
        customerError.setErrorCode(Error.UNKNOWN_ERROR.getCode()+"");
        customerError.setErrorMsg(Error.UNKNOWN_ERROR.getMsg());
        return customerError;
    }
    public static CustomerError getServerError(){
        CustomerError customerError=new CustomerError();
        customerError.setErrorCode(Error.SERVER_ERROR.getCode()+"");
        customerError.setErrorMsg(Error.SERVER_ERROR.getMsg());
        return customerError;
    }
    /**
     * The codes are negative so they stay apart from HTTP statuses: -1 no network, -2 unknown, -3
     * server. RequestManager also uses the NO_NETWORK code as the status of the response it builds
     * when the device is offline.
     */
    public enum Error{
        NO_NETWORK(-1,"网络异常，请检查网络！"),
        UNKNOWN_ERROR(-2,"未知错误，请联系客服！"),
        SERVER_ERROR(-3,"连接失败,请重试！");
        Error(int code,String msg){
            this.code=code;
            this.msg=msg;
        }
        int code;
        String msg;
        public int getCode() {
            return code;
        }
        public String getMsg() {
            return msg;
        }
    }
}
