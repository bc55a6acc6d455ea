/*
 * Keeps one Application in a static field. Call init before getApplication, because getApplication
 * returns null until then.
 */
package com.torlaren.common;

import android.app.Application;

/**
 * common模块初始化，保存Application
 */
public class CommApp {

	private static Application mApplication;

	public static void init(Application application) {
		mApplication = application;
	}

	public static Application getApplication() {
		return mApplication;
	}
}
