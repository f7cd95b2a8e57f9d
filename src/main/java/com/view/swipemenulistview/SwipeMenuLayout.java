package com.view.swipemenulistview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One row of SwipeMenuXListView: the adapter's view with the menu buttons beside it, outside the
 * row until a swipe slides both over. Offset 0 is closed, the menu width is open.
 */
class SwipeMenuLayout extends FrameLayout
{

	private static final int ANIM_DURATION = 200;

	private View mContentView;
	private LinearLayout mMenuView;
	private SwipeMenu mMenu;
	private int mDirection = SwipeMenuXListView.DIRECTION_LEFT;
	private int mOffset;
	private int mPosition;
	private boolean mSwipeEnable = true;
	private ValueAnimator mAnimator;

	SwipeMenuLayout(Context context, View contentView, SwipeMenu menu, final SwipeMenuXListView listView)
	{
		super(context);
		mMenu = menu;
		mMenuView = new LinearLayout(context);
		mMenuView.setOrientation(LinearLayout.HORIZONTAL);
		List<SwipeMenuItem> items = menu.getMenuItems();
		for (int i = 0; i < items.size(); i++)
		{
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(item.getContext());
			button.setGravity(Gravity.CENTER);
			button.setText(item.getTitle());
			if (item.getTitleSize() > 0)
			{
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			button.setTextColor(item.getTitleColor());
			button.setBackgroundDrawable(item.getBackground());
			final int index = i;
			button.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// A false answer closes the menu, true leaves it open.
					SwipeMenuXListView.OnMenuItemClickListener listener = listView.getOnMenuItemClickListener();
					boolean keepOpen = listener != null && listener.onMenuItemClick(mPosition, mMenu, index);
					if (!keepOpen)
					{
						smoothClose();
						listView.onMenuClosed(SwipeMenuLayout.this);
					}
				}
			});
			mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
					LinearLayout.LayoutParams.MATCH_PARENT));
		}
		addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		setContentView(contentView);
	}

	View getContentView()
	{
		return mContentView;
	}

	void setContentView(View contentView)
	{
		if (mContentView == contentView)
		{
			return;
		}
		if (mContentView != null)
		{
			removeView(mContentView);
		}
		mContentView = contentView;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (contentView.getLayoutParams() != null && contentView.getLayoutParams().height > 0)
		{
			lp.height = contentView.getLayoutParams().height;
		}
		addView(contentView, lp);
	}

	void setPosition(int position)
	{
		mPosition = position;
	}

	int getPosition()
	{
		return mPosition;
	}

	void setSwipeEnable(boolean swipeEnable)
	{
		mSwipeEnable = swipeEnable;
	}

	boolean isSwipeEnable()
	{
		return mSwipeEnable && mMenu.getMenuItems().size() > 0;
	}

	/**
	 * 1: the menu sits at the right and opens with a swipe to the left; -1: the other way round.
	 */
	void setDirection(int direction)
	{
		mDirection = direction;
		LayoutParams lp = (LayoutParams) mMenuView.getLayoutParams();
		lp.gravity = (direction == SwipeMenuXListView.DIRECTION_LEFT ? Gravity.RIGHT : Gravity.LEFT);
		mMenuView.setLayoutParams(lp);
		setOffset(mOffset);
	}

	int getMenuWidth()
	{
		int width = 0;
		for (SwipeMenuItem item : mMenu.getMenuItems())
		{
			width += item.getWidth();
		}
		return width;
	}

	int getOffset()
	{
		return mOffset;
	}

	boolean isOpen()
	{
		return mOffset > 0;
	}

	void setOffset(int offset)
	{
		int menuWidth = getMenuWidth();
		mOffset = Math.max(0, Math.min(offset, menuWidth));
		mContentView.setTranslationX(-mDirection * mOffset);
		mMenuView.setTranslationX(mDirection * (menuWidth - mOffset));
		mMenuView.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
	}

	/**
	 * Moves by a horizontal finger distance measured from where the swipe started at startOffset.
	 */
	void swipe(int startOffset, float dx)
	{
		cancelAnimation();
		setOffset(startOffset - (int) (mDirection * dx));
	}

	/**
	 * After a swipe: opens when more than half of the menu shows, else closes.
	 */
	void settle()
	{
		if (mOffset > getMenuWidth() / 2)
		{
			smoothOpen();
		}
		else
		{
			smoothClose();
		}
	}

	void smoothOpen()
	{
		animateTo(getMenuWidth());
	}

	void smoothClose()
	{
		animateTo(0);
	}

	void closeNow()
	{
		cancelAnimation();
		setOffset(0);
	}

	private void animateTo(int target)
	{
		cancelAnimation();
		if (mOffset == target)
		{
			return;
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(ANIM_DURATION);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void cancelAnimation()
	{
		if (mAnimator != null)
		{
			mAnimator.cancel();
			mAnimator = null;
		}
	}

	/**
	 * Whether a point in this row's coordinates falls on the shown part of the menu.
	 */
	boolean isOnMenu(float x)
	{
		if (!isOpen())
		{
			return false;
		}
		if (mDirection == SwipeMenuXListView.DIRECTION_LEFT)
		{
			return x >= getWidth() - mOffset;
		}
		return x <= mOffset;
	}
}
