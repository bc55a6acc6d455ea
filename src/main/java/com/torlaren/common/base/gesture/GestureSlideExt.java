/*
 * Builds a GestureDetector whose fling handler reduces each fling to one of four direction codes
 * and passes it to the callback given at construction. Buile only creates the detector; the caller
 * still has to feed it touch events.
 */
package com.torlaren.common.base.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 滑动手势识别，把一次fling的方向回调出去
 */
public class GestureSlideExt {

	/** 从右向左滑 */
	public static final int GESTURE_LEFT = 1;
	/** 从左向右滑 */
	public static final int GESTURE_RIGHT = 2;
	/** 从下向上滑 */
	public static final int GESTURE_UP = 3;
	/** 从上向下滑 */
	public static final int GESTURE_DOWN = 4;

	private Context mContext;
	private OnGestureResult mOnGestureResult;

	public interface OnGestureResult {
		void onGestureResult(int direction);
	}

	public GestureSlideExt(Context context, OnGestureResult onGestureResult) {
		mContext = context;
		mOnGestureResult = onGestureResult;
	}

	public GestureDetector Buile() {
		return new GestureDetector(mContext, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Either event can arrive null, and the fling is then left unconsumed.
				if (e1 == null || e2 == null) {
					return false;
				}
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// The axis with the larger movement wins, and a tie goes to the vertical branch:
				// dx = 30, dy = -30 reports GESTURE_UP.
				if (Math.abs(dx) > Math.abs(dy)) {
					mOnGestureResult.onGestureResult(dx > 0 ? GESTURE_RIGHT : GESTURE_LEFT);
				} else {
					mOnGestureResult.onGestureResult(dy > 0 ? GESTURE_DOWN : GESTURE_UP);
				}
				return true;
			}
		});
	}
}
