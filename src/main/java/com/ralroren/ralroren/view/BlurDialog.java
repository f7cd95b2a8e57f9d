/*
 * A dialog whose window background is a blurred, shrunken snapshot of the host activity. blur
 * draws the activity's decor view into a bitmap, draws that at one eighth size, and blurs it with
 * radius 15. Both the full snapshot and the blurred bitmap are kept in mBitmapList so that
 * recycleBitmaps can free them. Only the Activity constructor sets the blurred background and
 * soft-input mode; the other two constructors just pass through.
 */
package com.ralroren.ralroren.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.util.FastBlur;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class BlurDialog extends Dialog {
	/**
	 * Holds the bitmaps made by blur. The list is not cleared on recycle, but the isRecycled check
	 * skips freed entries on repeated calls.
	 */
	private List<Bitmap> mBitmapList = new ArrayList<>();
	
	public BlurDialog(Activity context) {
		super(context, R.style.dialogTransparent);
		Window dwindow = getWindow();
		dwindow.setWindowAnimations(R.style.inputdialogstyle);
		// 为确保调用下面的代码时，此Context是一个Activity
		dwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources(), blur(context)));

		// 软键盘弹出时调整窗口大小
		dwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}


	public BlurDialog(Context context, int theme) {
		super(context, theme);
	}


	protected BlurDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}


	/**
	 * 获取当前窗口快照并缩小、模糊处理
	 */
	private Bitmap blur(Activity context) {
		
		View view = context.getWindow().getDecorView();
		Bitmap mBitmap = Utils.convertViewToBitmap(view);
		
		// A 1080x1920 snapshot gives a 135x240 overlay; the int casts truncate, so width 1081 also
		// gives 135.
		float scaleFactor = 8;
		float radius = 15;
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		Bitmap overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Scaling the canvas lets the full-size snapshot draw into the small overlay.
		// FILTER_BITMAP_FLAG smooths the downscale.
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(mBitmap, 0, 0, paint);
		try {
			overlay = FastBlur.doBlur(overlay, (int) radius, true);
		} catch (Exception e) {
			e.printStackTrace();
			// If blurring throws, a new blank bitmap of the same reduced size becomes the
			// background.
			overlay = Bitmap.createBitmap((int) (width / scaleFactor), (int) (height / scaleFactor),
					Bitmap.Config.ARGB_8888);
		}
		
		// The full snapshot is kept only so it can be recycled later.
		mBitmapList.add(mBitmap);
		mBitmapList.add(overlay);
		return overlay;
	}
	
	/**
	 * The overlay is the window background, so recycling it while the dialog still draws would
	 * leave the background pointing at a recycled bitmap.
	 */
	public void recycleBitmaps() {
		for (Bitmap bitmap : mBitmapList) {
			if (bitmap != null && !bitmap.isRecycled()) {
				ULog.e("BlurDialog--recycleBitmaps", "回收bitmap+"+bitmap);
				bitmap.recycle();
			}
		}
	}
}
