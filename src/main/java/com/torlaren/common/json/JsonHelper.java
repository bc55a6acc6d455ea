/*
 * Converts between JSON text and objects through one shared Gson instance. The parse methods
 * return null for null, empty or malformed input instead of throwing.
 */
package com.torlaren.common.json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson 转换
 */
public class JsonHelper {

	private static final Gson mGson = new Gson();

	/**
	 * 空串或无法解析的json返回null
	 */
	public static <T> T getObjectByStr(String json, Class<T> clazz) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return mGson.fromJson(json, clazz);
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static List<String> getObjectListByStr(String json) {
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			// The anonymous TypeToken keeps the List<String> element type, which List.class alone
			// would lose to erasure.
			return mGson.fromJson(json, new TypeToken<List<String>>() {
			}.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		// A null object is written as the text null.
		return mGson.toJson(object);
	}
}
