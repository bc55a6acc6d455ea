/*
 * Stores the current city, as JSON through JsonHelper, and an evaluate-type string in the
 * CITY_CACHE_SCHEMA preference store.
 */
package com.torlaren.vip.data.cache;

import com.torlaren.common.data.cache.SPrefHelper;
import com.torlaren.common.json.JsonHelper;
import com.torlaren.vip.data.Constants;
import com.torlaren.vip.data.model.city.CityModel;

public class CityCache {
    private static CityCache mCityCache;

    /**
     * Creates one shared instance on the first call. The instance holds no state, because every
     * access builds a fresh SPrefHelper.
     */
    public static CityCache getInstance() {
        if (mCityCache == null)
            mCityCache = new CityCache();
        return mCityCache;
    }

    private SPrefHelper getSPrefHelper() {
        return new SPrefHelper(Constants.User.CITY_CACHE_SCHEMA);
    }

    public void setEvaluateType(String evaluate_type) {

        getSPrefHelper().put(Constants.User.EVALUATE_TYPE, evaluate_type);

    }

    public String getEvaluateType() {
        return getSPrefHelper().getString(Constants.User.EVALUATE_TYPE);

    }

    /**
     * Whatever JsonHelper returns for a missing or unparsable stored string is passed straight
     * back to the caller.
     */
    public CityModel getCityInfo() {
        String temp=getSPrefHelper().getString(Constants.User.CITY_CACHE);
        CityModel cityModel=JsonHelper.getObjectByStr(temp,CityModel.class);
        return cityModel;
    }

    public void setCityInfo(CityModel cityModel) {

        getSPrefHelper().put(Constants.User.CITY_CACHE, JsonHelper.toJson(cityModel));

    }
}
