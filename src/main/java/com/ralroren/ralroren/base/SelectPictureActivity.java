/*
 * Gathers picture paths once in initView, sorts them and backs a grid with them. The ticked list
 * selectedPicture is shared by the click listener, the adapter's tick marks and the confirm
 * button, so every change to it is followed by notifyDataSetChanged and updateOkButton to keep the
 * grid and the button count in step.
 */
package com.ralroren.ralroren.base;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ImageLoaderUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Picture picker. Lists the pictures found on the device's storage, newest first, and lets the
 * user tick up to "intent_max_num" of them (3 when not given). The confirm button returns
 * RESULT_OK with the absolute paths, in the order ticked, as the ArrayList extra
 * "intent_selected_picture"; back returns no data.
 */
public class SelectPictureActivity extends BaseActivity<JSONBaseEntity> {

	private static final String INTENT_MAX_NUM = "intent_max_num";
	private static final String INTENT_SELECTED_PICTURE = "intent_selected_picture";

	private static final int DEFAULT_MAX_NUM = 3;

	private int maxNum;
	private List<String> pictures = new ArrayList<String>();
	private ArrayList<String> selectedPicture = new ArrayList<String>();
	private Button btn_ok;
	private PictureAdapter adapter;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_select_picture);
		// A maxNum of zero or less lets nothing be ticked: with none ticked, 0 < 0 is false, so
		// every tap on an unticked picture only shows the limit toast.
		maxNum = getIntent().getIntExtra(INTENT_MAX_NUM, DEFAULT_MAX_NUM);

		findViewById(R.id.btn_back).setOnClickListener(this);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);

		// The whole walk finishes here, before the grid gets its adapter; a null root or an
		// unreadable folder adds no entries.
		collectPictures(Environment.getExternalStorageDirectory(), pictures);
		Collections.sort(pictures, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				long l = new File(lhs).lastModified();
				long r = new File(rhs).lastModified();
				// Sorts newest first: for l=200 and r=100 neither test holds, so -1 puts lhs
				// ahead. A missing file reads as 0 and sinks to the end.
				return l < r ? 1 : (l == r ? 0 : -1);
			}
		});

		GridView gridview = (GridView) findViewById(R.id.gridview);
		adapter = new PictureAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position);
				// Tapping a ticked picture unticks it, and the others keep their tick order.
				if (selectedPicture.contains(path)) {
					selectedPicture.remove(path);
				} else if (selectedPicture.size() < maxNum) {
					selectedPicture.add(path);
				} else {
					Toast.makeText(SelectPictureActivity.this, "最多选择" + maxNum + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				adapter.notifyDataSetChanged();
				updateOkButton();
			}
		});
		updateOkButton();
	}

	/**
	 * Walks a folder and its subfolders (hidden ones left out) for jpg, jpeg and png files.
	 */
	private void collectPictures(File dir, List<String> out) {
		// listFiles gives null for a path that is not a folder or cannot be read, which ends this
		// branch.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			String name = f.getName();
			// Any name starting with a dot is skipped, files as well as folders.
			if (name.startsWith(".")) {
				continue;
			}
			if (f.isDirectory()) {
				collectPictures(f, out);
			} else {
				// The extension test ignores case, so "IMG.JPG" is accepted.
				String lower = name.toLowerCase();
				if (lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")) {
					out.add(f.getAbsolutePath());
				}
			}
		}
	}

	private void updateOkButton() {
		btn_ok.setText("完成(" + selectedPicture.size() + "/" + maxNum + ")");
		// With nothing ticked the button is disabled, so confirm cannot return an empty list.
		btn_ok.setEnabled(!selectedPicture.isEmpty());
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.btn_ok) {
			Intent data = new Intent();
			data.putExtra(INTENT_SELECTED_PICTURE, selectedPicture);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are reused, so the image and the tick mark below are set again for each
				// position.
				convertView = View.inflate(SelectPictureActivity.this, R.layout.grid_item_picture, null);
			}
			ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
			ImageView check = (ImageView) convertView.findViewById(R.id.check);
			String path = pictures.get(position);
			ImageLoaderUtils.LoadImage("file://" + path, iv, R.drawable.img_default, R.drawable.img_default);
			// The tick reflects whether this path is in selectedPicture, so it follows each
			// notifyDataSetChanged.
			check.setImageResource(selectedPicture.contains(path) ? R.drawable.pic_check_checked : R.drawable.pic_check_normal);
			return convertView;
		}
	}
}
