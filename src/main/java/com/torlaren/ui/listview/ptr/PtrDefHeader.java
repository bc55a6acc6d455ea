/*
 * Header view for a pull-to-refresh frame. It swaps an arrow, a progress bar and a title through
 * the pull stages, and shows when the last refresh finished. The frame drives it through
 * PtrUIHandler callbacks. onUIRefreshPrepare shows the arrow and pull hint, and onUIPositionChange
 * flips the arrow and text as the pull crosses the refresh offset. onUIRefreshBegin swaps in the
 * progress bar, onUIRefreshComplete stores the current time under the last-update key, and
 * onUIReset hides everything. The last-update line appears only when a key is set, and the stored
 * time is read once and then cached.
 */
package com.torlaren.ui.listview.ptr;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.torlaren.ui.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PtrDefHeader extends PtrHeaderBase {
    /**
     * Name of the shared-preferences file that holds one timestamp per last-update key.
     * onUIRefreshComplete writes it and getLastUpdateTime reads it.
     */
    private static final String KEY_SharedPreferences = "cube_ptr_classic_last_update";
    /**
     * One formatter is shared by all instances. getLastUpdateTime relies on its fixed layout: the
     * date is in characters 0 to 10 and HH:mm is in characters 11 to 16.
     */
    private static SimpleDateFormat sDataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private View mRotateView;
    private TextView mTitleTextView;
    private TextView mLastUpdateTextView;
    private View mProgressBar;

    private RotateAnimation mFlipAnimation;
    private RotateAnimation mReverseFlipAnimation;

    /**
     * Duration in milliseconds of both arrow rotations. A new value only takes effect after
     * buildAnimation rebuilds them.
     */
    private int mRotateAniTime = 150;
    /**
     * Key under which this header's last refresh time is stored. While it is empty, the
     * last-update line stays hidden and no time is saved.
     */
    private String mLastUpdateTimeKey;
    /**
     * Cached last refresh time in epoch milliseconds. The value -1 means not yet loaded or never
     * stored, and it makes getLastUpdateTime read shared preferences.
     */
    private long mLastUpdateTime = -1;
    /**
     * Cleared while a refresh is running, so tryUpdateLastUpdateTime hides the last-update line
     * during loading.
     */
    private boolean mShouldShowLastUpdate;

    public PtrDefHeader(Context context) {
        super(context);
        initViews(null);
    }

    public PtrDefHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public PtrDefHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    /**
     * Builds the animations before inflating, attaches the header layout directly to this view,
     * and starts with the arrow and progress bar hidden. The attrs argument is not read.
     */
    protected void initViews(AttributeSet attrs) {
        buildAnimation();

        View header = LayoutInflater.from(getContext()).inflate(R.layout.ptr_default_header, this, true);
        mRotateView = header.findViewById(R.id.ptr_classic_header_rotate_view);
        mTitleTextView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_title);
        mLastUpdateTextView = (TextView) header.findViewById(R.id.ptr_classic_header_rotate_view_header_last_update);
        mProgressBar = header.findViewById(R.id.ptr_classic_header_rotate_view_progressbar);

        resetView();
    }


    /**
     * A zero time, or a time equal to the current one, keeps the existing animations. Any other
     * value rebuilds both, so later flips use it.
     */
    public void setRotateAniTime(int time) {
        if (time == mRotateAniTime || time == 0) {
            return;
        }
        mRotateAniTime = time;
        buildAnimation();
    }


    /**
     * Specify the last update time by this key string
     *
     * @param key
     */
    @Override
    public void setLastUpdateTimeKey(String key) {
        // Null or empty keys are ignored, so an earlier key stays in place.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mLastUpdateTimeKey = key;
    }

    @Override
    public String getLastUpdateTimeKey() {
        return mLastUpdateTimeKey;
    }

    /**
     * Using an object to specify the last update time.
     *
     * @param object
     */
    public void setLastUpdateTimeRelateObject(Object object) {
        // Uses the object's class name as the key, so all objects of one class share one stored
        // time.
        setLastUpdateTimeKey(object.getClass().getName());
    }

    /**
     * Creates the flip (0 to -180 degrees) and its reverse, both around the view centre.
     * Fill-after holds the arrow in its end position until clearAnimation runs.
     */
    private void buildAnimation() {
        mFlipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mFlipAnimation.setInterpolator(new LinearInterpolator());
        mFlipAnimation.setDuration(mRotateAniTime);
        mFlipAnimation.setFillAfter(true);

        mReverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
        mReverseFlipAnimation.setDuration(mRotateAniTime);
        mReverseFlipAnimation.setFillAfter(true);
    }


    /**
     * Hides only the arrow and the progress bar. The title and the last-update text keep their
     * current state.
     */
    private void resetView() {
        hideRotateView();
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    private void hideRotateView() {
        // Clearing the animation drops the filled-after rotation, so the arrow starts unrotated on
        // the next pull.
        mRotateView.clearAnimation();
        mRotateView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        resetView();
        // onUIReset and onUIRefreshPrepare both turn back on the last-update line that
        // onUIRefreshBegin turned off.
        mShouldShowLastUpdate = true;
        tryUpdateLastUpdateTime();
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mShouldShowLastUpdate = true;
        tryUpdateLastUpdateTime();
        mProgressBar.setVisibility(View.INVISIBLE);
        mRotateView.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getResources().getString(R.string.cube_ptr_pull_down_to_refresh));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        // The flag is turned off before tryUpdateLastUpdateTime runs, so the last-update line is
        // hidden while loading.
        mShouldShowLastUpdate = false;
        hideRotateView();
        mProgressBar.setVisibility(View.VISIBLE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(R.string.cube_ptr_refreshing);
        tryUpdateLastUpdateTime();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        hideRotateView();
        mProgressBar.setVisibility(View.INVISIBLE);
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getResources().getString(R.string.cube_ptr_refresh_complete));
        // The time is saved only when a key exists. commit writes synchronously, and the cache is
        // updated too, so the next display skips the preferences read.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE);
        if (!TextUtils.isEmpty(mLastUpdateTimeKey)) {
            mLastUpdateTime = new Date().getTime();
            sharedPreferences.edit().putLong(mLastUpdateTimeKey, mLastUpdateTime).commit();
        }
    }

    private void tryUpdateLastUpdateTime() {
        // The line is hidden when there is no key, during a refresh, or when no time has been
        // recorded yet.
        if (TextUtils.isEmpty(mLastUpdateTimeKey) || !mShouldShowLastUpdate) {
            mLastUpdateTextView.setVisibility(View.GONE);
        } else {
            String time = getLastUpdateTime();
            if (!TextUtils.isEmpty(time)) {
                mLastUpdateTextView.setVisibility(VISIBLE);
                mLastUpdateTextView.setText(time);
            } else {
                mLastUpdateTextView.setVisibility(View.GONE);
            }
        }
    }

    private String getLastUpdateTime() {
        // Preferences are read only while the cache is -1. Once a stored or fresh time is cached,
        // later calls skip the read.
        if (mLastUpdateTime == -1 && !TextUtils.isEmpty(mLastUpdateTimeKey)) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences(KEY_SharedPreferences, Context.MODE_PRIVATE);
            mLastUpdateTime = sharedPreferences.getLong(mLastUpdateTimeKey, -1);
        }
        // A value still at -1 means no refresh has completed under this key, so the empty string
        // hides the line.
        if (mLastUpdateTime == -1) {
            return "";
        }
        Date then = new Date(mLastUpdateTime);
        Date now = new Date();
        // The same day means the same date, "yyyy-MM-dd", not only the same day-of-month.
        boolean sameDay = sDataFormat.format(then).substring(0, 10).equals(sDataFormat.format(now).substring(0, 10));
        // Times in the same day, hour and minute show the just-now suffix. Under 15 minutes in the
        // same hour show the minute count, so 10:03 seen at 10:10 gives 7.
        if (sameDay && now.getHours() == then.getHours() && now.getMinutes() - then.getMinutes() == 0) {
            return getResources().getString(R.string.last_update) + "刚刚";
        }
        // Example: a refresh at 10:03 seen at 10:20 on the same day falls to the next branch and
        // shows 10:03. A refresh on an earlier date shows the full yyyy-MM-dd HH:mm:ss text.
        if (sameDay && now.getHours() == then.getHours() && now.getMinutes() - then.getMinutes() < 15) {
            return getResources().getString(R.string.last_update) + (now.getMinutes() - then.getMinutes()) + "分钟前";
        } else if (sameDay) {
            // Characters 11 to 16 of "yyyy-MM-dd HH:mm:ss" are the HH:mm part, which is shown for
            // the same day.
            return getResources().getString(R.string.last_update) + sDataFormat.format(then).substring(11, 16);
        } else {
            return getResources().getString(R.string.last_update) + sDataFormat.format(then);
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        // Acts only on the event where the position crosses the refresh offset, found by comparing
        // the current and last positions. It also requires the finger to be down in the prepare
        // state.
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Moving from at or above the offset to below it reverts the title to the pull hint and
        // rotates the arrow back.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromBottomUnderTouch(frame);
                if (mRotateView != null) {
                    mRotateView.clearAnimation();
                    mRotateView.startAnimation(mReverseFlipAnimation);
                }
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            // Moving from at or below the offset to above it flips the arrow. For example, with an
            // offset of 100, a last position of 98 and a current position of 104, the flip runs.
            if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
                crossRotateLineFromTopUnderTouch(frame);
                if (mRotateView != null) {
                    mRotateView.clearAnimation();
                    mRotateView.startAnimation(mFlipAnimation);
                }
            }
        }
    }

    private void crossRotateLineFromTopUnderTouch(PtrFrameLayout frame) {
        // When the frame is in pull-to-refresh mode, the title is left unchanged instead of
        // showing the release hint.
        if (!frame.isPullToRefresh()) {
            mTitleTextView.setVisibility(View.VISIBLE);
            mTitleTextView.setText(R.string.cube_ptr_release_to_refresh);
        }
    }

    private void crossRotateLineFromBottomUnderTouch(PtrFrameLayout frame) {
        mTitleTextView.setVisibility(View.VISIBLE);
        mTitleTextView.setText(getResources().getString(R.string.cube_ptr_pull_down_to_refresh));
    }
}
