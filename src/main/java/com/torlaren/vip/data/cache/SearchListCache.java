/*
 * Keeps two string lists, search entries and type entries, as JSON under separate keys of the
 * SEARCH_CACHE_SCHEMA preference store.
 */
package com.torlaren.vip.data.cache;

import com.torlaren.common.data.cache.SPrefHelper;
import com.torlaren.common.json.JsonHelper;
import com.torlaren.vip.data.Constants;

import java.util.List;

public class SearchListCache {
    private static SearchListCache mSearchListCache;

    /**
     * Creates one shared, stateless instance on the first call.
     */
    public static SearchListCache getInstance() {
        if (mSearchListCache == null)
            mSearchListCache = new SearchListCache();
        return mSearchListCache;
    }

    private SPrefHelper getSPrefHelper() {
        return new SPrefHelper(Constants.User.SEARCH_CACHE_SCHEMA);
    }

    /**
     * Overwrites the whole stored list; new entries are not merged with earlier ones.
     */
    public void putSearchList(List<String> mList) {
        getSPrefHelper().put(Constants.User.SEARCH_CACHE, JsonHelper.toJson(mList));
    }


    public List<String> getSearchList() {
        String jsonStr = getSPrefHelper().getString(Constants.User.SEARCH_CACHE);
        return JsonHelper.getObjectListByStr(jsonStr);
    }


    public void putTypeList(List<String> mList) {
        getSPrefHelper().put(Constants.User.SEARCH_TYPE_CACHE, JsonHelper.toJson(mList));
    }

    public List<String> getTypeList() {
        String jsonStr = getSPrefHelper().getString(Constants.User.SEARCH_TYPE_CACHE);
        return JsonHelper.getObjectListByStr(jsonStr);
    }

    /**
     * Clears the entire store, so both the search list and the type list are removed.
     */
    public void clearSearchCache() {
        getSPrefHelper().clear();
    }

}
