/*
 * Wraps a FlexiListView inflated from ptr_flexi_l_listview, typed as a plain ListView for the
 * base. The constructors run the base setup, then setRefreshView, which detaches the list from the
 * inflated layout and calls setFooterView.
 */
package com.torlaren.ui.listview.ptr.ptrloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.torlaren.ui.R;
import com.torlaren.ui.listview.FlexiListView;

public class PtrLoadMoreFlexiListView extends PtrLoadMoreBase<ListView> {

    public PtrLoadMoreFlexiListView(Context context) {
        super(context);
        // Cast to FlexiListView from the layout, but only ListView methods are used on it
        // afterwards.
        FlexiListView flexiListView = (FlexiListView) LayoutInflater.from(context).inflate(R.layout.ptr_flexi_l_listview, null)
                .findViewById(R.id.flv_content);
        setRefreshView(flexiListView);
    }

    public PtrLoadMoreFlexiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        FlexiListView flexiListView = (FlexiListView) LayoutInflater.from(context).inflate(R.layout.ptr_flexi_l_listview, null)
                .findViewById(R.id.flv_content);
        setRefreshView(flexiListView);
    }

    @Override
    public void setFooterView() {
        // -1 means no footer_layout attribute; either footer is added and then hidden by
        // setHasNext(false) until the caller reports a next page.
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
