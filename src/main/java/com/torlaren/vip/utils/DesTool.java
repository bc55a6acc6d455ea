/*
 * Encrypts text with DES using the key stored in the app's string resources; any exception from
 * the coder reaches the caller.
 */
package com.torlaren.vip.utils;

import com.torlaren.common.encrypt.CommonDESCoder;
import com.torlaren.vip.R;
import com.torlaren.vip.base.CustomerApp;

public class DesTool {

    /**
     * 用应用的DES密钥加密请求数据
     */
    public static String encode(String data) throws Exception {
        return CommonDESCoder.encrypt(CustomerApp.getApplication().getString(R.string.des_key), data);
    }
}
