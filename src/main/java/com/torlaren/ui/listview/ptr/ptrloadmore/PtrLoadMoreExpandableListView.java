/*
 * Load-more wrapper around an ExpandableListView inflated from ptr_expnd_listview. Each
 * constructor runs the base setup, then hands the list to setRefreshView, which calls back into
 * setFooterView here.
 */
package com.torlaren.ui.listview.ptr.ptrloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import com.torlaren.ui.R;

public class PtrLoadMoreExpandableListView extends PtrLoadMoreBase<ExpandableListView> {
    /**
     * The same instance as mAbsListView once setRefreshView has run.
     */
    private ExpandableListView mEpListView;

    public PtrLoadMoreExpandableListView(Context context) {
        super(context);
        mEpListView = (ExpandableListView) LayoutInflater.from(context).inflate(R.layout.ptr_expnd_listview, null).findViewById(R.id.eplv_content);
        setRefreshView(mEpListView);
    }

    public PtrLoadMoreExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEpListView = (ExpandableListView) LayoutInflater.from(context).inflate(R.layout.ptr_expnd_listview, null).findViewById(R.id.eplv_content);
        setRefreshView(mEpListView);
    }

    @Override
    public void setFooterView() {
        // -1 means no footer_layout attribute, as always with the context-only constructor. Both
        // branches add the footer and then hide its contents, since no next page is known yet.
        if (-1 == mFooterLayoutId) {
            mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.ptr_load_more_listview_footer, null);
            mAbsListView.addFooterView(mFooterView);
            setHasNext(false);
        } else {
            mFooterView = LayoutInflater.from(getContext()).inflate(mFooterLayoutId, null);
            mAbsListView.addFooterView(mFooterView);
            setHasNext(false);
        }
    }
}
