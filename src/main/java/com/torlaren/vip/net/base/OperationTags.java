/*
 * Integer request tags and client strings. BaseRequest implements this interface, so its
 * subclasses can use these constants unqualified.
 */
package com.torlaren.vip.net.base;

public interface OperationTags {

    interface User {

        /**
         * 登录相关
         */
        public static final int LOGIN_TAG = 1001;

    }

    String CLIENT_TYPE = "2";

    /**
     * 应用使用的操作系统
     */
    String COS="1";

    interface Common {

        /**
         * 版本升级
         */
        public static final int UPGRADE = 10004;
    }
}
