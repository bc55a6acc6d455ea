/*
 * Sends messages to Android's Log at five levels, but only while the static flag DEBUG_MODE is
 * true. The flag starts true, so output appears until init, setDebugMode or setDEBUG_MODE is
 * called with false. Each level has a tag form that checks the flag, and a Class form that passes
 * the class's simple name as the tag.
 */
package com.torlaren.network.log;

import android.util.Log;

/**
 * 日志辅助类
 */
public class NetWorkL {

    /**
     * Shared by the whole process, and each of the three setters writes it, so the last call wins.
     */
    private static boolean DEBUG_MODE = true;

    /**
     * 模块初始化
     */
    public static void init(boolean isDebug) {
        DEBUG_MODE = isDebug;
    }

    /**
     * 设置debug模式
     */
    public static void setDebugMode(boolean isDebug) {
        DEBUG_MODE = isDebug;
    }

    public static void v(String tag, String message) {
        if (NetWorkL.DEBUG_MODE) {
            // Prefixing with "" means a null message is logged as the text "null".
            Log.v(tag, "" + message);
        }
    }

    public static void v(Class<?> classType, String message) {
        // A null classType throws NullPointerException here, before the flag is checked, even with
        // logging off.
        v(classType.getSimpleName(), message);
    }

    public static void d(String tag, String message) {
        if (NetWorkL.DEBUG_MODE) {
            Log.d(tag, "" + message);
        }
    }

    public static void d(Class<?> classType, String message) {
        d(classType.getSimpleName(), message);
    }

    public static void i(String tag, String message) {
        if (NetWorkL.DEBUG_MODE) {
            Log.i(tag, "" + message);
        }
    }

    /**
     * The object's toString runs only when the flag is on.
     */
    public static void i(String tag, Object message) {
        if (NetWorkL.DEBUG_MODE) {
            Log.i(tag, "" + message);
        }
    }

    public static void i(Class<?> classType, String message) {
        i(classType.getSimpleName(), message);
    }

    public static void w(String tag, String message) {
        if (NetWorkL.DEBUG_MODE) {
            Log.w(tag, "" + message);
        }
    }

    public static void w(Class<?> classType, String message) {
        w(classType.getSimpleName(), message);
    }

    public static void e(String tag, String message) {
        if (NetWorkL.DEBUG_MODE) {
            Log.e(tag, "" + message);
        }
    }

    public static void e(Class<?> classType, String message) {
        e(classType.getSimpleName(), message);
    }

    public static boolean isDEBUG_MODE() {
        return DEBUG_MODE;
    }

    public static void setDEBUG_MODE(boolean dEBUG_MODE) {
        DEBUG_MODE = dEBUG_MODE;
    }

}
