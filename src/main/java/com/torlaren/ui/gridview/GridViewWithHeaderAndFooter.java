/*
 * Same-named subclass of the library grid view that supports headers and footers. Both
 * constructors only forward to the superclass, so all behaviour comes from the library.
 */
package com.torlaren.ui.gridview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可添加header和footer的GridView
 */
public class GridViewWithHeaderAndFooter extends in.srain.cube.views.GridViewWithHeaderAndFooter {

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewWithHeaderAndFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
