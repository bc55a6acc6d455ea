/*
 * Activity base that registers itself with the BaseApplication instance on create and unregisters
 * on destroy, and calls the subclass hooks beforeCreate, onBaseCreate, bindView and afterCreate in
 * that order. It can also finish itself on a swipe in a chosen direction.
 */
package com.torlaren.common.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.torlaren.common.annotation.helper.ViewUtils;
import com.torlaren.common.base.gesture.GestureSlideExt;
import com.torlaren.common.base.gesture.GestureSlideExt.OnGestureResult;
import com.torlaren.common.log.L;

@SuppressLint("Recycle")
public abstract class BaseFragmentActivity extends FragmentActivity implements OnClickListener  {

	protected GestureDetector mGestureDetector = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BaseApplication.getInstance().registerActivity(this);
		beforeCreate();
		onBaseCreate(savedInstanceState);
		bindView(savedInstanceState);
		afterCreate();

	}

	/**
	 * 重写父setContentView，绑定IOC对象
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Injection follows the layout, so a subclass that sets its layout in onBaseCreate has
		// injected views by the time bindView runs.
		ViewUtils.inject(this);
	}


	protected void beforeCreate() {
	}

	protected abstract void onBaseCreate(Bundle savedInstanceState);

	protected abstract void bindView(Bundle savedInstanceState);

	protected void afterCreate() {
	}

	/**
	 * 禁止手势返回
	 */
	public void delGestureToCloseAct() {
		mGestureDetector = null;
	}

	/**
	 * 启动手势返回
	 */
	public void initGestureToCloseAct() {
		initGestureToCloseAct(GestureSlideExt.GESTURE_RIGHT);
	}

	/**
	 * 启动手势返回
	 * 
	 * @param curDirection 触发关闭的手势方向
	 */
	public void initGestureToCloseAct(final int curDirection) {
		GestureSlideExt gesture = new GestureSlideExt(this,
				new OnGestureResult() {

					@Override
					public void onGestureResult(int direction) {
						// Other directions are ignored; a matching one finishes the activity
						// unless it is already finishing.
						if (curDirection == direction) {

							L.d("BaseFragmentActivity", "direction:" + direction);

							if (!isFinishing()) {
								finish();
							}
						}

					}
				});
		mGestureDetector = gesture.Buile();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector != null) {
			// The detector's result is ignored and every event still goes through normal dispatch,
			// so child views keep receiving touches.
			mGestureDetector.onTouchEvent(ev);
		}

		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the entry added in onCreate from the application's activity list.
		BaseApplication.getInstance().unRegisterActivity(this);
	}

	@Override
	public void onClick(View v) {
		
	}

}
