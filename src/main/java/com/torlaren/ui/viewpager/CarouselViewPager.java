/*
 * Combines a ViewPager with a row of dot indicators and an optional timed auto-advance. The
 * constructor inflates the layout and reads indicator styling from XML attributes. It also
 * attaches an internal page listener that highlights the dot for the selected page, taken modulo
 * the adapter size. setAdapter must come before notifyIndicator, a dot tap or a page callback,
 * because these read the adapter. setAdapter installs the adapter and rebuilds one dot per page.
 * startCarousel schedules a Timer whose ticks hop to the UI thread and advance one page.
 * dispatchTouchEvent claims mostly horizontal drags so a scrolling parent does not take them.
 */
package com.torlaren.ui.viewpager;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torlaren.ui.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 *	带圆点指示器、支持自动轮播的ViewPager
 */
public class CarouselViewPager extends RelativeLayout{
	/** vp */
	private ViewPager mVp;
	/** 底部指示器 */
	private LinearLayout mLlIndicatror;
	/** 默认指示器图片 */
	private int mNormalIndctBkg;
	/** 选中指示器图片 */
	private int mSelectedIndctBkg;
	/** 指示器margin */
	private float mLlIndctMarginTop, mLlIndctMarginLeft;
	/** 指示器width */
	private int mIndctWidth;
	/** 指示器height */
	private int mIndctHeight;
	/** attr */
	private TypedArray mTypedArray;
	/** 更新指示器选中状态的OnPageChangeListener */
	private ViewPager.OnPageChangeListener mPageChangeListener;
	/** adapter */
	private PagerAdapter mAdapter;
	
	/** 定时器 */
	private Timer mTimer;
	
	public CarouselViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.viewpager_point_indicator, this, true);
		mVp = (ViewPager) findViewById(R.id.vp_content);
		mLlIndicatror = (LinearLayout) findViewById(R.id.ll_indicaror);
		

		// setIndicator must run between obtaining and recycling the attributes because it reads
		// mTypedArray; after the recycle the field is no longer usable.
		mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.viewpager_point);
		setIndicator();
		mTypedArray.recycle();
		
		initPageChangeListener();
	}

	private void setIndicator() {
		// When the attributes are absent, these fall back to the library's point drawables, and
		// the size falls back to the vp_indicator_point_size dimension.
		mNormalIndctBkg = mTypedArray.getResourceId(R.styleable.viewpager_point_indicator_normal_bkg, R.drawable.point_nor);
		mSelectedIndctBkg = mTypedArray.getResourceId(R.styleable.viewpager_point_indicator_selected_bkg, R.drawable.point_selected);
		
		mLlIndctMarginTop = mTypedArray.getDimensionPixelSize(R.styleable.viewpager_point_indicator_margin_top, 0);
		mLlIndctMarginLeft = mTypedArray.getDimensionPixelSize(R.styleable.viewpager_point_indicator_margin_left, 0);
		mIndctWidth = mTypedArray.getDimensionPixelOffset(R.styleable.viewpager_point_indicator_width, getContext().getResources().getDimensionPixelSize(R.dimen.vp_indicator_point_size));
		mIndctHeight = mTypedArray.getDimensionPixelOffset(R.styleable.viewpager_point_indicator_height, getContext().getResources().getDimensionPixelSize(R.dimen.vp_indicator_point_size));
		
		System.out.println("fdasf" + mLlIndctMarginTop);
		System.out.println("fdasf" + mLlIndctMarginLeft);
		
		// Applies the attribute margins to the indicator's existing layout params.
		// setIndicatorLayoutParams or setIndicatorBottomRight replaces these params later.
		LayoutParams ll = (LayoutParams) mLlIndicatror.getLayoutParams();
		ll.leftMargin = (int) mLlIndctMarginLeft;
		ll.topMargin = (int) mLlIndctMarginTop;
		mLlIndicatror.setLayoutParams(ll);
	}

	private void initPageChangeListener() {
		
		mPageChangeListener = new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int pgkSelectPos) {
				try {
					for (int j = 0; j < mLlIndicatror.getChildCount(); j++) {
						ImageView imgIndicator = (ImageView) mLlIndicatror.getChildAt(j);
						// Maps a page position onto a dot index. For example, with 3 pages
						// position 7 selects dot 1. The catch swallows any failure and leaves the
						// dots as they were.
						int pgkSelectShowPos = pgkSelectPos % mAdapter.getCount();
						if (pgkSelectShowPos == j) {
							imgIndicator.setBackgroundResource(mSelectedIndctBkg);
						} else {
							imgIndicator.setBackgroundResource(mNormalIndctBkg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		};
		// Installs the internal listener first. setOnPageChangeListener later replaces it with a
		// wrapper that still calls it.
		mVp.setOnPageChangeListener(mPageChangeListener);
	}
	
	public void setOnPageChangeListener(final ViewPager.OnPageChangeListener listener){
		// Replaces whatever listener the ViewPager had, so only the latest external listener is
		// kept. The external one runs before the internal dot update, and it must not be null
		// because each callback calls it without a check.
		mVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
			
			@Override
			public void onPageSelected(int position) {
				listener.onPageSelected(position);
				mPageChangeListener.onPageSelected(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
				mPageChangeListener.onPageScrollStateChanged(state);
			}
		});
	}

	public void setAdapter(PagerAdapter adapter){
		mAdapter = adapter;
		mVp.setAdapter(mAdapter);
		// Keeps all other pages alive offscreen once they are created; for example, 5 pages give a
		// limit of 4.
		mVp.setOffscreenPageLimit(mAdapter.getCount() - 1);
		
		notifyIndicator();
	}

	public void notifyIndicator() {
		// Rebuilds the dots from scratch, so call it again after the adapter's page count changes.
		mLlIndicatror.removeAllViewsInLayout();
		for (int j = 0; j < mAdapter.getCount(); j++) {
			ImageView imgIndicator = new ImageView(getContext());
			imgIndicator.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
			LinearLayout.LayoutParams point = new LinearLayout.LayoutParams(mIndctWidth, mIndctHeight);
			// Each dot gets only a left margin, so the row begins with a gap before the first dot.
			point.setMargins(getContext().getResources().getDimensionPixelSize(R.dimen.vp_indicator_point_marginleft), 0, 0, 0);
			
			imgIndicator.setLayoutParams(point);
			imgIndicator.setBackgroundResource(mNormalIndctBkg);
			mLlIndicatror.addView(imgIndicator);

			final int position = j;
			imgIndicator.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Jumps within the current cycle of pages. With 3 pages and current item 7,
					// the dot index is 1 and the cycle is 2, so tapping dot 0 goes to item 6;
					// tapping the dot already selected does nothing.
					int currentPger = mVp.getCurrentItem() % mAdapter.getCount();
					if (currentPger != position){
						int currentGroup = mVp.getCurrentItem()/mAdapter.getCount();
						setCurrentItem(currentGroup * mAdapter.getCount() + position);
					}
				}
			});
		}
		// 初始化处理:选中当前页对应的点
		for (int j = 0; j < mLlIndicatror.getChildCount(); j++) {
			ImageView imgIndicator = (ImageView) mLlIndicatror
					.getChildAt(j);
			// Needed once after the rebuild because no page-selected event fires for the page
			// already showing.
			int pgkSelectShowPos = mVp.getCurrentItem() % mAdapter.getCount();
			if (j == pgkSelectShowPos) {
				imgIndicator.setBackgroundResource(mSelectedIndctBkg);
			} else {
				imgIndicator.setBackgroundResource(mNormalIndctBkg);
			}
		}
	}
	
	/**
	 * 平滑切换到指定页
	 */
	public synchronized void setCurrentItem(int item) {
		// Always animates the change; both dot taps and carousel ticks go through here.
		mVp.setCurrentItem(item, true);
	}
	
	/**
	 * 设置指示器的位置
	 */
	public void setIndicatorLayoutParams(LayoutParams params){
		mLlIndicatror.setLayoutParams(params);
	}

	/**
	 * 设置指示器的位置为右下角
	 */
	public void setIndicatorBottomRight(){
		LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// These margins are raw pixels, not scaled by density, and the new params drop any margins
		// read from the XML attributes.
		params.rightMargin = 40;
		params.bottomMargin = 20;
		setIndicatorLayoutParams(params);
	}
	
	/** 实际是5000 */
	private final long DEFSPAN = 5000;
	/**
	 * True while the current gesture has been claimed as a horizontal swipe.
	 */
	private boolean viewpagersroll = false;
	/**
	 * The smallest ratio of horizontal to vertical travel at which a drag counts as a page swipe.
	 */
	private final double STARTMOVE = 1.2;
	private float xDown;
	private float xMove;
	private float yDown;
	private float yMove;

	/**
	 * 支持轮播
	 * @param span 轮播间隔
	 */
	public void startCarousel(long span){
		// Cancelling the old timer keeps only one schedule running when this is called again.
		if (mTimer != null){
			mTimer.cancel();
		}
		mTimer = new Timer();
		// The first tick comes after one span and then one comes every span milliseconds, on the
		// Timer's background thread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The cast requires the view to be created with an Activity context. Once that
				// activity is finishing, the timer is stopped instead of posting more work.
				Activity activity = (Activity) getContext();//不够智能
				if (activity.isFinishing()){
					stopCarousel();
				} else{
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {					
							// After the last page the carousel wraps back to the first. With no pages
							// yet (no adapter, or an empty one) a tick changes nothing.
							int count = mAdapter == null ? 0 : mAdapter.getCount();
							if (count > 0) {
								setCurrentItem((mVp.getCurrentItem() + 1) % count);
							}
						}
					});
					
				}
			}
		}, span, span);
	}

	public void startCarousel() {
		startCarousel(DEFSPAN);
	}

	public void stopCarousel() {
		if (mTimer != null){
			// Nulling the field lets startCarousel create a new Timer, since a cancelled Timer
			// cannot accept new tasks.
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			// The down point is the origin that both movement deltas are measured from.
			xDown = ev.getRawX();
			yDown = ev.getRawY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {

			xMove = ev.getRawX();
			yMove = ev.getRawY();

			if (viewpagersroll) {
				// Once the gesture is claimed, every later move asks the parent not to intercept,
				// for the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);// 禁止父控件拦截事件
				return super.dispatchTouchEvent(ev);
			}

			double dx = Math.abs(xMove - xDown);
			double dy = Math.abs(yMove - yDown);
			// For example, dx 30 and dy 20 give 1.5, which claims the swipe. A zero dy with any
			// nonzero dx gives infinity and also claims it, while no movement at all gives NaN and
			// does not.
			if (dx * 1.0 / dy > STARTMOVE) {
				viewpagersroll = true;

			} else {
				// Returning false keeps mostly vertical moves from reaching the ViewPager, so it
				// does not scroll until the ratio passes.
				return false;
			}

		}else if(ev.getAction() == MotionEvent.ACTION_UP){
			// Clears the claim so the next gesture is judged afresh.
			viewpagersroll = false;
		}

		return super.dispatchTouchEvent(ev);
	}
}
