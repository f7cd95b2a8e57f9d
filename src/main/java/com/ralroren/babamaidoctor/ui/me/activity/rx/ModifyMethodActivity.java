/*
 * Shows a dialog-style list of medication methods loaded from the server, and returns the tapped
 * method's name together with the position it was opened for. The request is sent in initView. Its
 * reply arrives in onSuccessResponse, which fills list and redraws the adapter; a tap sets
 * RESULT_OK and finishes.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.rx.RxMethodEntity;
import com.ralroren.babamaidoctor.bean.rx.RxMethodInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 用来修改用法：从服务端取用药方法列表，选中一项后连同传入的行号一起返回。
 */
public class ModifyMethodActivity extends BaseActivity<JSONBaseEntity> {

	private static final int LOADMETHOD = 1;
	private ListView listView;
	private ArrayList<RxMethodInfo> list = new ArrayList<RxMethodInfo>();
	private MethodAdapter adapter;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_rx_method);
		// A touch outside the window finishes the activity with no result set, so the caller gets
		// RESULT_CANCELED.
		setFinishOnTouchOutside(true);
		initLoadProgressDialog();
		// The position is returned unchanged so the caller knows which row gets the new method.
		final int i = getIntent().getIntExtra("position", 0);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MethodAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("position", i);
				// Only the treatment name is returned, taken from the row that was tapped.
				intent.putExtra("drugTreatmentName", list.get(position).getTreatmentName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		// The reply is routed back to onSuccessResponse under the LOADMETHOD type.
		request(Common.RX_SEARCH_METHOD, PUtils.requestMapParam4Http(map), LOADMETHOD);
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case LOADMETHOD:
			// Cleared first so a repeated reply replaces the rows instead of appending to them.
			list.clear();
			RxMethodEntity entity = new Gson().fromJson(jsonString, RxMethodEntity.class);
			// A reply with no entity or no list leaves the list empty.
			if (entity != null && entity.getList() != null) {
				list.addAll(entity.getList());
			}
			adapter.notifyDataSetChanged();
			break;
		}
	}

	class MethodAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; only the name text is set again.
			if (convertView == null) {
				convertView = View.inflate(ModifyMethodActivity.this, R.layout.item_rx_method, null);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(list.get(position).getTreatmentName());
			return convertView;
		}
	}
}
