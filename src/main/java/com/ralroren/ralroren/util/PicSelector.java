package com.ralroren.ralroren.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.ralroren.ralroren.base.SelectPictureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks one picture for an activity, from the album or the camera, and keeps it as a JPEG at the
 * path the caller names. The result comes back through the activity's onActivityResult, which
 * hands it to onActivityResult here.
 */
public class PicSelector {
	private static final int ALBUM = 0x31;
	private static final int CAMERA = 0x32;
	private Activity activity;
	private List<Bitmap> pics = new ArrayList<Bitmap>();

	public PicSelector(Activity activity) {
		this.activity = activity;
	}

	/** 选择图片：相册或拍照，拍照直接存到path */
	public void showImageDialog(final String path) {
		new AlertDialog.Builder(activity).setItems(new String[] { "从手机相册选择", "拍照" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						if (which == 0) {
							intent.setClass(activity, SelectPictureActivity.class);
							intent.putExtra("intent_max_num", 1);
							activity.startActivityForResult(intent, ALBUM);
						} else {
							intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
							activity.startActivityForResult(intent, CAMERA);
						}
					}
				}).show();
	}

	/**
	 * The picked picture, saved as a JPEG at path: "mColorBitmap" its bitmap, "path" the path; an
	 * empty map when nothing was picked.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> onActivityResult(int requestCode, int resultCode, Intent data, String path) {
		Map<String, Object> map = new HashMap<String, Object>();
		Bitmap bitmap = null;
		if (requestCode == ALBUM && data != null) {
			ArrayList<String> picked = (ArrayList<String>) data.getSerializableExtra("intent_selected_picture");
			if (picked != null && !picked.isEmpty())
				bitmap = BitmapUtils.getBitmap(picked.get(0), 400.0F);
		} else if (requestCode == CAMERA) {
			bitmap = BitmapUtils.getBitmap(path, 400.0F);
		}
		if (resultCode != Activity.RESULT_OK || bitmap == null)
			return map;
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return map;
		}
		pics.add(bitmap);
		map.put("mColorBitmap", bitmap);
		map.put("path", path);
		return map;
	}

	public void recylePics() {
		for (Bitmap bitmap : pics) {
			if (!bitmap.isRecycled())
				bitmap.recycle();
		}
		pics.clear();
	}
}
