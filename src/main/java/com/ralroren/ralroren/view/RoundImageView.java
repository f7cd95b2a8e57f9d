/*
 * Replaces the ImageView's own drawing, since onDraw never calls super: it turns the drawable into
 * a bitmap and paints the enabled rings from the view's edge inward. It then fills the circle that
 * is left with the bitmap through a scaled, centred shader. The border fields come from XML
 * attributes or from setBorders, which subclasses call. One stroke paint and one shader matrix are
 * reused on every draw, and non-bitmap drawables are rendered once into a cached bitmap.
 */
package com.ralroren.ralroren.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralroren.ralroren.R;

/**
 * ImageView that shows its picture cropped to a circle, optionally inside two rings: an outer
 * ring in border_outside_color and an inner one in border_inside_color, each border_thickness
 * wide. A ring whose colour is not set is left out.
 */
public class RoundImageView extends ImageView {

	/**
	 * Pixel width of each ring; 0 draws no ring and gives the picture the whole radius.
	 */
	private int mBorderThickness;
	private int mBorderInsideColor;
	private int mBorderOutsideColor;

	private Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mShaderMatrix = new Matrix();
	/**
	 * Compared by identity in toBitmap, so a change of view size alone does not render the
	 * drawable again.
	 */
	private Drawable mCachedDrawable;
	private Bitmap mCachedBitmap;

	public RoundImageView(Context context) {
		super(context);
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// No defStyle is passed here, so only values set on the element or through its style
		// attribute are read.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		// A missing colour reads as 0, which onDraw takes as leaving this ring out.
		mBorderInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mBorderOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Sets the rings: each thickness pixels wide, a colour of 0 leaves that ring out.
	 */
	protected void setBorders(int thickness, int insideColor, int outsideColor) {
		mBorderThickness = thickness;
		mBorderInsideColor = insideColor;
		mBorderOutsideColor = outsideColor;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth();
		int height = getHeight();
		if (drawable == null || width == 0 || height == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable, width, height);
		if (bitmap == null) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		// Example: a 100x80 view gives centre (50, 40) and radius 40, so the circle fits the
		// shorter side.
		float radius = Math.min(width, height) / 2f;

		int rings = 0;
		if (mBorderThickness > 0 && mBorderOutsideColor != 0) {
			// The stroke is centred on its radius, so this draws it half a thickness inside the
			// edge; with radius 40 and thickness 4 it is at 38 and covers 36 to 40.
			drawRing(canvas, cx, cy, radius - mBorderThickness / 2f, mBorderOutsideColor);
			rings++;
		}
		if (mBorderThickness > 0 && mBorderInsideColor != 0) {
			// rings is 1 when the outer ring was drawn, which pushes this band one thickness
			// further in (34, covering 32 to 36, with the numbers above).
			drawRing(canvas, cx, cy, radius - rings * mBorderThickness - mBorderThickness / 2f, mBorderInsideColor);
			rings++;
		}
		// With both rings, 40 - 2*4 = 32 is left for the picture; thick rings on a small view can
		// leave nothing, and then only the rings show.
		float imageRadius = radius - rings * mBorderThickness;
		if (imageRadius <= 0) {
			return;
		}

		// Centre-crop the picture onto the circle.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		float diameter = imageRadius * 2;
		// The larger ratio makes the bitmap cover the whole circle and crops its longer side: a
		// 200x100 bitmap with diameter 64 gives max(0.32, 0.64) = 0.64, so it becomes 128x64.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		// Centres the scaled bitmap on the view centre: the 128-wide bitmap above, with cx 50,
		// starts at x = -14.
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
	}

	private void drawRing(Canvas canvas, float cx, float cy, float radius, int color) {
		mBorderPaint.setColor(color);
		mBorderPaint.setStrokeWidth(mBorderThickness);
		canvas.drawCircle(cx, cy, radius, mBorderPaint);
	}

	/**
	 * Bitmap drawables are used as they are; others are drawn once at the view's size and kept
	 * until the drawable changes.
	 */
	private Bitmap toBitmap(Drawable drawable, int width, int height) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		if (drawable == mCachedDrawable && mCachedBitmap != null) {
			return mCachedBitmap;
		}
		// Drawables without an intrinsic size, which report -1, are rendered at the view's size.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(c);
		mCachedDrawable = drawable;
		mCachedBitmap = bitmap;
		return bitmap;
	}
}
