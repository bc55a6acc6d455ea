/*
 * Base type for any header PtrBase can install: a FrameLayout that also receives the frame's pull
 * callbacks as a PtrUIHandler.
 */
package com.torlaren.ui.listview.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import in.srain.cube.views.ptr.PtrUIHandler;

public abstract class PtrHeaderBase extends FrameLayout implements PtrUIHandler {


    protected PtrHeaderBase(Context context) {
        super(context);
    }

    protected PtrHeaderBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected PtrHeaderBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does nothing by default. PtrBase.setHeader carries keys through these two methods, so a
     * subclass that keeps no key returns null.
     */
    public void setLastUpdateTimeKey(String key) {
    }

    public String getLastUpdateTimeKey() {
        return null;
    }
}
