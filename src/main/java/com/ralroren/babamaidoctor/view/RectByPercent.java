/*
 * Draws a horizontal progress bar: a light grey rectangle fills the view, and a blue rectangle
 * covers the left share given by percent, which starts at 0.34.
 */
package com.ralroren.babamaidoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class RectByPercent extends View{
	
	private double percent = 0.34;
	private Rect rect1, rect2;
	private Paint p1 = new Paint();
	private Paint p2 = new Paint();

	public RectByPercent(Context context, AttributeSet attrs) {
		super(context, attrs);
		p1.setColor(Color.rgb(238, 238, 238));
		p2.setColor(Color.rgb(70, 185, 227));
		
		
		rect1 = new Rect();
		rect2 = new Rect();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		rect1.set(0, 0, w, h);
		// The width is truncated to whole pixels: a 300 px wide view at 0.34 gets a 102 px blue
		// part.
		rect2.set(0, 0, (int) (w * percent), h);
		
		// The grey rectangle is drawn first so the blue part lies on top of it.
		canvas.drawRect(rect1, p1);
		canvas.drawRect(rect2, p2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public double getPercent() {
		return percent;
	}

	/**
	 * Clamps to 0..1 and redraws; NaN matches no branch, so the old value stays but invalidate
	 * still runs.
	 */
	public void setPercent(double percent) {
		if (percent <= 1 && percent >= 0) {
			this.percent = percent;
		} else if (percent > 1) {
			this.percent = 1;
		} else if (percent < 0) {
			this.percent = 0;
		}
		invalidate();
	}
	

}
