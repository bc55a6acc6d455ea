/*
 * Pull-to-refresh container whose content is an ExpandableListView taken from its own layout. Each
 * constructor first runs the PtrBase setup. It then inflates the layout without a parent and
 * passes the list to setRefreshView, which moves it into the content area and shows the empty
 * view.
 */
package com.torlaren.ui.listview.ptr.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;

import com.torlaren.ui.R;

public class PtrExpandableListView extends PtrBase<ExpandableListView> {

    private ExpandableListView mEpListView;

    public PtrExpandableListView(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.ptr_expnd_listview, null);
        mEpListView = (ExpandableListView) v.findViewById(R.id.eplv_content);
        setRefreshView(mEpListView);
    }

    public PtrExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.ptr_expnd_listview, null);
        mEpListView = (ExpandableListView) v.findViewById(R.id.eplv_content);
        setRefreshView(mEpListView);
    }

}
