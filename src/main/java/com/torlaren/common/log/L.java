package com.torlaren.common.log;

import android.util.Log;

/**
 * 日志
 */
public class L {
	/**
	 * Shared process-wide. Logging is on until init or a setter turns it off.
	 */
	private static boolean DEBUG_MODE = true;

	/**
	 * init, setDebugMode and setDEBUG_MODE all write the same flag.
	 */
	public static void init(boolean debugMode) {
		DEBUG_MODE = debugMode;
	}

	public static void setDebugMode(boolean debugMode) {
		DEBUG_MODE = debugMode;
	}

	/**
	 * v级别日志
	 * @param tag Tag
	 * @param content 日志内容
	 */
	public static void v(final String tag, final String content) {
		if (DEBUG_MODE) {
			// Concatenating with "" turns a null content into the text "null".
			Log.v(tag, "" + content);
		}
	}

	/**
	 * v级别日志, tag为类名
	 * @param cls Class
	 * @param content 日志内容
	 */
	public static void v(final Class<?> cls, final String content) {
		// The tag is the simple class name, so FileUtils.class gives "FileUtils".
		v(cls.getSimpleName(), content);
	}

	/**
	 * d级别日志
	 * @param tag Tag
	 * @param content 日志内容
	 */
	public static void d(final String tag, final String content) {
		if (DEBUG_MODE) {
			Log.d(tag, "" + content);
		}
	}

	/**
	 * d级别日志, tag为类名
	 * @param cls Class
	 * @param content 日志内容
	 */
	public static void d(final Class<?> cls, final String content) {
		d(cls.getSimpleName(), content);
	}

	/**
	 * i级别日志
	 * @param tag Tag
	 * @param content 日志内容
	 */
	public static void i(final String tag, final String content) {
		if (DEBUG_MODE) {
			Log.i(tag, "" + content);
		}
	}

	/**
	 * i级别日志
	 * @param tag Tag
	 * @param obj 前面为tag,后面为对象的toString方法输出信息
	 */
	public static void i(final String tag, final Object obj) {
		if (DEBUG_MODE) {
			// The object is rendered through toString(), and a null object logs "null".
			Log.i(tag, "" + obj);
		}
	}

	/**
	 * i级别日志, tag为类名
	 * @param cls Class
	 * @param content 日志内容
	 */
	public static void i(final Class<?> cls, final String content) {
		i(cls.getSimpleName(), content);
	}

	/**
	 * w级别日志
	 * @param tag Tag
	 * @param content 日志内容
	 */
	public static void w(final String tag, final String content) {
		if (DEBUG_MODE) {
			Log.w(tag, "" + content);
		}
	}

	/**
	 * w级别日志, tag为类名
	 * @param cls Class
	 * @param content 日志内容
	 */
	public static void w(final Class<?> cls, final String content) {
		w(cls.getSimpleName(), content);
	}

	/**
	 * e级别日志
	 * @param tag Tag
	 * @param content 日志内容
	 */
	public static void e(final String tag, final String content) {
		if (DEBUG_MODE) {
			Log.e(tag, "" + content);
		}
	}

	/**
	 * e级别日志, tag为类名
	 * @param cls Class
	 * @param content 日志内容
	 */
	public static void e(final Class<?> cls, final String content) {
		e(cls.getSimpleName(), content);
	}

	public static boolean isDEBUG_MODE() {
		return DEBUG_MODE;
	}

	public static void setDEBUG_MODE(boolean DEBUG_MODE) {
		L.DEBUG_MODE = DEBUG_MODE;
	}
}
