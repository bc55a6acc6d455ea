/*
 * Persists the user profile and the login info as JSON under two keys of the CACHE_SCHEMA
 * preference store. Every instance method goes through one static SPrefHelper created when the
 * class loads, so all callers share the same store.
 */
package com.torlaren.vip.data.cache;

import com.torlaren.common.data.cache.SPrefHelper;
import com.torlaren.common.json.JsonHelper;
import com.torlaren.vip.data.Constants;
import com.torlaren.vip.data.model.user.User;
import com.torlaren.vip.data.model.user.UserLoginInfo;

public class UserInfoCache {

    private static UserInfoCache mUserInfoCache;

    /**
     * Public and static, so code outside this class can read or write the same store directly.
     */
    public static SPrefHelper mSPrefHelper = new SPrefHelper(Constants.User.CACHE_SCHEMA);

    public static UserInfoCache getInstance() {
        if (mUserInfoCache == null) {
            mUserInfoCache = new UserInfoCache();
        }
        return mUserInfoCache;
    }

    /**
     * 保存用户信息
     */
    public void putUserInfo(User info) {
        mSPrefHelper.put(Constants.User.USERINFO_CACHE, JsonHelper.toJson(info));
    }

    public User getUserInfo() {
        String userJson = mSPrefHelper.getString(Constants.User.USERINFO_CACHE);
        return JsonHelper.getObjectByStr(userJson, User.class);
    }

    /**
     * Removes only the profile key and keeps the login info.
     */
    public void clearUserInfo() {
        mSPrefHelper.remove(Constants.User.USERINFO_CACHE);
    }


    /**
     * 保存用户登录信息
     */
    public void putUserLoginInfo(UserLoginInfo info) {
        mSPrefHelper.put(Constants.User.USER_LOGIN_INFO_CACHE, JsonHelper.toJson(info));
    }

    public UserLoginInfo getUserLoginInfo() {
        String userLoginInfoJson = mSPrefHelper.getString(Constants.User.USER_LOGIN_INFO_CACHE);
        return JsonHelper.getObjectByStr(userLoginInfoJson, UserLoginInfo.class);
    }

    public void clearUserLoginInfo() {
        mSPrefHelper.remove(Constants.User.USER_LOGIN_INFO_CACHE);
    }

    /**
     * Both clearAll and clearCache wipe the whole store, profile and login info together.
     */
    public void clearAll () {
        mSPrefHelper.clear();
    }


    /**
     * Unlike getUserLoginInfo, this never returns null. When nothing is stored or parsing yields
     * null, it returns a new UserLoginInfo built from two empty strings.
     */
    public UserLoginInfo getUserLoginInfoHandle() {
        String loginJson = mSPrefHelper.getString(Constants.User.USER_LOGIN_INFO_CACHE);
        UserLoginInfo loginInfo = JsonHelper.getObjectByStr(loginJson, UserLoginInfo.class);
        if (loginInfo == null) {
            loginInfo = new UserLoginInfo("", "");
        }
        return loginInfo;
    }

    /**
     * 清除账户相关信息
     */
    public void clearCache() {
        mSPrefHelper.clear();
    }

}
