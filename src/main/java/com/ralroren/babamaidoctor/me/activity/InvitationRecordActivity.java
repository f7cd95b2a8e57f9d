/*
 * Shows a list of invitation records through InvitationRecordListAdapter. The list is built
 * locally from four default-constructed InvitationRecordEntity objects, and no request is made.
 * The return bar finishes the screen.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.InvitationRecordListAdapter;
import com.ralroren.babamaidoctor.bean.InvitationRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class InvitationRecordActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private ListView listView;
	private LinearLayout back;
	private List<InvitationRecordEntity> list;
	private InvitationRecordListAdapter adapter;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_invitation_recode);

		back = (LinearLayout) findViewById(R.id.login_return);
		listView = (ListView) findViewById(R.id.invitation_record_listview);

		// Built once in initView and passed to the adapter. The rows come only from this list, so
		// changing them means changing this block.
		list = new ArrayList<InvitationRecordEntity>();
		list.add(new InvitationRecordEntity());
		list.add(new InvitationRecordEntity());
		list.add(new InvitationRecordEntity());
		list.add(new InvitationRecordEntity());

		adapter = new InvitationRecordListAdapter(this, list);
		listView.setAdapter(adapter);

		back.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		// The return bar's id is the only case handled here, and it closes the screen.
		case R.id.login_return:
			finish();
			break;
		default:
			break;
		}
	}

}
