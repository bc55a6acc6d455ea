/*
 * Container that wraps a content view in a pull-to-refresh frame with a swappable header and an
 * empty-state view. Both constructors inflate the base layout, fill the empty container, and
 * install a PtrDefHeader. Its PtrHandler decides whether pulling is allowed and forwards refresh
 * starts to the registered RefreshListener. Subclasses call setRefreshView, and callers then
 * report results through refreshSuccess or refreshFailure. Those end the refresh and switch
 * between the content view and the empty view. mIsReady turns true after the first global layout
 * and gates autoRefresh.
 */
package com.torlaren.ui.listview.ptr.ptr;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.torlaren.ui.R;
import com.torlaren.ui.listview.ptr.PtrDefHeader;
import com.torlaren.ui.listview.ptr.PtrHeaderBase;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

public class PtrBase<T extends View> extends RelativeLayout implements PtrBaseInterface<T> {
    private PtrFrameLayout mPtrFrame;
    private RelativeLayout mEmptyViewContainer;
    private RelativeLayout mRlContent;
    private PtrHeaderBase mHeader;
    private T mContentView;
    //自定义检查View
    protected View mCheckPtrView;

    private RefreshListener mRefreshListener;

    /**
     * Resource ids read from the ptr styleable, or -1 when the attribute is absent. Only the attrs
     * constructor sets them.
     */
    private int mContentBkgId;
    protected int mEmptyLayoutId;

    /**
     * Set by a global layout listener that is never removed, so it turns true after the first
     * layout and stays true.
     */
    protected boolean mIsReady;

    public PtrBase(Context context) {
        super(context);
        // This constructor applies no styled attributes, so the content area keeps its layout
        // background and the default empty layout is used.
        addView(LayoutInflater.from(context).inflate(R.layout.ptr_base, null));

        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        mEmptyViewContainer = (RelativeLayout) findViewById(R.id.rl_empty_container);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);

        setRefresh();
        setEmptyView(R.layout.ptr_listview_empty);
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mIsReady = true;
            }
        });
    }

    public PtrBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.ptr_base, this, true);

        mPtrFrame = (PtrFrameLayout) findViewById(R.id.ptr_frame);
        mEmptyViewContainer = (RelativeLayout) findViewById(R.id.rl_empty_container);
        mRlContent = (RelativeLayout) findViewById(R.id.rl_content);
        // Attributes are read before setEmptyView, which lets a custom empty layout replace the
        // default.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ptr);
        mContentBkgId = ta.getResourceId(R.styleable.ptr_content_bkg, -1);
        mEmptyLayoutId = ta.getResourceId(R.styleable.ptr_empty_layout, -1);
        ta.recycle();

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


    private void setRefresh() {
        mHeader = new PtrDefHeader(getContext());
        mPtrFrame.setHeaderView(mHeader);
        mPtrFrame.addPtrUIHandler(mHeader);
        // checkCanDoRefresh tests the custom check view first, then the content view, for whether
        // it can be pulled down. With neither view set, pulling is refused and an error is logged.
        mPtrFrame.setPtrHandler(new PtrHandler() {


            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // 自定义检测View
                if (mCheckPtrView != null) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mCheckPtrView, header);
                }
                // 无自定义检测View，判断是否添加mContentView
                if (mContentView != null) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, mContentView, header);
                } else {
                    Log.e("ptr error", "you have no view to pulltorefresh");
                    return false;
                }
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // registListener must have been called before any refresh starts, because the
                // listener is used here without a null check.
                mRefreshListener.refresh();
            }
        });
    }

    @Override
    public <K extends PtrHeaderBase> void setHeader(K header) {
        // The replaced header stops receiving pull callbacks.
        mPtrFrame.removePtrUIHandler(mHeader);
        mPtrFrame.setHeaderView(header);
        mPtrFrame.addPtrUIHandler(header);
        // The old header's last-update key is copied over when it has one, so stored refresh times
        // stay under the same key. Otherwise the new header keeps its own key.
        if (!TextUtils.isEmpty(mHeader.getLastUpdateTimeKey())) {
            header.setLastUpdateTimeKey(mHeader.getLastUpdateTimeKey());
        }
        mHeader = header;
    }


    /**
     * Sets the key on whichever header is current, and a later setHeader copies it on to the next
     * header.
     */
    public void setLastUpdateKey(String key) {
        mHeader.setLastUpdateTimeKey(key);
    }

    @Override
    public void autoRefresh() {
        // Until the first layout has happened, the call re-posts itself every 200 ms through a
        // Handler on the calling thread's looper, and stops once mIsReady is true.
        if (mIsReady) {
            mPtrFrame.autoRefresh();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    autoRefresh();
                }
            }, 200L);
        }
    }

    @Override
    public void refreshSuccess() {
        // refreshComplete is called only while a refresh is running. A success reported without a
        // running refresh just shows the content.
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
        }
        showContentView();
    }

    @Override
    public void refreshFailure() {
        if (mPtrFrame.isRefreshing()) {
            mPtrFrame.refreshComplete();
        }
    }

    @Override
    public void refreshFailure(boolean hasNetWork) {
        // Unlike the no-argument overload, this completes the refresh without checking
        // isRefreshing. With network it switches to the empty view; without network the visible
        // view stays as it is.
        mPtrFrame.refreshComplete();
        if (hasNetWork) {
            showEmptyView();
        }
    }

    @Override
    public void setEmptyView(View empty) {
        // Clearing the container first leaves a single child, which getEmptyView returns as child
        // 0.
        mEmptyViewContainer.removeAllViews();
        mEmptyViewContainer.addView(empty);
    }

    @Override
    public void setEmptyView(int emptyId) {
        // The view is inflated without a parent, so the root layout params from the XML are not
        // applied.
        View v = LayoutInflater.from(getContext()).inflate(emptyId, null);
        mEmptyViewContainer.removeAllViews();
        mEmptyViewContainer.addView(v);
    }

    @Override
    public View getEmptyView() {
        View v = null;
        if (mEmptyViewContainer.getChildCount() > 0) {
            v = mEmptyViewContainer.getChildAt(0);
        }
        return v;
    }


    @Override
    public void setRefreshView(T view) {
        // The view is detached from any previous parent first, because a view can have only one
        // parent. The new content then starts hidden behind the empty view until showContentView
        // or refreshSuccess runs.
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) (view.getParent())).removeView(view);
        }
        mRlContent.addView(view);
        mContentView = view;
        showEmptyView();
    }

    @Override
    public T getRefreshView() {
        return mContentView;
    }

    @Override
    public void showEmptyView() {
        mEmptyViewContainer.setVisibility(VISIBLE);
        // Both visibility switches use mContentView, so setRefreshView must have been called
        // before them.
        mContentView.setVisibility(GONE);
    }

    @Override
    public void showContentView() {
        mEmptyViewContainer.setVisibility(GONE);
        mContentView.setVisibility(VISIBLE);
    }

    /**
     * 自定义检查View
     *
     * @param mCheckPtrView
     */
    public void setCheckPtrView(View mCheckPtrView) {
        this.mCheckPtrView = mCheckPtrView;
    }

    /**
     * 注册listener
     *
     * @param listener
     */
    public void registListener(RefreshListener listener) {
        this.mRefreshListener = listener;
    }

    /**
     * 刷新监听
     */
    public interface RefreshListener {
        void refresh();
    }

    /**
     * 水平滑动时禁用
     *
     * @param disable
     */
    @Override
    public void disableWhenHorizontalMove(boolean disable) {
        // Delegates to the frame's own horizontal-move setting, with no state kept here.
        mPtrFrame.disableWhenHorizontalMove(disable);
    }


}
