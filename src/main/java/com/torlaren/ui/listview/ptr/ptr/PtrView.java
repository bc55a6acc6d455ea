/*
 * Pull-to-refresh container with no built-in content. Pulls are refused until setRefreshView or
 * setCheckPtrView supplies a view to test.
 */
package com.torlaren.ui.listview.ptr.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PtrView extends PtrBase<View> {

    public PtrView(Context context) {
        super(context);
    }

    public PtrView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
