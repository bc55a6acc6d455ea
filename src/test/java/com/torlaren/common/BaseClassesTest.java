/*
 * Robolectric tests of the base activity, fragment, application and toast helper. They drive real
 * lifecycles through ActivityController and read private state by reflection. HookActivity and
 * HookFragment log each lifecycle hook into a list, so a test can check the hook order and whether
 * views were injected before bindView. registered counts the activities the application is
 * tracking by reading its private list. Some tests change shared state, such as the application's
 * flags, its task list or ToastHelper's static toast; the toast test clears that static first so
 * it does not depend on earlier tests.
 */
package com.torlaren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torlaren.common.annotation.ViewInject;
import com.torlaren.common.base.BaseApplication;
import com.torlaren.common.base.BaseFragment;
import com.torlaren.common.base.BaseFragmentActivity;
import com.torlaren.common.base.ToastHelper;
import com.torlaren.vip.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** BaseFragmentActivity, its swipe to close, BaseFragment, BaseApplication and ToastHelper. */
@RunWith(RobolectricTestRunner.class)
public class BaseClassesTest {

    /**
     * Borrows the upgrade_dlg layout, which contains a tv_content view, and records each hook in
     * call order.
     */
    public static class HookActivity extends BaseFragmentActivity {
        final List<String> hooks = new ArrayList<>();
        @ViewInject(R.id.tv_content)
        TextView content;
        /**
         * Copy of content taken inside bindView; it is non-null only if injection ran before that
         * hook.
         */
        TextView contentInBindView;

        @Override
        protected void beforeCreate() {
            hooks.add("beforeCreate");
        }

        @Override
        protected void onBaseCreate(Bundle savedInstanceState) {
            hooks.add("onBaseCreate");
            setContentView(R.layout.upgrade_dlg);
        }

        @Override
        protected void bindView(Bundle savedInstanceState) {
            hooks.add("bindView");
            contentInBindView = content;
        }

        @Override
        protected void afterCreate() {
            hooks.add("afterCreate");
        }
    }

    /**
     * A separate class, so finishing by class name can single out one activity among several
     * HookActivity instances.
     */
    public static class OtherActivity extends HookActivity {
    }

    /**
     * Records hooks; its bindView entry also logs whether the cancel view was injected and whether
     * an activity is attached.
     */
    public static class HookFragment extends BaseFragment {
        final List<String> hooks = new ArrayList<>();
        @ViewInject(R.id.btn_cancel)
        View cancel;

        @Override
        protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            hooks.add("createView");
            return inflater.inflate(R.layout.upgrade_dlg, container, false);
        }

        @Override
        protected void bindView(Bundle savedInstanceState) {
            hooks.add("bindView:" + (cancel != null) + ":" + (getActivity() != null));
        }

        @Override
        protected void afterCreate() {
            hooks.add("afterCreate");
        }

        /**
         * Exposes the base class's protected isTopShowing flag.
         */
        boolean showing() {
            return isTopShowing;
        }
    }

    /**
     * The cast fails unless the test application is a BaseApplication.
     */
    private static BaseApplication app() {
        return (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    private static int registered() throws Exception {
        // Size of the private mWeakActivities list, which is the number of activities currently
        // registered.
        Field field = BaseApplication.class.getDeclaredField("mWeakActivities");
        field.setAccessible(true);
        return ((List<Object>) field.get(app())).size();
    }

    @Test
    public void activityRunsItsHooksInOrderInjectsAndRegisters() throws Exception {
        // setup runs create, start and resume, so all four hooks have run by now.
        ActivityController<HookActivity> controller = Robolectric.buildActivity(HookActivity.class).setup();
        HookActivity activity = controller.get();
        assertEquals(Arrays.asList("beforeCreate", "onBaseCreate", "bindView", "afterCreate"), activity.hooks);
        // bindView saw the injected view rather than null, so injection happens before bindView.
        assertSame(activity.findViewById(R.id.tv_content), activity.contentInBindView);
        assertEquals(1, registered());
        // Destroying the activity must remove it from the registered list.
        controller.pause().stop().destroy();
        assertEquals(0, registered());
    }

    /**
     * Sends a horizontal drag at a fixed y of 200: one down, four evenly spaced moves 10 ms apart,
     * then an up. From 20 to 400 the moves land at 96, 172, 248 and 324.
     */
    private static void swipe(HookActivity activity, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        for (int i = 1; i <= 4; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 5, 200, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    /**
     * Swipe-to-close is off until initGestureToCloseAct. Once on, only a left-to-right swipe
     * finishes the activity, and delGestureToCloseAct turns it off again.
     */
    @Test
    public void leftToRightFlingClosesOnlyWhileGestureIsOn() {
        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        swipe(activity, 20, 400);
        assertFalse("gesture not turned on", activity.isFinishing());
        activity.initGestureToCloseAct();
        swipe(activity, 400, 20);
        assertFalse("right to left", activity.isFinishing());
        activity.delGestureToCloseAct();
        swipe(activity, 20, 400);
        assertFalse("turned off", activity.isFinishing());
        activity.initGestureToCloseAct();
        swipe(activity, 20, 400);
        assertTrue(activity.isFinishing());
    }

    /**
     * Adds a headless fragment and follows isTopShowing through hide, show, pause, resume, state
     * saving and stop, then checks that destroy clears the child fragment manager.
     */
    @Test
    public void fragmentBindsAfterTheActivityAndFollowsItsVisibility() throws Exception {
        ActivityController<HookActivity> controller = Robolectric.buildActivity(HookActivity.class).setup();
        HookFragment fragment = new HookFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "f").commit();
        controller.get().getSupportFragmentManager().executePendingTransactions();
        // By the time bindView runs, the fragment's views are injected and the activity is
        // attached.
        assertEquals(Arrays.asList("createView", "bindView:true:true", "afterCreate"), fragment.hooks);
        assertTrue(fragment.showing());
        fragment.onHiddenChanged(true);
        assertFalse(fragment.showing());
        fragment.onHiddenChanged(false);
        assertTrue(fragment.showing());
        controller.pause();
        assertFalse(fragment.showing());
        controller.resume();
        assertTrue(fragment.showing());
        // Saving state alone clears the flag, without any pause.
        controller.saveInstanceState(new Bundle());
        assertFalse(fragment.showing());
        controller.resume();
        // A resume followed by pause and stop leaves the flag cleared as well.
        controller.pause().stop();
        assertFalse(fragment.showing());

        // Forces the child fragment manager to exist, so the check after destroy is meaningful.
        fragment.getChildFragmentManager();
        Field child = Fragment.class.getDeclaredField("mChildFragmentManager");
        child.setAccessible(true);
        assertNotNull(child.get(fragment));
        // Destroy is expected to null the support library's private mChildFragmentManager field.
        controller.destroy();
        assertNull(child.get(fragment));
    }

    /**
     * unRegisterActivity takes kept out of the list, so two of the three remain registered and
     * neither finishing call reaches kept.
     */
    @Test
    public void applicationFinishesRegisteredActivities() throws Exception {
        HookActivity one = Robolectric.buildActivity(HookActivity.class).setup().get();
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
        HookActivity kept = Robolectric.buildActivity(HookActivity.class).setup().get();
        app().unRegisterActivity(kept);
        assertEquals(2, registered());

        // Only the OtherActivity is finished by its class name; one is a plain HookActivity and
        // stays open until finishAllActivity.
        app().finishActByActName(OtherActivity.class.getName());
        assertTrue(other.isFinishing());
        assertFalse(one.isFinishing());
        app().finishAllActivity();
        assertTrue(one.isFinishing());
        assertFalse(kept.isFinishing());
    }

    /**
     * isDegug follows FLAG_DEBUGGABLE both ways, and the flag is left set. Then the top-activity
     * and background checks are run against shadowed task lists.
     */
    @Test
    public void applicationReportsDebugTopActivityAndBackground() {
        BaseApplication app = app();
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertFalse(app.isDegug());
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(app.isDegug());

        HookActivity activity = Robolectric.buildActivity(HookActivity.class).setup().get();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With no tasks set, the empty list counts as foreground and as having no top activity.
        assertFalse("no task is an empty list: foreground", app.isApplicationBroughtToBackground());
        assertFalse(app.isTopActivity(activity));

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HookActivity.class);
        // With one task whose top is HookActivity, that activity is on top and the app is in
        // front, while an OtherActivity instance does not match.
        shadowOf(am).setTasks(Collections.singletonList(task));
        assertTrue(app.isTopActivity(activity));
        assertFalse(app.isApplicationBroughtToBackground());
        assertFalse(app.isTopActivity(Robolectric.buildActivity(OtherActivity.class).setup().get()));

        // Pointing the front task at another package makes the app count as backgrounded and this
        // activity no longer on top.
        task.topActivity = new ComponentName("com.other.app", "com.other.app.Main");
        assertTrue(app.isApplicationBroughtToBackground());
        assertFalse(app.isTopActivity(activity));
    }

    /**
     * Checks that every call reuses one Toast and updates its text, duration, gravity and offsets.
     */
    @Test
    public void toastHelperReusesOneToast() throws Exception {
        // The first toast of a run is made here, whatever ran before in this sandbox.
        Field shared = ToastHelper.class.getDeclaredField("toast");
        shared.setAccessible(true);
        // Clears the static toast so the next call has to create one.
        shared.set(null, null);
        ToastHelper.toast("one");
        Toast first = ShadowToast.getLatestToast();
        assertEquals("one", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, first.getDuration());

        // Resource ids are resolved to their string text.
        ToastHelper.toast(R.string.cancel);
        assertEquals("取消", ShadowToast.getTextOfLatestToast());
        ToastHelper.toastLong(app(), R.string.upgrade);
        assertEquals("立即升级", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        ToastHelper.toastLong(app(), "centred", 5, 6);
        Toast last = ShadowToast.getLatestToast();
        // The first Toast object is reused for every later message, long durations included.
        assertSame(first, last);
        // The four-argument toastLong centres the toast and applies the given x and y offsets.
        assertEquals(Gravity.CENTER, last.getGravity());
        assertEquals(5, last.getXOffset());
        assertEquals(6, last.getYOffset());
        // clear cancels the shared toast.
        ToastHelper.clear();
        assertTrue(shadowOf(last).isCancelled());
    }
}
