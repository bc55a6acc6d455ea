/*
 * Plain ListView variant: after the base setup, each constructor inflates ptr_listview and passes
 * its list to setRefreshView, which calls setFooterView here.
 */
package com.torlaren.ui.listview.ptr.ptrloadmore;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.torlaren.ui.R;

public class PtrLoadMoreListView extends PtrLoadMoreBase<ListView> {

    public PtrLoadMoreListView(Context context) {
        super(context);
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.ptr_listview, null)
                .findViewById(R.id.lv_content);
        setRefreshView(listView);
    }

    public PtrLoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ListView listView = (ListView) LayoutInflater.from(context).inflate(R.layout.ptr_listview, null)
                .findViewById(R.id.lv_content);
        setRefreshView(listView);
    }

    @Override
    public void setFooterView() {
        // -1 means no footer_layout attribute; either footer is added and then hidden by
        // setHasNext(false), so loadMore cannot fire before the caller reports a next page.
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
