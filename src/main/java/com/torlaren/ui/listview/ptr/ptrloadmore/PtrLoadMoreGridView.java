/*
 * Wraps a GridViewWithHeaderAndFooter inflated from ptr_gv_headerfooter, whose addFooterView lets
 * the base put a load-more footer below the grid. The constructors run the base setup first, then
 * setRefreshView, which calls setFooterView here.
 */
package com.torlaren.ui.listview.ptr.ptrloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.torlaren.ui.R;
import com.torlaren.ui.gridview.GridViewWithHeaderAndFooter;

public class PtrLoadMoreGridView extends PtrLoadMoreBase<GridViewWithHeaderAndFooter> {
    private GridViewWithHeaderAndFooter mGv;

    public PtrLoadMoreGridView(Context context) {
        super(context);
        setRefreshView((GridViewWithHeaderAndFooter) LayoutInflater.from(context).inflate(R.layout.ptr_gv_headerfooter, null)
                .findViewById(R.id.gv_content));
    }

    public PtrLoadMoreGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setRefreshView((GridViewWithHeaderAndFooter) LayoutInflater.from(context).inflate(R.layout.ptr_gv_headerfooter, null)
                .findViewById(R.id.gv_content));
    }

    @Override
    public void setFooterView() {
        // -1 means no footer_layout attribute; either footer is added and then hidden by
        // setHasNext(false) until a next page is reported.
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
