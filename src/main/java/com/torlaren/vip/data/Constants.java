/*
 * App-wide constants: page size, storage paths, preference store names with their keys, and
 * broadcast action strings.
 */
package com.torlaren.vip.data;

public class Constants {

    /**
     * 每页列表显示条目数
     */
    public static final int PAGE_SIZE = 10;

    public static final int MAX_LEFT_SECOND = 60;

    public static final String APP_DATA_SD_PATH = "/Vip/";

    /**
     * 视频软件体系
     */
    public static final String SOFT_VIDEO_SYSTEM = "com.inpor.netmeeting";

    /**
     * 视频软件体系路径
     */
    public static final String SOFT_VIDEO_SYSTEM_PATH = "com.inpor.fastmeeting.ui.StartTheMiddleTierActivity";

    /**
     * Each *_SCHEMA names a separate preference store. CityCache keeps CITY_CACHE and
     * EVALUATE_TYPE in CITY_CACHE_SCHEMA, SearchListCache uses SEARCH_CACHE_SCHEMA, and
     * UserInfoCache uses CACHE_SCHEMA.
     */
    public interface User {
        String CACHE_SCHEMA = "user_cache_schema";

        /**
         * user info
         */
        String USERINFO_CACHE = "user_info_cache";

        /**
         * user login info
         */
        String USER_LOGIN_INFO_CACHE = "user_login_info_cache";


        /**
         * city info
         */
        String CITY_CACHE = "city_cache";

        String SEARCH_CACHE_SCHEMA = "search_cache_schema";
        /**
         * search list cache
         */
        String SEARCH_CACHE = "search_cache";
        /**
         * type list cache
         */
        String SEARCH_TYPE_CACHE = "search_type_cache";

        String CITY_CACHE_SCHEMA = "city_cache_schema";
        String EVALUATE_TYPE = "evaluate_type_cache";
    }


    /**
     * Action strings for broadcast intents.
     */
    public interface BroadCastAction {

        /**
         * An action string with no tie to the EVALUATE_TYPE preference key in User, despite the
         * shared name.
         */
        String EVALUATE_TYPE = "evaluate";

        String REFRESH_LOGINDLG = "action.refresh.logindlg";
        /**
         * 刷新收藏pop弹窗
         */
        String REFRESH_COLLECTION = "action.refresh.collection";

        /**
         * 下架刷新
         */
        String REFRESH_OFFSHELF = "action.refresh.offshelf";

    }


}
