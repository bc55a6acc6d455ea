/*
 * Wraps an AbsListView subclass in a pull-to-refresh frame and adds page-based load-more, with an
 * empty view shown in place of the list when there is no content. Pulling down resets the page
 * index to 0 and calls LoadingListener.refresh. Scrolling to the last row while a next page exists
 * calls LoadingListener.loadMore with the current index. The caller answers with loadSuccess or
 * loadFailure, which end the refresh animation and clear isLoading; loadSuccess also advances the
 * page. Subclasses must call setRefreshView after the base constructor, which calls their
 * setFooterView and installs the scroll listener; methods that touch the list need that call
 * first.
 */
package com.torlaren.ui.listview.ptr.ptrloadmore;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.torlaren.ui.R;
import com.torlaren.ui.listview.ptr.PtrDefHeader;
import com.torlaren.ui.listview.ptr.PtrHeaderBase;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

/**
 * Left abstract because setFooterView from the interface is not implemented here; each subclass
 * supplies it and adds the footer to its own list type T.
 */
public abstract class PtrLoadMoreBase<T extends AbsListView> extends RelativeLayout implements PtrLoadMoreBaseInterface<T> {
    private final String TAG = PtrLoadMoreBase.class.getSimpleName();
    // 默认PageSize
    protected int mPageSize = 15;
    // 第几页
    protected int mPageIndex = 0;
    // 是否还有下一页
    protected boolean mHasNext;
    /**
     * Frame taken from the inflated ptr_base layout; header registration, the refresh handler and
     * refreshComplete all go through it.
     */
    protected PtrFrameLayout mPtrFrame;
    // ListView/GridView/ExpandableListView
    protected T mAbsListView;
    // ScrollListener
    protected AbsListView.OnScrollListener mScrollListener;
    /**
     * Background resource from the content_bkg attribute, -1 when unset; only the attribute
     * constructor reads it.
     */
    protected int mContentBkgId;
    // Empty view container
    protected RelativeLayout mEmptyViewContainer;
    // ListView/GridView/ExpandableListView's container
    protected RelativeLayout mRlContent;
    // ListView/GridView/ExpandableListView's footer layout id
    protected int mFooterLayoutId = -1;
    // ListView/GridView/ExpandableListView's footer view
    protected View mFooterView;
    // Empty layout id
    protected int mEmptyLayoutId;
    // check view
    protected View mCheckPtrView;
    // refresh listener
    protected LoadingListener mLoadingListener;
    // 是否处于加载状态
    protected boolean isLoading;
    // 是否准备好
    protected boolean mIsReady;
    /**
     * Header currently set as the frame's header view and UI handler; setLastUpdateKey writes to
     * whichever header this holds.
     */
    protected PtrHeaderBase mHeader;

    /**
     * Used from code: with no attributes the footer layout id keeps its -1 default and the bundled
     * empty layout is used. No list exists yet, so the subclass constructor must supply one.
     */
    public PtrLoadMoreBase(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ptr_base, this, true);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        mEmptyViewContainer = (RelativeLayout) findViewById(R.id.rl_empty_container);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        setRefresh();
        setEmptyView(R.layout.ptr_listview_empty);

        // mIsReady turns true on the first global layout pass and stays true; autoRefresh waits on
        // it. The listener is never removed, so it also runs on later layouts.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mIsReady = true;
            }
        });
    }

    /**
     * Reads content background, footer layout and empty layout from the ptr styleable; each is -1
     * when absent, which selects the built-in default.
     */
    public PtrLoadMoreBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ptr_base, this, true);
        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        mEmptyViewContainer = (RelativeLayout) findViewById(R.id.rl_empty_container);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.ptr);
        mContentBkgId = mTypedArray.getResourceId(R.styleable.ptr_content_bkg, -1);
        mFooterLayoutId = mTypedArray.getResourceId(R.styleable.ptr_footer_layout, -1);
        mEmptyLayoutId = mTypedArray.getResourceId(R.styleable.ptr_empty_layout, -1);
        // Recycled only after all three ids are read, since a recycled TypedArray must not be read
        // again.
        mTypedArray.recycle();
        if (mContentBkgId != -1) {
            mRlContent.setBackgroundResource(mContentBkgId);
        }
        setRefresh();
        if (-1 != mEmptyLayoutId) {
            setEmptyView(mEmptyLayoutId);
        } else {
            setEmptyView(R.layout.ptr_listview_empty);
        }

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mIsReady = true;
            }
        });
    }

    /**
     * set refresh listener
     */
    private void setRefresh() {
        // default header
        mHeader = new PtrDefHeader(getContext());
        // The default header is both the header view and a UI handler, so it follows the pull;
        // setHeader later swaps both registrations.
        mPtrFrame.setHeaderView(mHeader);
        mPtrFrame.addPtrUIHandler(mHeader);

        mPtrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
                                             View header) {
                // A custom check view wins over the list: pull-down may start only when that view
                // can be pulled from its top.
                if (mCheckPtrView != null) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                            mCheckPtrView, header);
                } else {
                    if (mAbsListView != null) {
                        return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                                mAbsListView, header);
                    } else {
                        // With neither view set, pulling is refused and an error is logged.
                        Log.e("ptr error",
                                "you have no view to pulltorefresh");
                        return false;
                    }
                }
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // The page index resets even with no listener. With one, the footer is hidden and
                // isLoading is set, so a scroll to the bottom cannot fire loadMore while the
                // refresh runs; refresh then receives page 0.
                mPageIndex = 0;
                if (mLoadingListener != null) {
                    setHasNext(false);
                    isLoading = true;
                    mLoadingListener.refresh(mPageIndex, mPageSize);
                }
            }
        });
    }

    /**
     * custom header
     */
    @Override
    public <K extends PtrHeaderBase> void setHeader(K header) {
        // The replaced header stops receiving pull callbacks.
        mPtrFrame.removePtrUIHandler(mHeader);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        // Stored after registering, so setLastUpdateKey and the next setHeader act on the new
        // header.
        this.mHeader = header;
    }

    /**
     * set your last refresh update key
     *
     * @param key
     */
    public void setLastUpdateKey(String key) {
        mHeader.setLastUpdateTimeKey(key);
    }

    /**
     * Before the first layout pass, retries itself every 200 ms on a Handler tied to the calling
     * thread's Looper, so it must be called from a Looper thread such as the UI thread. Once laid
     * out, it starts the frame's auto refresh and, if the list has rows, selects the first item
     * 200 ms later.
     */
    public void autoRefresh() {
        if (!mIsReady) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    autoRefresh();
                }
            }, 200);

        } else {
            mPtrFrame.autoRefresh();
            if (mPtrFrame.isAutoRefresh() && mAbsListView.getChildCount() > 0) {
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mAbsListView.setSelection(0);
                    }
                }, 200);

            }
        }
    }

    /**
     * load data success
     */
    public void loadSuccess() {
        // The page advances only on success: a refresh asks for page 0, success makes it 1, so the
        // next loadMore requests page 1 with the same page size.
        mPageIndex++;
        showContentView();
        // Ends the pull animation; called after both a refresh and a loadMore.
        mPtrFrame.refreshComplete();
        isLoading = false;
    }

    /**
     * load data failure
     */
    public void loadFailure() {
        // Leaves mPageIndex unchanged, so the next loadMore asks again for the page that failed.
        mPtrFrame.refreshComplete();
        isLoading = false;
    }

    /**
     * load data failure,whether to show empty view
     *
     * @param showEmptyView
     */
    public void loadFailure(boolean showEmptyView) {
        loadFailure();
        // The empty view is shown only on request; otherwise the list keeps its current rows.
        if (showEmptyView) {
            showEmptyView();
        }
    }

    /**
     * show footer view
     *
     * @param show
     */
    public void setHasNext(boolean show) {
        // When the footer is a ViewGroup only its children change visibility, so the footer row
        // stays in the list with its own visibility; a plain View footer is hidden itself.
        // mHasNext also gates loadMore in the scroll listener.
        mHasNext = show;
        if (mHasNext) {
            if (mFooterView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) mFooterView;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    viewGroup.getChildAt(i).setVisibility(View.VISIBLE);
                }
            } else {
                mFooterView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mFooterView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) mFooterView;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    viewGroup.getChildAt(i).setVisibility(View.GONE);
                }
            } else {
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * custom empty view
     *
     * @param view
     */
    public void setEmptyView(View view) {
        // Only one empty view is kept: any earlier one is removed first, and getEmptyView returns
        // the first child.
        mEmptyViewContainer.removeAllViews();
        mEmptyViewContainer.addView(view);
    }

    /**
     * set empty view id
     *
     * @param layoutIds
     */
    public void setEmptyView(int layoutIds) {
        // Inflated without a parent, so layout_* attributes on that layout's root are not applied
        // and addView gives the view the container's default parameters.
        View view = LayoutInflater.from(getContext()).inflate(layoutIds, null);
        mEmptyViewContainer.removeAllViews();
        mEmptyViewContainer.addView(view);
    }

    /**
     * get empty view
     *
     * @return
     */
    public View getEmptyView() {
        // Returns null when the container holds no view.
        if (mEmptyViewContainer.getChildCount() > 0) {
            return mEmptyViewContainer.getChildAt(0);
        }
        return null;
    }

    /**
     * set refresh listview
     *
     * @param absListView
     */
    public void setRefreshView(T absListView) {
        // A view can have only one parent, so the list is detached from the layout it was inflated
        // in before it joins the content container.
        if (absListView.getParent() != null
                && absListView.getParent() instanceof ViewGroup) {
            ((ViewGroup) absListView.getParent()).removeView(absListView);
        }
        mRlContent.addView(absListView);
        mAbsListView = absListView;
        // Order matters: setFooterView needs mAbsListView, and setDefScroll installs the load-more
        // listener on it. The list starts hidden behind the empty view until showContentView or
        // loadSuccess.
        setFooterView();
        setDefScroll();
        showEmptyView();
    }

    /**
     * set scroll listener,then set pageIndex and pageSize and loadingListener,
     * you can use onScroll method
     *
     * @param onScrollListener
     */
    public void setOnScrollListener(final AbsListView.OnScrollListener onScrollListener) {
        // Replaces the default listener on the list with one that calls the caller's listener
        // first and then the load-more listener, so paging keeps working; needs setRefreshView to
        // have run so mScrollListener is set.
        mAbsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                onScrollListener.onScrollStateChanged(view, scrollState);
                mScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                onScrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                mScrollListener.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        });
    }

    /**
     * set default scroll
     */
    private void setDefScroll() {
        mScrollListener = new AbsListView.OnScrollListener() {

            int firstVisible;
            int visibleCount;
            int totalCount;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
                if (!isLoading) {
                    // Fires when the last item is on screen, for example first 10 plus visible 6
                    // equals total 16. totalCount > 0 keeps an empty list from firing, and
                    // isLoading stops repeat calls until the load ends.
                    if (mHasNext && (firstVisible + visibleCount == totalCount)
                            && totalCount > 0) {
                        // 加载数据
                        if (mLoadingListener != null) {
                            // Set first, so a listener that finishes inside loadMore clears it.
                            isLoading = true;
                            mLoadingListener.loadMore(mPageIndex, mPageSize);
                        }
                    }
                }
            }
        };
        // Set directly on the list; setOnScrollListener later wraps it instead of discarding it.
        mAbsListView.setOnScrollListener(mScrollListener);
    }

    /**
     * show empty view, if adapter count less than one,invoke when loading
     * failure
     */
    public void showEmptyView() {
        // Visibility is written only when it differs. The list is set GONE, not merely covered, so
        // only the empty view takes space.
        if (mEmptyViewContainer.getVisibility() != View.VISIBLE) {
            mEmptyViewContainer.setVisibility(View.VISIBLE);
        }
        if (mAbsListView.getVisibility() != View.GONE) {
            mAbsListView.setVisibility(View.GONE);
        }

    }

    /**
     * show content listview,if adapter count more than one,invoke when loading
     * success
     */
    public void showContentView() {
        // Reverse of showEmptyView; loadSuccess calls it, so any successful load shows the list
        // even when the adapter is empty.
        if (mEmptyViewContainer.getVisibility() != View.GONE) {
            mEmptyViewContainer.setVisibility(View.GONE);
        }
        if (mAbsListView.getVisibility() != View.VISIBLE) {
            mAbsListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * get listview
     *
     * @return
     */
    public T getRefreshView() {
        return mAbsListView;
    }

    /**
     * get page index
     *
     * @return mPageIndex
     */
    public int getPageIndex() {
        return mPageIndex;
    }

    /**
     * set page size default 15
     *
     * @param pageSize
     */
    public void setPageSize(int pageSize) {
        // Read at each refresh and loadMore call, so a new size applies from the next request on.
        this.mPageSize = pageSize;
    }

    /**
     * get page size
     *
     * @return pageSize
     */
    public int getPageSize() {
        return mPageSize;
    }

    /**
     * has next page or not
     *
     * @return mHasNext
     */
    public boolean hasNext() {
        return mHasNext;
    }

    /**
     * check can be pulltorefresh
     *
     * @param checkPtrView you can input custom checkPtrView
     */
    public void setCheckPtrView(View checkPtrView) {
        // When set, this view instead of the list decides whether pulling down may start.
        this.mCheckPtrView = checkPtrView;
    }

    /**
     * set listener
     *
     * @param loadingListener refresh loadingListener,you can use loadMore to load data,also
     *                        you can use refresh to refresh data
     */
    public void registListener(LoadingListener loadingListener) {
        // Without a listener, pull-down and scroll-to-end start no load and isLoading stays false.
        this.mLoadingListener = loadingListener;
    }

    /**
     * a listener,to listen when you can load more or refresh
     */
    public interface LoadingListener {
        /**
         * loadmore data
         *
         * @param pageIndex
         * @param pageSize
         */
        public void loadMore(int pageIndex, int pageSize);

        /**
         * refresh data
         *
         * @param pageIndex
         * @param pageSize
         */
        public void refresh(int pageIndex, int pageSize);
    }

    @Override
    public void disableWhenHorizontalMove(boolean disableWhenHorizontalMove) {
        // Passed straight to the frame, which then ignores pulls during horizontal moves when
        // true.
        mPtrFrame.disableWhenHorizontalMove(disableWhenHorizontalMove);
    }
}
