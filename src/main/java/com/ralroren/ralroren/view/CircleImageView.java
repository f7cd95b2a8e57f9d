package com.ralroren.ralroren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.ralroren.ralroren.R;

/**
 * ImageView that shows its picture centre-cropped to a circle with a border_width ring in
 * border_color (black when not set) around it; no ring when the width is 0.
 */
public class CircleImageView extends RoundImageView {

	private static final int DEFAULT_BORDER_COLOR = 0xFF000000;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		setBorders(a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0), 0,
				a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR));
		a.recycle();
	}
}
