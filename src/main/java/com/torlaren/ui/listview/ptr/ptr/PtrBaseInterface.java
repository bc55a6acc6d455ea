package com.torlaren.ui.listview.ptr.ptr;

import android.view.View;

import com.torlaren.ui.listview.ptr.PtrHeaderBase;

/**
 * Contract for pull-to-refresh containers holding one content view. T fixes the type
 * setRefreshView accepts and getRefreshView returns.
 */
public interface PtrBaseInterface<T extends View> {

    /**
     * 设置下拉刷新header
     * 默认使用PtrDefHeader
     *
     * @param header extends PtrHeaderBase
     */
    public <K extends PtrHeaderBase> void setHeader(K header);

    /**
     * 自动刷新
     */
    public void autoRefresh();

    /**
     * 刷新成功调用（自动调用refreshComplete，显示内容View）
     */
    public void refreshSuccess();

    /**
     * 刷新失败调用，有网络
     */

    public void refreshFailure();

    /**
     * 刷新失败调用，手动指定有无网络（自动调用refreshComplete）
     *
     * @param hasNetWork true-有网络   false-无网络
     */
    public void refreshFailure(boolean hasNetWork);


    /**
     * 设置空界面
     *
     * @param emptyView
     */
    public void setEmptyView(View emptyView);

    /**
     * Inflates the layout and replaces any empty view set before.
     */
    public void setEmptyView(int emptyId);

    /**
     * Returns null when the container has no child.
     */
    public View getEmptyView();

    /**
     * 设置刷新View
     *
     * @param view extends View
     */
    public void setRefreshView(T view);

    /**
     * Returns null until setRefreshView has been called.
     */
    public T getRefreshView();

    /**
     * 显示空界面
     */
    public void showEmptyView();

    /**
     * 显示刷新结果界面
     */
    public void showContentView();

    /**
     * 水平滑动时禁用
     *
     * @param disable
     */
    public void disableWhenHorizontalMove(boolean disable);

}
