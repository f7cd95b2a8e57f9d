/*
 * Wraps the inflated header layout in an outer bottom-gravity row whose container height is the
 * pulled distance. XListView sets that height through setVisibleHeight and compares it with
 * getContentHeight to decide when a refresh arms. setState moves between three states, turning the
 * arrow with one of two reusable rotation animations and changing the hint text. Refresh time and
 * content visibility are set separately.
 */
package com.ralroren.ralroren.view.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-to-refresh row of XListView. Its visible height grows with the pull; the content keeps its
 * own height and sits at the bottom, so only the part pulled into view shows.
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private View mContent;
	private ImageView mArrowImageView;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;

	private Animation mRotateUpAnim;
	private Animation mRotateDownAnim;

	public XListViewHeader(Context context) {
		super(context);
		setGravity(Gravity.BOTTOM);
		// The inflated layout starts with height 0: nothing shows until the list is pulled.
		mContainer = (LinearLayout) View.inflate(context, R.layout.xlistview_header, null);
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

		mContent = mContainer.findViewById(R.id.xlistview_header_content);
		mArrowImageView = (ImageView) mContainer.findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_hint_textview);
		mTimeTextView = (TextView) mContainer.findViewById(R.id.xlistview_header_time);

		mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateUpAnim.setDuration(180);
		// fillAfter keeps the arrow turned after the 180 ms rotation, until the down animation or
		// clearAnimation resets it.
		mRotateUpAnim.setFillAfter(true);
		mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateDownAnim.setDuration(180);
		mRotateDownAnim.setFillAfter(true);
	}

	public void setState(int state) {
		// XListView calls this on every move event, so without this guard the READY case would
		// restart the arrow's rotation each time.
		if (state == mState) {
			return;
		}
		switch (state) {
		case STATE_NORMAL:
			mArrowImageView.setVisibility(View.VISIBLE);
			// Only a step back from READY animates the arrow down; coming from REFRESHING, where
			// the arrow was hidden, it is just reset.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(mRotateDownAnim);
			} else {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.xlistview_header_hint_normal);
			break;
		case STATE_READY:
			mArrowImageView.setVisibility(View.VISIBLE);
			mArrowImageView.clearAnimation();
			mArrowImageView.startAnimation(mRotateUpAnim);
			mHintTextView.setText(R.string.xlistview_header_hint_ready);
			break;
		case STATE_REFRESHING:
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mHintTextView.setText(R.string.xlistview_header_hint_loading);
			break;
		}
		// Stored last, so the cases above can still read the previous state.
		mState = state;
	}

	public int getState() {
		return mState;
	}

	/**
	 * Shows the time of the refresh that just ended.
	 */
	public void setRefreshTime(Date time) {
		// Month-day and 24-hour time in the default locale, with a new formatter on each call.
		mTimeTextView.setText(new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(time));
	}

	public void setVisibleHeight(int height) {
		// Clamped at 0, because XListView adds raw, possibly negative, pull deltas to the current
		// height.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the layout param rather than the measured height, so the value is current before
		// the next layout pass.
		return mContainer.getLayoutParams().height;
	}

	/**
	 * Height of the content, the pull distance that arms a refresh.
	 */
	public int getContentHeight() {
		int height = mContent.getHeight();
		// Before its first layout the content reports 0, so it is measured unconstrained instead;
		// a 0 here would arm a refresh on any positive pull.
		if (height == 0) {
			mContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			height = mContent.getMeasuredHeight();
		}
		return height;
	}

	/**
	 * Hides the content when pull-to-refresh is off.
	 */
	public void setContentVisible(boolean visible) {
		// INVISIBLE rather than GONE keeps the content's height, so the pull threshold stays the
		// same while refresh is off.
		mContent.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}
}
