/*
 * Wraps a PopupWindow around a given content view and adds optional enter and exit animations for
 * a content view and a background view. The constructor builds the window at once. Subclasses
 * implement show() to display it and may call showAnim() afterwards. bindAnimationView and
 * bindBkgAnimationView must run before showAnim or an animated dismiss, because both skip any view
 * or animation left null. Both dismiss paths end in PopupWindow.dismiss, and its listener forwards
 * every dismissal to the overridable onDismiss hook.
 */
package com.torlaren.ui.popupwindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/**
 * 弹出框基类
 * 
 */
public abstract class BasePopUpwindow extends CustomerPwAnimation implements
        View.OnClickListener {
    private final String TAG = BasePopUpwindow.class.getSimpleName();
    /**
     * 布局内容view
     */
    protected View mContentView;
    /**
     * 父窗体
     */
    protected View mParentView;
    /**
     * 弹出对象
     */
    protected PopupWindow mPopupWindow;
    /**
     * 上下文
     */
    protected Activity mActivity;

    protected View mViewCanAnim;
    protected View mBkgViewCanAnim;

    private Animation mContentStartAnimation;
    private Animation mContentEndAnimation;
    private Animation mBkgStartAnimation;
    private Animation mBkgEndAnimation;

    public BasePopUpwindow(Activity activity, View contentView, View parentView) {
        mActivity = activity;
        mContentView = contentView;
        mParentView = parentView;
        // Runs inside the constructor, so the window exists before any subclass code runs.
        // mActivity must be non-null because initialization reads its window manager.
        initPopupWindow();
    }

    public BasePopUpwindow(Activity activity, View contentView) {
        // Leaves mParentView null.
        this(activity, contentView, null);
    }

    /** 初始化弹出窗体 */
    private void initPopupWindow() {
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));

        // These calls replace the MATCH_PARENT size given to the constructor, so the window wraps
        // its content unless setWidth or setHeight change it later.
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        mPopupWindow.setOutsideTouchable(true);
        /* 设置弹出窗体可点击 */
        mPopupWindow.setTouchable(true);
        // With focus off, the popup does not take key input, so keys such as back go to the
        // activity instead of closing the window.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setContentView(mContentView);

        mPopupWindow.setBackgroundDrawable(null);
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        /* 窗体关闭时回调onDismiss */
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Forwards to the subclass hook, so an override of onDismiss sees closes from both
                // the animated and the immediate path.
                BasePopUpwindow.this.onDismiss();
            }
        });
    }

    /**
     * 显示对话框 必须继承并且可以重写初始化内容
     */
    public abstract void show();

    @Override
    public void onClick(View v) {

    }

    /**
     * 显示动画 前面要调用bindAnimationView
     */
    public void showAnim() {
        // Each half runs only when both its view and its animation are bound; a half that is not
        // bound is skipped silently.
        if (mContentStartAnimation != null && mViewCanAnim != null) {
            mViewCanAnim.startAnimation(mContentStartAnimation);
        }
        if (mBkgStartAnimation != null && mBkgViewCanAnim != null) {
            // The background stays hidden for 100 ms, then appears and plays its enter animation,
            // so it starts just after the content.
            mBkgViewCanAnim.setVisibility(View.GONE);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBkgViewCanAnim.setVisibility(View.VISIBLE);
                    mBkgViewCanAnim.startAnimation(mBkgStartAnimation);
                }
            }, 100);
        }
    }

    /**
     * 是否正在dismiss
     */
    private boolean mIsDismissing;

    /**
     * 隐藏调用该方法 前面要调用bindAnimationView
     *
     * @param isAnim
     *            是否需要动画
     */
    public void dismiss(boolean isAnim) {
        // Does nothing when the window is not showing, so repeated calls after a close have no
        // effect.
        if (!isShow()) {
            return;
        }
        if (isAnim && mContentEndAnimation != null && mViewCanAnim != null) {
            // This flag ignores further animated calls until the 200 ms callback closes the
            // window, while a call with isAnim false still closes at once.
            if (!mIsDismissing) {
                mIsDismissing = true;
                if (mBkgEndAnimation != null && mBkgViewCanAnim != null) {
                    // The background exit starts together with the content exit and is hidden at
                    // 150 ms, before the window itself closes at 200 ms.
                    mBkgViewCanAnim.startAnimation(mBkgEndAnimation);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mBkgViewCanAnim.setVisibility(View.GONE);
                        }
                    }, 150);
                }
                mViewCanAnim.startAnimation(mContentEndAnimation);
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mIsDismissing = false;
                        mPopupWindow.dismiss();
                    }
                }, 200);
            }
        } else {
            // Taken when isAnim is false or no content view or exit animation is bound; a
            // background binding on its own never makes the close animated.
            mPopupWindow.dismiss();
        }
    }

    /** 销毁 */
    public void dismiss() {
        // Defaults to the animated path, which falls back to an immediate close when nothing is
        // bound.
        dismiss(true);
    }

    /**
     * 点击dismiss回调
     */
    public void onDismiss() {

    }

    /** 绑定哪个对话框需要动画 */
    public void bindAnimationView(View animView, Animation enter, Animation exit) {
        // Replaces any earlier binding; a null animation turns off that direction.
        mViewCanAnim = animView;
        mContentStartAnimation = enter;
        mContentEndAnimation = exit;
    }

    /** 绑定哪个背景框需要动画 */
    public void bindBkgAnimationView(View animView, Animation enter, Animation exit) {
        mBkgViewCanAnim = animView;
        mBkgStartAnimation = enter;
        mBkgEndAnimation = exit;
    }

    /** 判断时是否显示 */
    public boolean isShow() {

        // Reflects the underlying window, so it stays true during the 200 ms exit animation.
        return mPopupWindow.isShowing();
    }

    public View getContentView() {
        return mContentView;
    }

    public void setHeight(int height) {
        mPopupWindow.setHeight(height);
    }

    public void setWidth(int width) {
        mPopupWindow.setWidth(width);
    }

    public PopupWindow getPopupWindow() {
        return mPopupWindow;
    }
}
