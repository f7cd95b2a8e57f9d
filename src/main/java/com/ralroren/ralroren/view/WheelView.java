package com.ralroren.ralroren.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.adapter.ArrayWheelAdapter;
import com.ralroren.ralroren.util.Utils;

/**
 * Vertical picker: shows an odd number of rows and the one in the middle is the current item.
 * Scrolling stops on whole rows; blank rows above the first and below the last item let either
 * end reach the middle.
 */
public class WheelView extends ScrollView {

	private static final int ITEM_HEIGHT_DP = 40;
	private static final int DEFAULT_VISIBLE_ITEMS = 5;
	/** Delay between the checks that tell a fling has come to rest. */
	private static final int SETTLE_CHECK_DELAY = 50;
	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFFAAAAAA;

	private LinearLayout mItemsLayout;
	private ArrayWheelAdapter<?> mAdapter;
	private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
	private int mItemHeight;
	private Drawable mCenterDrawable;
	private int mLastScrollY;

	private Runnable mSettleCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() == mLastScrollY) {
				smoothScrollTo(0, getCurrentItem() * mItemHeight);
			} else {
				mLastScrollY = getScrollY();
				postDelayed(this, SETTLE_CHECK_DELAY);
			}
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		mItemHeight = Utils.dip2px(context, ITEM_HEIGHT_DP);
		mCenterDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		mItemsLayout = new LinearLayout(context);
		mItemsLayout.setOrientation(LinearLayout.VERTICAL);
		addView(mItemsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		buildItems();
		scrollTo(0, 0);
	}

	/**
	 * Rows shown at once; an even count is shown as the next odd one so a row sits in the middle.
	 */
	public void setVisibleItems(int count) {
		mVisibleItems = count % 2 == 0 ? count + 1 : count;
		int current = getCurrentItem();
		buildItems();
		requestLayout();
		scrollTo(0, current * mItemHeight);
	}

	/**
	 * Index of the item in the middle row (the nearest one while still moving).
	 */
	public int getCurrentItem() {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return 0;
		}
		int index = Math.round((float) getScrollY() / mItemHeight);
		return Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
	}

	private void buildItems() {
		mItemsLayout.removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int blankRows = mVisibleItems / 2;
		for (int i = 0; i < blankRows; i++) {
			mItemsLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
		}
		for (int i = 0; i < mAdapter.getItemsCount(); i++) {
			mItemsLayout.addView(mAdapter.getItem(i), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
		}
		for (int i = 0; i < blankRows; i++) {
			mItemsLayout.addView(new View(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
		}
		updateItemColors();
	}

	private void updateItemColors() {
		if (mAdapter == null) {
			return;
		}
		int current = getCurrentItem();
		int blankRows = mVisibleItems / 2;
		for (int i = 0; i < mAdapter.getItemsCount(); i++) {
			View child = mItemsLayout.getChildAt(blankRows + i);
			if (child instanceof TextView) {
				((TextView) child).setTextColor(i == current ? COLOR_CURRENT : COLOR_OTHER);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mVisibleItems, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateItemColors();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// A fling may still be running: snap once the scroll position stops changing.
			mLastScrollY = getScrollY();
			removeCallbacks(mSettleCheck);
			postDelayed(mSettleCheck, SETTLE_CHECK_DELAY);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Frames the middle row; the canvas is already moved by the scroll.
		if (mCenterDrawable != null) {
			int top = getScrollY() + (mVisibleItems / 2) * mItemHeight;
			mCenterDrawable.setBounds(0, top, getWidth(), top + mItemHeight);
			mCenterDrawable.draw(canvas);
		}
	}
}
