/*
 * A LinearLayout padded on each side by one eighth of the screen width that draws a triangle
 * bitmap on its bottom edge, under one of three equal tab slots. The constructor decodes the
 * triangle and works out the slot width from the display width. A pre-draw listener reads the
 * parent's height before each frame, and that height sets the triangle's vertical position.
 * drawTriangle stores the tab index and a fractional scroll offset, and onDraw places the triangle
 * from those values; the parent must be a FrameLayout.
 */
package com.ralroren.babamaidoctor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.ScreenUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 自定义布局，在底部绘制随页签位置移动的三角指示图
 */
public class ScrolledLinearLayout extends LinearLayout {
	private ViewTreeObserver vto;
	private int height, bgTop, bgWidth, bgHeight, triangleWidth, triangleHeight, perWidth, width, currentIndex;
	private double percent;
	/**
	 * Used both as the side padding and as the x offset of the first slot.
	 */
	private int shiftWidth = ScreenUtils.getScreenWidth() / 8;
	private Paint paint;
	private Bitmap triangle;

	public ScrolledLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPadding(shiftWidth, 0, shiftWidth, 0);
		ScreenUtils.getScreenWidth();

		paint = new Paint();
		vto = this.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// 获取高度
				FrameLayout parent = (FrameLayout) getParent();
				// Read before each draw, so the triangle follows the parent's current height; the
				// cast requires a FrameLayout parent.
				height = parent.getMeasuredHeight();

				LinearLayout askInquiryLayout = (LinearLayout) findViewById(R.id.ask_inquiry);
				TextView addNoText = (TextView) findViewById(R.id.add_no_txt);

				// 要移动的背景距离顶部的距离
				bgTop = addNoText.getTop() + askInquiryLayout.getTop();

				return true;
			}
		});

		InputStream is = getContext().getResources().openRawResource(R.drawable.triangle);
		BitmapDrawable bmpDraw;
		try {
			bmpDraw = new BitmapDrawable(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		triangle = bmpDraw.getBitmap();

		triangleWidth = triangle.getWidth();
		triangleHeight = triangle.getHeight();

		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~bgWidth" + bgWidth);
		System.out.println("~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~bgHeight" + bgHeight);

		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		// Display width minus both paddings, split into three slots; for example, on a 1080 px
		// screen shiftWidth is 135, width is 810 and perWidth is 270.
		width = wm.getDefaultDisplay().getWidth();

		width -= shiftWidth * 2;
		perWidth = width / 3;
		setWillNotDraw(false); // 否则 onDraw 不会被调用
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// x is the centre of slot currentIndex, plus percent of a slot, plus the padding; for
		// example, with perWidth 270, triangleWidth 30, index 1 and percent 0.5: 135 − 15 + 270 +
		// 135 + 135 = 660. The triangle's bottom sits on the parent's bottom edge.
		canvas.drawBitmap(triangle, (float) (perWidth / 2 - triangleWidth / 2 + perWidth * currentIndex + perWidth
				* percent + shiftWidth), height - triangleHeight, paint);
	}

	/**
	 * percent moves the triangle by that fraction of one slot width past currentIndex.
	 */
	public void drawTriangle(double percent, int currentIndex) {
		this.percent = percent;
		this.currentIndex = currentIndex;
		invalidate();
	}
}
