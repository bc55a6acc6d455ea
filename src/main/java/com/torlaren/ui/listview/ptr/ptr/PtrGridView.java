/*
 * Pull-to-refresh container whose content is a GridView from its own layout. After the PtrBase
 * setup, each constructor inflates that layout and passes the grid to setRefreshView, which moves
 * it into the content area and shows the empty view.
 */
package com.torlaren.ui.listview.ptr.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.torlaren.ui.R;

public class PtrGridView extends PtrBase<GridView> {

    private GridView mGridView;

    public PtrGridView(Context context) {
        super(context);
        View v = LayoutInflater.from(context).inflate(R.layout.ptr_gridview, null);
        mGridView = (GridView) v.findViewById(R.id.gv_content);
        setRefreshView(mGridView);
    }

    public PtrGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View v = LayoutInflater.from(context).inflate(R.layout.ptr_gridview, null);
        mGridView = (GridView) v.findViewById(R.id.gv_content);
        setRefreshView(mGridView);
    }

}
