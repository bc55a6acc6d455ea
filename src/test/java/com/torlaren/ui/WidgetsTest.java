/*
 * Robolectric tests for AlphabetView, BaseDialog, CommonInput, CarouselViewPager and
 * BasePopUpwindow, each added to a FrameLayout content view of a resumed Activity. The widgets are
 * driven by touch, key and click events, and the main looper is run so posted work and animations
 * complete before assertions. show adds a view at the given size and idles the looper, so layout
 * has happened by the time a test inspects it. The small subclasses Dialog and Popup count
 * onDismiss calls, and Pages gives ViewPager blank views. The carousel timer test alternates real
 * Thread.sleep calls with looper idling, because its ticks only appear after wall-clock time
 * passes.
 */
package com.torlaren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torlaren.ui.alphabet.AlphabetView;
import com.torlaren.ui.dialog.BaseDialog;
import com.torlaren.ui.input.CommonInput;
import com.torlaren.ui.popupwindow.BasePopUpwindow;
import com.torlaren.ui.viewpager.CarouselViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** AlphabetView, BaseDialog, CommonInput, CarouselViewPager and BasePopUpwindow in a screen. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    private ActivityController<Activity> controller;
    private Activity activity;
    private FrameLayout screen;

    @Before
    public void open() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        screen = new FrameLayout(activity);
        activity.setContentView(screen);
    }

    private void show(View view, int width, int height) {
        screen.addView(view, new FrameLayout.LayoutParams(width, height));
        // Running the queued work here means measurements and layout params are final when the
        // caller checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float y) {
        // Each event gets a fresh timestamp and a fixed x of 10, so only y decides which letter is
        // hit.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    @Test
    public void alphabetTouchReportsTheLetterPosition() {
        AlphabetView view = new AlphabetView(activity, Robolectric.buildAttributeSet().build());
        show(view, 40, 540);
        List<String> reports = new ArrayList<>();
        view.setOnTouchingLetterChangedListener((position, showing, word) -> reports.add(position + " " + showing + " " + word));
        // Without a sort-key map, the view declines the touch entirely and reports nothing.
        assertFalse("no map, no touches", view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        Map<String, Integer> sort = new HashMap<>();
        sort.put("A", 0);
        sort.put("N", 12);
        // Only A and N have positions. Any other letter is reported with -1 and still shows its
        // word.
        view.setmSortKey(sort);
        touch(view, MotionEvent.ACTION_DOWN, 5);
        touch(view, MotionEvent.ACTION_MOVE, 270);
        // The move to 275 stays on the same letter as 270, so it adds no report; the expected list
        // has a single N entry.
        touch(view, MotionEvent.ACTION_MOVE, 275);
        touch(view, MotionEvent.ACTION_MOVE, 30);
        // Lifting the finger reports -1, showing false and an empty word. The cancel at the end
        // does the same.
        touch(view, MotionEvent.ACTION_UP, 30);
        touch(view, MotionEvent.ACTION_DOWN, 530);
        touch(view, MotionEvent.ACTION_CANCEL, 530);
        assertEquals(Arrays.asList("0 true A", "12 true N", "-1 true B", "-1 false ", "-1 true #", "-1 false "), reports);
    }

    static class Dialog extends BaseDialog {
        int dismissed;

        /**
         * Uses the platform dialog theme with a chosen full-screen flag and position. onDismiss is
         * counted so the back-key test can check it ran exactly once.
         */
        Dialog(Activity activity, boolean fullScreen, Position position) {
            super(activity, android.R.style.Theme_Dialog, fullScreen, position);
        }

        @Override
        public void onDismiss() {
            dismissed++;
        }
    }

    @Test
    public void dialogPlacesItsWindowAndClosesOnBack() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Dialog bottom = new Dialog(activity, false, BaseDialog.Position.BOTTOM);
        bottom.setContentView(com.torlaren.vip.R.layout.pay_result);
        // A bottom dialog's window y is half the screen height, and a top full-screen one gets
        // minus half with the full screen width. For an 800 px screen, that gives 400 and -400.
        assertEquals(dm.heightPixels / 2, bottom.getWindow().getAttributes().y);
        Dialog top = new Dialog(activity, true, BaseDialog.Position.TOP);
        top.setContentView(com.torlaren.vip.R.layout.pay_result);
        WindowManager.LayoutParams attributes = top.getWindow().getAttributes();
        assertEquals(-dm.heightPixels / 2, attributes.y);
        assertEquals(dm.widthPixels, attributes.width);

        top.show();
        assertTrue(top.isShowing());
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Running the looper lets any dismissal work posted by the back key finish before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(top.isShowing());
        assertEquals(1, top.dismissed);
    }

    private CommonInput input(AttributeSet attrs) {
        CommonInput input = new CommonInput(activity, attrs);
        // Match-parent width and wrap-content height, laid out at once by show.
        show(input, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return input;
    }

    @Test
    public void commonInputTakesItsAttributesAndFiltersDigits() {
        CommonInput input = input(Robolectric.buildAttributeSet()
                .addAttribute(R.attr.tv_left_txt, "手机号")
                .addAttribute(R.attr.tv_left_color, "#ff0000")
                .addAttribute(R.attr.tv_left_size, "18")
                .addAttribute(R.attr.et_txt_hint, "请输入")
                .addAttribute(R.attr.et_txt_color, "#00ff00")
                .addAttribute(R.attr.et_txt_size, "12")
                .addAttribute(R.attr.et_txt_digits, "0123456789")
                .addAttribute(R.attr.iv_left_background, "@drawable/point_nor")
                .addAttribute(R.attr.iv_left_width, "20px")
                .build());
        TextView left = input.getmTvLeft();
        assertEquals("手机号", left.getText().toString());
        assertEquals(Color.RED, left.getCurrentTextColor());
        // A size of 18 is scaled by scaledDensity, so it behaves as sp.
        assertEquals(18 * activity.getResources().getDisplayMetrics().scaledDensity, left.getTextSize(), 0.01f);
        int margin = activity.getResources().getDimensionPixelSize(R.dimen.common_input_margin_left);
        assertEquals(margin, ((LinearLayout.LayoutParams) left.getLayoutParams()).leftMargin);
        EditText et = input.getmEt();
        assertEquals("请输入", et.getHint().toString());
        assertEquals(Color.GREEN, et.getCurrentTextColor());
        assertEquals(View.VISIBLE, input.getmIvLeft().getVisibility());
        assertEquals(20, input.getmIvLeft().getLayoutParams().width);

        assertEquals(View.GONE, input.getmIvClear().getVisibility());
        // The digits attribute filters input, so "12a3-4" keeps only 1234. The clear icon is
        // visible only while the field holds text.
        et.setText("12a3-4");
        assertEquals("1234", et.getText().toString());
        assertEquals(View.VISIBLE, input.getmIvClear().getVisibility());
        input.getmIvClear().performClick();
        assertEquals("", et.getText().toString());
        assertEquals(View.GONE, input.getmIvClear().getVisibility());
    }

    @Test
    public void commonInputMasksAPasswordAndHidesWhatItWasNotGiven() {
        // Only et_txt_pwd is given, so the left text and icon stay gone. With no digits attribute,
        // letters are kept.
        CommonInput input = input(Robolectric.buildAttributeSet().addAttribute(R.attr.et_txt_pwd, "true").build());
        assertTrue(input.getmEt().getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(View.GONE, input.getmTvLeft().getVisibility());
        assertEquals(View.GONE, input.getmIvLeft().getVisibility());
        input.getmEt().setText("ab");
        assertEquals("ab", input.getmEt().getText().toString());
        // A second input built without the attribute is not masked.
        assertFalse(input(Robolectric.buildAttributeSet().build()).getmEt().getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    private static class Pages extends PagerAdapter {
        final int count;

        Pages(int count) {
            this.count = count;
        }

        @Override
        public int getCount() {
            return count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a blank View added to the container, and that view is itself the key
            // object; isViewFromObject therefore compares by identity.
            View page = new View(container.getContext());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Returns the index of the single dot drawn with the selected drawable, or -1 if none is. It
     * fails if two dots are selected at once.
     */
    private static int selectedDot(LinearLayout dots) {
        int selected = -1;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId() == R.drawable.point_selected) {
                assertEquals(-1, selected);
                selected = i;
            }
        }
        return selected;
    }

    @Test
    public void carouselDotsFollowThePages() {
        CarouselViewPager carousel = new CarouselViewPager(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.indicator_margin_left, "7px").build());
        show(carousel, 300, 200);
        carousel.setAdapter(new Pages(4));
        LinearLayout dots = carousel.findViewById(R.id.ll_indicaror);
        ViewPager pager = carousel.findViewById(R.id.vp_content);
        // One dot per page; the first is selected as soon as the adapter is set.
        assertEquals(4, dots.getChildCount());
        assertEquals(0, selectedDot(dots));
        assertEquals(7, ((RelativeLayout.LayoutParams) dots.getLayoutParams()).leftMargin);
        int size = activity.getResources().getDimensionPixelSize(R.dimen.vp_indicator_point_size);
        assertEquals(size, dots.getChildAt(0).getLayoutParams().width);

        List<String> heard = new ArrayList<>();
        carousel.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                heard.add(position + " dot " + selectedDot(dots));
            }
        });
        // A click on a dot moves the pager to that page. One second of looper time lets the page
        // change settle.
        dots.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, selectedDot(dots));
        // When the outside listener runs, dot 0 is still selected, which shows the carousel
        // updates its dots only after forwarding the event.
        assertEquals("the outside listener hears first", Arrays.asList("2 dot 0"), heard);

        // Moves the dot row to the bottom-right by adding both parent-alignment rules.
        carousel.setIndicatorBottomRight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dots.getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void carouselAdvancesOnItsTimerUntilStopped() throws Exception {
        CarouselViewPager carousel = new CarouselViewPager(activity, Robolectric.buildAttributeSet().build());
        show(carousel, 300, 200);
        ViewPager pager = carousel.findViewById(R.id.vp_content);
        // Started with 50 while the carousel has no adapter yet.
        carousel.startCarousel(50);
        // Started before its pages come: ticks with no adapter, then with an empty one, change nothing.
        try {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            carousel.setAdapter(new Pages(0));
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } catch (RuntimeException e) {
            carousel.stopCarousel(); // a failing tick would go on throwing into later tests
            throw e;
        }
        assertEquals(0, pager.getCurrentItem());
        carousel.setAdapter(new Pages(5));
        // Waits up to 5 s of real time for the pager to reach page 4 and then drop below it again,
        // which is the wrap back to the start. Each pass sleeps 20 ms and runs 300 ms of looper
        // time.
        long end = System.currentTimeMillis() + 5000;
        boolean sawLast = false;
        while (!(sawLast && pager.getCurrentItem() < 4) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            sawLast |= pager.getCurrentItem() == 4;
        }
        assertTrue("after the last page comes the first again", sawLast && pager.getCurrentItem() < 4);
        carousel.stopCarousel();
        // The first sleep and idle let any tick already posted before the stop run, so stoppedAt
        // is read only after it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int stoppedAt = pager.getCurrentItem();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(stoppedAt, pager.getCurrentItem());

        carousel.startCarousel(50);
        // Restarted, then the activity is finished without stopping. Two readings a sleep apart
        // must match.
        activity.finish();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int finishedAt = pager.getCurrentItem();
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("a finishing activity stops the carousel", finishedAt, pager.getCurrentItem());
    }

    static class Popup extends BasePopUpwindow {
        int dismissed;

        Popup(Activity activity, View content, View parent) {
            super(activity, content, parent);
        }

        @Override
        public void show() {
            // Shows the popup at the parent's top-left corner, then starts the bound show
            // animations.
            mPopupWindow.showAtLocation(mParentView, 0, 0, 0);
            showAnim();
        }

        @Override
        public void onDismiss() {
            dismissed++;
        }
    }

    @Test
    public void popupClosesAfterItsExitAnimationOrAtOnce() {
        View parent = new View(activity);
        show(parent, 100, 100);
        TextView content = new TextView(activity);
        View background = new View(activity);
        Popup popup = new Popup(activity, content, parent);
        // Show and exit animations are bound for the content and for a separate background view.
        popup.bindAnimationView(content, new AlphaAnimation(0, 1), new AlphaAnimation(1, 0));
        popup.bindBkgAnimationView(background, new AlphaAnimation(0, 1), new AlphaAnimation(1, 0));
        popup.show();
        assertTrue(popup.isShow());
        // The background stays gone at first and becomes visible within 100 ms of looper time.
        assertEquals(View.GONE, background.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, background.getVisibility());

        // With animation, the background hides at once but the popup stays open at 150 ms. It
        // closes by 200 ms, and onDismiss runs once.
        popup.dismiss(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue("closes after the exit animation", popup.isShow());
        assertEquals(View.GONE, background.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertFalse(popup.isShow());
        assertEquals(1, popup.dismissed);

        popup.show();
        // dismiss(false) closes immediately, even right after show.
        popup.dismiss(false);
        assertFalse(popup.isShow());
        Popup plain = new Popup(activity, new TextView(activity), parent);
        plain.show();
        // No animations were bound, so dismiss() closes it at once and still calls onDismiss.
        plain.dismiss();
        assertFalse("no animation bound: at once", plain.isShow());
        assertEquals(1, plain.dismissed);
        assertNotNull(plain.getContentView());
    }
}
