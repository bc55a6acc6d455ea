/*
 * Holds an account and password given at construction; neither can change afterwards, since there
 * are no setters.
 */
package com.torlaren.vip.data.model.user;

/**
 * 用户登录信息
 */
public class UserLoginInfo {

    private String account;
    private String password;

    public UserLoginInfo(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
