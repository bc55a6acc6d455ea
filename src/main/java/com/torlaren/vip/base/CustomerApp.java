/*
 * Application subclass that publishes itself statically and then initialises the common and
 * network modules.
 */
package com.torlaren.vip.base;

import com.torlaren.common.CommApp;
import com.torlaren.common.base.BaseApplication;
import com.torlaren.network.NetWorkApp;

public class CustomerApp extends BaseApplication {
	private static CustomerApp app;

	public static CustomerApp getApplication() {
		return app;
	}

	@Override
	protected void afterCreate() {
		// Set before the init calls; getApplication returns null until afterCreate has run.
		app = this;
		CommApp.init(this);
		NetWorkApp.init(this);
	}

	@Override
	protected void beforeExit() {
	}
}
