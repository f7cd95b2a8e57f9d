/*
 * Holds the footer's hint and spinner row and gives XListView two controls. setState swaps between
 * hint text and spinner. The content's bottom margin raises the row as the list is pulled up.
 * Height and margin both live in the content view's layout params, so show and hide only change
 * those params.
 */
package com.ralroren.ralroren.view.xlistview;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.R;

/**
 * Load-more row of XListView. Pulling up past the last row grows its bottom margin; hide() folds
 * it to zero height while the row itself stays in the list.
 */
public class XListViewFooter extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_END = 3;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;
	private int mState = STATE_NORMAL;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.xlistview_footer, null);
		addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = layout.findViewById(R.id.xlistview_footer_content);
		mProgressBar = layout.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) layout.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		mState = state;
		// Loading shows the spinner alone; INVISIBLE rather than GONE keeps both views' space, so
		// the row keeps its height.
		if (state == STATE_LOADING) {
			mProgressBar.setVisibility(View.VISIBLE);
			mHintView.setVisibility(View.INVISIBLE);
			return;
		}
		mProgressBar.setVisibility(View.INVISIBLE);
		mHintView.setVisibility(View.VISIBLE);
		if (state == STATE_READY) {
			mHintView.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_END) {
			mHintView.setText(R.string.xlistview_footer_hint_end);
		} else {
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public int getState() {
		return mState;
	}

	public void setBottomMargin(int height) {
		// Clamped at 0, because XListView passes the current margin plus a raw pull delta that can
		// be negative.
		if (height < 0) {
			height = 0;
		}
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		return ((LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	public void hide() {
		// Zero height and margin fold the row away, and resetting the margin means a later show
		// starts unpulled.
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		lp.height = 0;
		lp.bottomMargin = 0;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.GONE);
	}

	public void show() {
		LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
		// Restores the wrapped height but leaves the margin as it is, which is 0 after hide.
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
		mContentView.setVisibility(View.VISIBLE);
	}
}
