/*
 * Upgrade info: version, download url and description. There are no setters or constructor
 * arguments, so only reflective code can fill the fields.
 */
package com.torlaren.vip.data.model.update;

/**
 * 版本升级信息
 */
public class Upgrade {

    private String ver;
    private String url;
    private String desc;

    public String getVer() {
        return ver;
    }

    public String getUrl() {
        return url;
    }

    public String getDesc() {
        return desc;
    }
}
