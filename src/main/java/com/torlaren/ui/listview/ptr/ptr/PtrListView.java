/*
 * Pull-to-refresh container whose content is a ListView from its own layout. After the PtrBase
 * setup, each constructor inflates that layout and passes the list to setRefreshView, which moves
 * it into the content area and shows the empty view.
 */
package com.torlaren.ui.listview.ptr.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.torlaren.ui.R;

public class PtrListView extends PtrBase<ListView> {

    private ListView mListView;

    public PtrListView(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.ptr_listview, null);
        mListView = (ListView) v.findViewById(R.id.lv_content);
        setRefreshView(mListView);
    }

    public PtrListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.ptr_listview, null);
        mListView = (ListView) v.findViewById(R.id.lv_content);
        setRefreshView(mListView);
    }
}
