/*
 * Draws a vertical strip of the 26 letters plus '#', each in an equal slice of the view's height,
 * and turns touches on the strip into letter callbacks. dispatchTouchEvent maps the touch's y to a
 * slice, looks that letter up in the map given to setmSortKey, and reports the mapped position, or
 * -1 when the letter has no entry, to the listener. It stores the slice in choose and redraws only
 * when the letter is mapped. onDraw reads choose and showBkg, both set by the touch handling, to
 * highlight the current letter and tint the background while a finger is down. No touch is
 * consumed until the map has been set.
 */
package com.torlaren.ui.alphabet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.torlaren.ui.R;

import java.util.Map;

/**
 * 侧边字母栏
 */

public class AlphabetView extends View {
    /**
     * 触摸事件
     */
    private OnTouchingLetterChangedListener mOnTouchingLetterChangedListener;
    /**
     * #放到最后
     */
    private final String mAlphabets = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
    /**
     * 选中的字母位置
     */
    private int choose = -1;
    /**
     * One Paint shared by every letter; it is reset after each letter, so all of its settings are
     * applied again for the next one.
     */
    private Paint paint = new Paint();
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; makes onDraw fill the view with a
     * translucent tint.
     */
    private boolean showBkg = false;
    /**
     * 字母对应联系人所在的位置
     */
    private Map<String, Integer> mSortMap;

    public AlphabetView(Context context) {
        super(context);
    }

    public AlphabetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 获得根据mSortKey计算对应联系人的位置
     *
     * @param mSortMap
     */
    public void setmSortKey(Map<String, Integer> mSortMap) {
        // Keys are single letters from mAlphabets. While this is null, dispatchTouchEvent returns
        // false for every event.
        this.mSortMap = mSortMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showBkg) {
            canvas.drawColor(Color.parseColor("#10000000"));
        }
        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division, e.g. 540 px / 27 letters = 20 px per letter; any remainder stays blank
        // below '#'.
        int singleHeight = height / mAlphabets.length();// 获取每一个字母的高度

        for (int i = 0; i < mAlphabets.length(); i++) {
            paint.setColor(Color.GRAY);
            paint.setTypeface(Typeface.SANS_SERIF);
            paint.setAntiAlias(true);
            paint.setTextSize(getResources().getDimension(R.dimen.h5));
            // 选中的状态
            if (i == choose) {
                paint.setColor(Color.parseColor("#3399ff"));
                paint.setFakeBoldText(true);
            }
            // x坐标等于中间-字符串宽度的一半.
            float xPos = width / 2 - paint.measureText(String.valueOf(mAlphabets.charAt(i))) / 2;
            // The baseline sits at the bottom of slice i, e.g. with 20 px slices 'A' is drawn at y
            // = 20 and 'B' at y = 40.
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(String.valueOf(mAlphabets.charAt(i)), xPos, yPos, paint);
            // Without this reset the fake bold set for the chosen letter would carry over to the
            // letters drawn after it.
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture unconsumed, so the view does nothing until
        // setmSortKey is called.
        if (mSortMap == null) {
            return false;
        }
        final int action = event.getAction();
        final float y = event.getY();// 点击y坐标
        // Compared with the new slice so the listener hears only about letter changes, not every
        // event in the same slice.
        final int oldChoose = choose;
        final OnTouchingLetterChangedListener listener = mOnTouchingLetterChangedListener;
        // Maps y over the same slots onDraw uses, e.g. y = 270 with 20 px slots gives 13.5,
        // truncated to 13, which is N. A touch slightly above the top truncates to 0; indexes out
        // of range, such as the empty rest below the last slot, are skipped below.
        final int c = (int) (y / (getHeight() / mAlphabets.length()));// 点击y坐标除以每个字母的高度就等于点击的字母位置.

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                showBkg = true;
                // Because ACTION_UP and ACTION_CANCEL reset choose to -1, a new press on any valid
                // slice normally fires.
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < mAlphabets.length()) {
                        if (mSortMap.get(String.valueOf(mAlphabets.charAt(c))) != null) {
                            listener.onTouchingLetterChanged(mSortMap.get(String.valueOf(mAlphabets.charAt(c))), true, String.valueOf(mAlphabets.charAt(c)));
                            choose = c;
                            invalidate();
                        } else {
                            listener.onTouchingLetterChanged(-1, true, String.valueOf(mAlphabets.charAt(c)));
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing clears the highlight and tint and tells the listener to hide, using
                // show = false and an empty word.
                showBkg = false;
                choose = -1;
                if (null != mOnTouchingLetterChangedListener) {
                    mOnTouchingLetterChangedListener.onTouchingLetterChanged(-1, false, "");
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // Same handling as ACTION_DOWN, except that showBkg is left as it is.
                if (oldChoose != c) {
                    if (listener != null) {
                        if (c >= 0 && c < mAlphabets.length()) {
                            if (mSortMap.get(String.valueOf(mAlphabets.charAt(c))) != null) {
                                listener.onTouchingLetterChanged(mSortMap.get(String.valueOf(mAlphabets.charAt(c))), true, String.valueOf(mAlphabets.charAt(c)));
                                choose = c;
                                invalidate();
                            } else {
                                listener.onTouchingLetterChanged(-1, true, String.valueOf(mAlphabets.charAt(c)));
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                showBkg = false;
                choose = -1;
                if (null != mOnTouchingLetterChangedListener) {
                    mOnTouchingLetterChangedListener.onTouchingLetterChanged(-1, false, "");
                }
                invalidate();
                break;
            default:
        }
        // Once the map is set, every event is consumed, including actions that no case handles.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 设置触摸事件
     *
     * @param listener
     */
    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        this.mOnTouchingLetterChangedListener = listener;
    }


    /**
     * 触摸回调
     */
    public interface OnTouchingLetterChangedListener {

        /**
         * position is the map value for word, or -1; show is true while touching and false on
         * release, when word is empty.
         */
        void onTouchingLetterChanged(int position, boolean show, String word);
    }
}
