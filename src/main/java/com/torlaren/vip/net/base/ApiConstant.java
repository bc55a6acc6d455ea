/*
 * String constants for API calls: action names, paths under Api, and codes such as the token-error
 * code that BaseRequest checks replies against.
 */
package com.torlaren.vip.net.base;

public interface ApiConstant {

	String TOKEN_ERROR_CODE = "206";
	
	String LOGIN = "login";

	String FINDPWD = "findpwd";

	String REGISTER = "reg";

	public static final String NEWEST_VERSION_CODE = "209";

	public static final String ANDROID = "android";


    interface Api {
        public static final String LOGIN = "user/index/login";

        public static final String UPDATE ="interfaces/app/update";
    }


}
