/*
 * Activity base whose only added behaviour is cancelling its queued network requests when it is
 * destroyed.
 */
package com.torlaren.vip.base;

import android.os.Bundle;

import com.torlaren.common.base.BaseFragmentActivity;
import com.torlaren.network.connect.volley.RequestManager;

public abstract class CustomerActivity extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after the superclass teardown and cancels through RequestManager, passing this
		// activity.
		RequestManager.getInstance().cancelAll(this);
	}

}
