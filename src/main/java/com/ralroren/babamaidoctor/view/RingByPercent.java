/*
 * Draws a round progress badge: a background disc, then a wedge swept clockwise from the 3 o'clock
 * position by percent, then an inner disc on top that covers the wedge's centre so only a ring
 * shows, then text centred over it. Colours, sizes and the first text come from the RingPercent
 * styleable, and setPercent clamps the value, rewrites the text as a whole percentage and redraws.
 * The view always measures itself as a square whose side is 2 × (innerRadius + ringWidth).
 */
package com.ralroren.babamaidoctor.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralroren.babamaidoctor.R;

/**
 * 环状气泡控件支持百分比展示
 *
 */
public class RingByPercent extends View {
	
	private RectF arcRect;
	private Paint ringPaint, innerPaint, bgPaint, textPaint;
	
	private int ringColor, innerColor, ringWidth, innerRadius, bgColor, textSize, textColor;
	private String text;
	private double percent;
	
	public RingByPercent(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by index into the RingPercent styleable, so these indexes must
		// follow the order of the attributes declared there.
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RingPercent);
		ringColor = typedArray.getColor(3, 0);
        innerColor = typedArray.getColor(4, 0xffffff);
        ringWidth = typedArray.getDimensionPixelSize(2, 5);
        innerRadius = typedArray.getDimensionPixelSize(5, 100);
        bgColor = typedArray.getColor(6, 0xffffff);
        textSize = typedArray.getDimensionPixelSize(1, 32);
        textColor = typedArray.getColor(7, 0);
        text = typedArray.getString(0);
        typedArray.recycle();
        
        // Rebuilding each colour with Color.rgb drops its alpha, so every colour is drawn opaque;
        // a default of 0 becomes opaque black and 0xffffff becomes opaque white.
        ringColor = Color.rgb(Color.red(ringColor), Color.green(ringColor), Color.blue(ringColor));
        innerColor = Color.rgb(Color.red(innerColor), Color.green(innerColor), Color.blue(innerColor));
        bgColor = Color.rgb(Color.red(bgColor), Color.green(bgColor), Color.blue(bgColor));
        textColor = Color.rgb(Color.red(textColor), Color.green(textColor), Color.blue(textColor));
        
        arcRect = new RectF();
        
        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        innerPaint = new Paint();
        innerPaint.setAntiAlias(true);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		ringPaint.setColor(ringColor);
		// Both centre coordinates come from the measured width, which works because onMeasure
		// always makes the view square.
		int centre = getMeasuredWidth();
		int r = getMeasuredWidth();
		
		bgPaint.setColor(bgColor);
		canvas.drawCircle(centre / 2, r / 2, innerRadius + ringWidth, bgPaint);
		
		/* 绘制活动弧形 */
		arcRect.set(centre / 2 - (ringWidth + innerRadius), r / 2 - (ringWidth + innerRadius), 
						centre / 2 + ringWidth + innerRadius, r / 2 + ringWidth + innerRadius);
		// useCenter true draws a filled pie slice; for example, percent 0.25 sweeps 90 degrees.
		// The inner circle drawn next hides its middle.
		canvas.drawArc(arcRect, 0, (float) (360 * percent), true, ringPaint);
		
		innerPaint.setColor(innerColor);
		canvas.drawCircle(centre / 2 , r / 2, innerRadius, innerPaint);
		
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		float textLength = textPaint.measureText(text);
		// Adding a quarter of the text size to the baseline moves the glyphs down so they sit
		// roughly centred on the vertical middle.
		canvas.drawText(text, centre / 2 - textLength / 2, r / 2 + textSize / 4, textPaint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size computed by super is replaced with a fixed square that ignores the parent's
		// specs; for example, innerRadius 100 and ringWidth 5 give 210 × 210 px.
		setMeasuredDimension((innerRadius + ringWidth) * 2, (innerRadius + ringWidth) * 2);
	}

	public double getPercent() {
		return percent;
	}

	public void setPercent(double percent) {
		// Out-of-range values are clamped to 0..1. NaN fails all three tests and leaves the old
		// value in place.
		if (percent <= 1 && percent >= 0) {
			this.percent = percent;
		} else if (percent > 1) {
			this.percent = 1;
		} else if (percent < 0) {
			this.percent = 0;
		}
		// The fractional part is cut off, not rounded; for example, 0.456 gives "45.6", then
		// "45%".
		text = ((this.percent * 100) + "").split("\\.")[0] + "%";
		invalidate();
	}
	
}
