/*
 * Base dialog that, when built with the four-argument constructor, can stretch to the screen width
 * and move up or down by half the screen height. These window changes happen inside
 * setContentView(int), so they take effect only when a layout resource is set. The same
 * constructor also makes the back key dismiss the dialog and forwards every dismiss to the
 * overridable onDismiss(). The other two constructors keep full screen off and the position at
 * DEFAULT, and install neither listener.
 */
package com.torlaren.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialog extends Dialog {

    /**
     * 是否全屏
     */
    private boolean mIsFullScreen = false;

    /**
     * 位置
     */
    private Position mPosition = Position.DEFAULT;

    /**
     * 上下文对象
     */
    protected Context mContext;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    /**
     * Only this constructor installs the back-key and dismiss listeners; subclasses using the
     * others get no onDismiss() call.
     */
    public BaseDialog(Context context, int theme, boolean isFullScreen, Position position) {
        super(context, theme);
        this.mIsFullScreen = isFullScreen;
        this.mPosition = position;
        mContext = context;

        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Every back-key event is consumed here; returning false for other keys lets the
                // dialog handle them as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

                // Forwards to the no-argument hook so subclasses can override onDismiss() instead
                // of registering their own listener.
                BaseDialog.this.onDismiss();
            }
        });
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Both this branch and the positioned ones cast mContext to Activity, so a non-Activity
        // context throws ClassCastException here.
        if (mIsFullScreen) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();

            // Only the width changes; the window height stays as the theme and layout give it.
            wl.width = screenWidth;

            window.setAttributes(wl);
        }

        if (mPosition == Position.BOTTOM) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            int screenHeight = dm.heightPixels;

            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();

            wl.x = 0;
            // e.g. on a 1920 px tall screen this sets y = 960, and TOP below sets y = -960.
            wl.y = screenHeight / 2;

            window.setAttributes(wl);
        } else if (mPosition == Position.TOP) {
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            int screenHeight = dm.heightPixels;

            Window window = getWindow();
            WindowManager.LayoutParams wl = window.getAttributes();

            wl.x = 0;
            wl.y = -screenHeight / 2;

            window.setAttributes(wl);
        }
    }

    /**
     * 对话框位置枚举
     */
    public enum Position {
        DEFAULT, BOTTOM, TOP
    }

    /**
     * dismiss事件
     */
    public void onDismiss() {
    }

}
