/*
 * ListView that always allows over-scroll and caps vertical over-scroll at a fixed pixel distance
 * derived from 100 dp, replacing the vertical limit the framework passes in.
 */
package com.torlaren.ui.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 弹性ListView：滑到顶部或底部后继续拖动，可越界的距离有上限
 */
public class FlexiListView extends ListView {

    /**
     * 最大越界距离(dp)
     */
    private static final int MAX_OVER_SCROLL_DP = 100;

    private final int mMaxOverScrollY;

    public FlexiListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to px: at density 2.0 the cap is 200 px. The cast truncates any fraction.
        mMaxOverScrollY = (int) (context.getResources().getDisplayMetrics().density * MAX_OVER_SCROLL_DP);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit passes through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, mMaxOverScrollY, isTouchEvent);
    }
}
