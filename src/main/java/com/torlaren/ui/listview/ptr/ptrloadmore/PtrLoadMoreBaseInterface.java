package com.torlaren.ui.listview.ptr.ptrloadmore;

import android.view.View;
import android.widget.AbsListView;

import com.torlaren.ui.listview.ptr.PtrHeaderBase;

/**
 * Contract for pull-to-refresh list wrappers. Only setFooterView has no shared implementation in
 * PtrLoadMoreBase; each subclass adds its own footer to its list type.
 */
public interface PtrLoadMoreBaseInterface<T extends AbsListView> {

    /**
     * custom header
     */
    <K extends PtrHeaderBase> void setHeader(K header);

    /**
     * Starts a refresh as if the user had pulled; it may be deferred until the view has been laid
     * out.
     */
    void autoRefresh();

    /**
     * load data success
     */
    void loadSuccess();

    /**
     * load data failure
     */
    void loadFailure();

    /**
     * load data failure,whether to show empty view
     *
     * @param showEmptyView
     */
    void loadFailure(boolean showEmptyView);

    /**
     * set footer view
     */
    void setFooterView();

    /**
     * show footer view
     *
     * @param show
     */
    void setHasNext(boolean show);

    /**
     * custom empty view
     *
     * @param view
     */
    void setEmptyView(View view);

    /**
     * set empty view id
     *
     * @param layoutIds
     */
    void setEmptyView(int layoutIds);

    /**
     * get empty view
     *
     * @return
     */
    View getEmptyView();

    /**
     * set refresh listview
     *
     * @param absListView
     */
    void setRefreshView(T absListView);

    /**
     * set scroll listener,then set pageIndex and pageSize and loadingListener,
     * you can use onScroll method
     *
     * @param onScrollListener
     */
    void setOnScrollListener(AbsListView.OnScrollListener onScrollListener);

    /**
     * show empty view,if adapter count less than one
     */
    void showEmptyView();

    /**
     * show content listview,if adapter count more than one
     */
    void showContentView();

    /**
     * get listview
     *
     * @return
     */
    T getRefreshView();

    /**
     * get page index
     *
     * @return mPageIndex
     */
    int getPageIndex();

    /**
     * set page size default 15
     *
     * @param pageSize
     */
    void setPageSize(int pageSize);

    /**
     * get page size
     *
     * @return pageSize
     */
    int getPageSize();

    /**
     * has next page or not
     *
     * @return mHasNext
     */
    boolean hasNext();

    /**
     * Passed to the PtrFrameLayout, so that horizontal drags do not start a pull.
     */
    void disableWhenHorizontalMove(boolean disableWhenHorizontalMove);
}
