/*
 * Robolectric tests for the pull-to-refresh containers, their default header and the load-more
 * list variants, each placed in a FrameLayout that serves as a real Activity's content view. Each
 * test builds a widget from attributes, attaches it with show, and moves the main looper on with
 * idle so that PtrFrameLayout's scroll animations can finish. checkRefresh and checkLoadMore hold
 * the call sequences that every container variant must pass. Between variants the screen is
 * emptied, so each widget is the only child while it runs. open rebuilds the activity and screen
 * before every test.
 */
package com.torlaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.torlaren.ui.gridview.GridViewWithHeaderAndFooter;
import com.torlaren.ui.listview.FlexiListView;
import com.torlaren.ui.listview.ptr.PtrDefHeader;
import com.torlaren.ui.listview.ptr.ptr.PtrBase;
import com.torlaren.ui.listview.ptr.ptr.PtrExpandableListView;
import com.torlaren.ui.listview.ptr.ptr.PtrGridView;
import com.torlaren.ui.listview.ptr.ptr.PtrListView;
import com.torlaren.ui.listview.ptr.ptr.PtrView;
import com.torlaren.ui.listview.ptr.ptrloadmore.PtrLoadMoreBase;
import com.torlaren.ui.listview.ptr.ptrloadmore.PtrLoadMoreExpandableListView;
import com.torlaren.ui.listview.ptr.ptrloadmore.PtrLoadMoreFlexiListView;
import com.torlaren.ui.listview.ptr.ptrloadmore.PtrLoadMoreGridView;
import com.torlaren.ui.listview.ptr.ptrloadmore.PtrLoadMoreListView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Pull to refresh, its default header, and the load-more lists, in a screen. */
@RunWith(RobolectricTestRunner.class)
public class PtrListsTest {

    /**
     * Built through setup, so the activity is resumed and any view added to its content gets
     * measured and laid out.
     */
    private Activity activity;
    /**
     * Parent of every widget under test; tests call removeAllViews on it before adding the next
     * variant.
     */
    private FrameLayout screen;

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
    }

    private <V extends View> V show(V view) {
        // A fixed 300 by 400 px box gives each list a definite size to lay rows out in. The view
        // is returned so a call like show(new PtrLoadMoreListView(...)) can be assigned directly.
        screen.addView(view, new FrameLayout.LayoutParams(300, 400));
        return view;
    }

    /**
     * Lets time pass in 4 ms steps. PtrFrameLayout's scroller posts itself until its time is up,
     * which a single idleFor never lets happen.
     */
    private static void idle(int millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idle(1000) runs 250 steps and idle(10) runs 2. Any value below 4 runs none, because the
        // division truncates.
        for (int step = 0; step < millis / 4; step++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(4));
            // The cap of 50 tasks per step means a task that keeps reposting itself cannot hold
            // one step forever.
            for (int task = 0; task < 50 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
        }
    }

    private static AttributeSet attrs(String emptyLayout) {
        // Supplies a custom empty layout and a content background. checkRefresh reads that
        // background back through getCreatedFromResId.
        return Robolectric.buildAttributeSet()
                .addAttribute(R.attr.empty_layout, emptyLayout)
                .addAttribute(R.attr.content_bkg, "@drawable/point_selected")
                .build();
    }

    private static View child(ViewGroup parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Walks one container through its whole state cycle. The empty container starts visible and
     * the content view starts gone. One automatic refresh fires the listener exactly once. Success
     * then shows the content, failure(false) leaves it shown, and failure(true) brings the empty
     * view back.
     */
    private void checkRefresh(PtrBase<?> ptr, Class<?> contentType) {
        List<String> refreshed = new ArrayList<>();
        ptr.registListener(() -> refreshed.add("refresh"));
        ViewGroup empty = (ViewGroup) child(ptr, R.id.rl_empty_container);
        assertTrue(contentType.isInstance(ptr.getRefreshView()));
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, ptr.getRefreshView().getVisibility());
        assertTrue("custom empty layout", ptr.getEmptyView() instanceof FrameLayout);
        assertEquals(R.drawable.point_selected, shadowOf(child(ptr, R.id.rl_content).getBackground()).getCreatedFromResId());

        // autoRefresh is called before the view is attached. The assertion after idle(1000) shows
        // the request is still honoured once the view is shown and time passes.
        ptr.autoRefresh();
        show(ptr);
        idle(1000);
        assertEquals(Arrays.asList("refresh"), refreshed);
        ptr.refreshSuccess();
        assertEquals(View.GONE, empty.getVisibility());
        assertEquals(View.VISIBLE, ptr.getRefreshView().getVisibility());
        ptr.refreshFailure(false);
        assertEquals(View.VISIBLE, ptr.getRefreshView().getVisibility());
        ptr.refreshFailure(true);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, ptr.getRefreshView().getVisibility());
    }

    @Test
    public void pullToRefreshListsShowContentOnlyAfterARefresh() {
        // PtrView is the only variant without built-in content. It is given a TextView through
        // setRefreshView before the check, and TextView is the type then expected from
        // getRefreshView.
        checkRefresh(new PtrListView(activity, attrs("@layout/pay_result")), ListView.class);
        screen.removeAllViews();
        checkRefresh(new PtrGridView(activity, attrs("@layout/pay_result")), GridView.class);
        screen.removeAllViews();
        checkRefresh(new PtrExpandableListView(activity, attrs("@layout/pay_result")), ExpandableListView.class);
        screen.removeAllViews();
        PtrView view = new PtrView(activity, attrs("@layout/pay_result"));
        view.setRefreshView(new TextView(activity));
        checkRefresh(view, TextView.class);
    }

    @Test
    public void defaultsAndSetHeaderKeepTheLastUpdateKey() {
        // With no attributes, the default empty view is a TextView. The key set before setHeader
        // reaches the header when it is attached.
        PtrListView list = new PtrListView(activity);
        assertTrue(list.getEmptyView() instanceof TextView);
        list.setLastUpdateKey("orders");
        PtrDefHeader header = new PtrDefHeader(activity);
        list.setHeader(header);
        assertEquals("orders", header.getLastUpdateTimeKey());
    }

    private static TextView text(View header, int id) {
        return (TextView) header.findViewById(id);
    }

    private String lastUpdateShownFor(long time) {
        // Each call stores its time under its own key, "k" + time, so entries written by earlier
        // calls in the same test never collide with it. onUIReset(null) makes the header read that
        // key and render the last-update line.
        activity.getSharedPreferences("cube_ptr_classic_last_update", Context.MODE_PRIVATE).edit().putLong("k" + time, time).commit();
        PtrDefHeader header = new PtrDefHeader(activity);
        header.setLastUpdateTimeKey("k" + time);
        header.onUIReset(null);
        return text(header, R.id.ptr_classic_header_rotate_view_header_last_update).getText().toString();
    }

    @Test
    public void headerTextsFollowThePull() {
        // The frame is neither attached nor measured; the header only needs it as an argument to
        // its callbacks.
        PtrFrameLayout frame = new PtrFrameLayout(activity);
        PtrDefHeader header = new PtrDefHeader(activity);
        TextView title = text(header, R.id.ptr_classic_header_rotate_view_header_title);
        header.onUIRefreshPrepare(frame);
        assertEquals(activity.getString(R.string.cube_ptr_pull_down_to_refresh), title.getText().toString());

        // The frame's refresh offset is 0 until its header is measured: a pull from 0 to 10 crosses it.
        PtrIndicator indicator = new PtrIndicator();
        indicator.setCurrentPos(0);
        // After the second call, the indicator holds 0 as its last position and 10 as its current
        // one.
        indicator.setCurrentPos(10);
        header.onUIPositionChange(frame, true, PtrFrameLayout.PTR_STATUS_PREPARE, indicator);
        assertEquals(activity.getString(R.string.cube_ptr_release_to_refresh), title.getText().toString());
        header.onUIRefreshBegin(frame);
        assertEquals(activity.getString(R.string.cube_ptr_refreshing), title.getText().toString());
        // Entering the refreshing state also makes the progress bar visible.
        assertEquals(View.VISIBLE, header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar).getVisibility());
        header.onUIRefreshComplete(frame);
        assertEquals(activity.getString(R.string.cube_ptr_refresh_complete), title.getText().toString());
    }

    @Test
    public void lastUpdateLineReadsAsJustNowMinutesHourOrDate() {
        String prefix = activity.getString(R.string.last_update);
        long now = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        // Either text is accepted, because the clock can pass a minute boundary between reading
        // now and the header reading its own time.
        String justNow = lastUpdateShownFor(now);
        assertTrue(justNow, justNow.equals(prefix + "刚刚") || justNow.equals(prefix + "1分钟前"));
        // Runs only when at least three minutes into the current hour, so a time three minutes
        // back stays within that hour. Again, one extra minute is tolerated.
        if (calendar.get(Calendar.MINUTE) >= 3) {
            String minutes = lastUpdateShownFor(now - 3 * 60_000);
            assertTrue(minutes, minutes.equals(prefix + "3分钟前") || minutes.equals(prefix + "4分钟前"));
        }
        // Only hour and minute are cleared, so the stored time is today's 00:00 plus the current
        // seconds. For example, at 09:30 that is nine and a half hours back, and the line shows
        // the prefix followed by 00:00.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        if (now - calendar.getTimeInMillis() > 3_600_000) {
            assertEquals(prefix + "00:00", lastUpdateShownFor(calendar.getTimeInMillis()));
        }
        long twoDaysAgo = now - 2 * 86_400_000L;
        // Older times use the full date-time pattern. The expected text is formatted with the same
        // default locale and time zone the JVM gives SimpleDateFormat.
        assertEquals(prefix + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(twoDaysAgo)), lastUpdateShownFor(twoDaysAgo));
        // A header that was never given a key hides its last-update line on reset.
        PtrDefHeader none = new PtrDefHeader(activity);
        none.onUIReset(null);
        assertEquals(View.GONE, none.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update).getVisibility());
    }

    private static View footer(PtrLoadMoreBase<?> list) throws Exception {
        // Reads PtrLoadMoreBase's private footer field by reflection. The footer's first child is
        // the part whose visibility follows hasNext.
        Field field = PtrLoadMoreBase.class.getDeclaredField("mFooterView");
        field.setAccessible(true);
        return (View) field.get(list);
    }

    private static class Pager implements PtrLoadMoreBase.LoadingListener {
        /**
         * Each callback is recorded as text, so both the order of calls and their page arguments
         * can be compared with one list assertion.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void loadMore(int pageIndex, int pageSize) {
            calls.add("more " + pageIndex + "/" + pageSize);
        }

        @Override
        public void refresh(int pageIndex, int pageSize) {
            calls.add("refresh " + pageIndex + "/" + pageSize);
        }
    }

    private static List<String> rows(int count) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            rows.add("row " + i);
        }
        return rows;
    }

    /**
     * fill installs an adapter with 40 rows and toLast selects the last row. The page size is 15
     * throughout. A successful refresh moves the page index to 1, and reaching the last row then
     * asks for page 1. A second arrival while that page is pending asks for nothing. After a
     * failure the same page 1 is requested again, since the index did not advance.
     */
    private void checkLoadMore(PtrLoadMoreBase<? extends AbsListView> list, Runnable fill, Runnable toLast) throws Exception {
        Pager pager = new Pager();
        list.registListener(pager);
        List<String> outside = new ArrayList<>();
        // The list's own scroll handling must still forward callbacks to a listener set from
        // outside; the outside list is checked to be non-empty at the end.
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                outside.add("scroll");
            }
        });
        ViewGroup footer = (ViewGroup) footer(list);
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        show(list);
        list.autoRefresh();
        idle(1000);
        assertEquals(Arrays.asList("refresh 0/15"), pager.calls);
        fill.run();
        list.loadSuccess();
        assertEquals(1, list.getPageIndex());
        list.setHasNext(true);
        assertEquals(View.VISIBLE, footer.getChildAt(0).getVisibility());
        // Runs pending layout and posted tasks before the first selection of the last row.
        idle(100);

        toLast.run();
        idle(100);
        assertEquals(Arrays.asList("refresh 0/15", "more 1/15"), pager.calls);
        toLast.run();
        idle(100);
        assertEquals("once until loaded", 2, pager.calls.size());
        list.loadFailure();
        toLast.run();
        idle(100);
        assertEquals("more 1/15", pager.calls.get(2));
        list.loadSuccess();
        list.setHasNext(false);
        // setHasNext(false) hides the footer's first child again.
        assertEquals(View.GONE, footer.getChildAt(0).getVisibility());
        assertTrue(!outside.isEmpty());
        screen.removeAllViews();
    }

    @Test
    public void loadMoreListsAskForTheNextPageAtTheLastRow() throws Exception {
        // footer_layout replaces the footer's content. The check finds a button id from that
        // layout, which lives in the other module's R class.
        PtrLoadMoreListView list = new PtrLoadMoreListView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.footer_layout, "@layout/download_apk_dlg").build());
        ListView lv = list.getRefreshView();
        assertTrue(footer(list).findViewById(com.torlaren.vip.R.id.btn_backgd_download) != null);
        checkLoadMore(list, () -> lv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(40))),
                () -> lv.setSelection(39));

        // Built with the one-argument constructor; its content list is a FlexiListView.
        PtrLoadMoreFlexiListView flexi = new PtrLoadMoreFlexiListView(activity);
        ListView fv = flexi.getRefreshView();
        assertTrue(fv instanceof FlexiListView);
        checkLoadMore(flexi, () -> fv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(40))),
                () -> fv.setSelection(39));

        PtrLoadMoreGridView grid = new PtrLoadMoreGridView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.empty_layout, "@layout/pay_result").build());
        GridViewWithHeaderAndFooter gv = grid.getRefreshView();
        assertTrue(grid.getEmptyView() instanceof FrameLayout);
        checkLoadMore(grid, () -> gv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(40))),
                () -> gv.setSelection(39));

        PtrLoadMoreExpandableListView expandable = new PtrLoadMoreExpandableListView(activity);
        ExpandableListView ev = expandable.getRefreshView();
        // Groups supplies 40 groups with no children, so selecting position 39 reaches the last
        // group.
        checkLoadMore(expandable, () -> ev.setAdapter(new Groups(40)), () -> ev.setSelection(39));

        // Skips the refresh entirely: showContentView reveals the rows and the page index starts
        // at 0.
        PtrLoadMoreListView sync = show(new PtrLoadMoreListView(activity));
        List<Integer> pages = new ArrayList<>();
        // This listener calls loadSuccess from inside loadMore itself. The expected pages 0 then 1
        // show that the index advances and the pending flag clears during the callback, so the
        // second arrival at the last row asks for the next page.
        sync.registListener(new PtrLoadMoreBase.LoadingListener() {
            @Override
            public void loadMore(int pageIndex, int pageSize) {
                pages.add(pageIndex);
                sync.loadSuccess();
            }

            @Override
            public void refresh(int pageIndex, int pageSize) {
            }
        });
        ListView sv = sync.getRefreshView();
        sv.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows(40)));
        sync.showContentView();
        sync.setHasNext(true);
        idle(100);
        sv.setSelection(39);
        idle(100);
        sv.setSelection(39);
        idle(100);
        assertEquals("a page loaded inside loadMore lets the next one come", Arrays.asList(0, 1), pages);
    }

    @Test
    public void flexiListOverScrollIsBounded() {
        Probe probe = new Probe(activity);
        show(probe);
        idle(10);
        // 100 dp in pixels, so at density 1 the bound is 100 and at density 2 it is 200.
        int bound = (int) (100 * activity.getResources().getDisplayMetrics().density);
        probe.pull(-30);
        assertEquals(-30, probe.getScrollY());
        // A pull of 1000 px past the top ends at -bound instead of -1000.
        probe.pull(-1000);
        assertEquals(-bound, probe.getScrollY());
    }

    /** Reaches FlexiListView's over-scroll as a drag past the top would. */
    private static class Probe extends FlexiListView {
        Probe(Context context) {
            super(context, null);
        }

        void pull(int dy) {
            // maxOverScrollY is passed as 0, so the limit seen in flexiListOverScrollIsBounded
            // comes from FlexiListView itself. isTouchEvent is true, as it would be for a finger
            // drag.
            overScrollBy(0, dy, 0, getScrollY(), 0, 0, 0, 0, true);
        }
    }

    /**
     * count groups with no children, each rendered as a 40 px-high TextView. Ids equal positions,
     * which is what makes hasStableIds true.
     */
    private static class Groups extends BaseExpandableListAdapter {
        final int count;

        Groups(int count) {
            this.count = count;
        }

        @Override
        public int getGroupCount() {
            return count;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            TextView view = new TextView(parent.getContext());
            view.setText("group " + groupPosition);
            view.setHeight(40);
            return view;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            return null;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }
}
