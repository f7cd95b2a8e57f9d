/*
 * Wallet screen with a back button, an add-bank entry, a withdraw entry and a list of placeholder
 * rows. The activity registers itself as the click listener for the three views. pressEvent, run
 * after the base class, picks the action by view id: finish, open AddBankActivity, or open
 * WithdrawActivity.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.babamaidoctor.R;

public class MyWalletActivity extends BaseActivity {
	private ListView listView ;
	private MyWalletAdapter adapter;
	private RelativeLayout addBank;
	private LinearLayout backBtn;
	private RelativeLayout earnedByBBM;
	
	@Override
	public void initView() {
		setContentView(R.layout.activity_mywallet);
		listView = (ListView)findViewById(R.id.listview);
		backBtn = (LinearLayout)findViewById(R.id.mywallet_return);
		addBank = (RelativeLayout)findViewById(R.id.add_bank);
		earnedByBBM = (RelativeLayout)findViewById(R.id.earned_by_bbm);
		// All three views share the activity as listener, so pressEvent must tell them apart by
		// id.
		addBank.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		earnedByBBM.setOnClickListener(this);
		adapter=new MyWalletAdapter();
		listView.setAdapter(adapter);
	}
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		Intent intent=new Intent();
		switch (id) {
		case R.id.mywallet_return:
			finish();
			break;
		case R.id.add_bank:
			intent.setClass(MyWalletActivity.this, AddBankActivity.class);
			startActivity(intent);
			break;
		case R.id.earned_by_bbm:
			Intent i = new Intent();
			i.setClass(MyWalletActivity.this, WithdrawActivity.class);
			startActivity(i);
			break;
			
		}
	}

	/**
	 * Rows carry no data: getItem returns null and every id is 0.
	 */
	class MyWalletAdapter extends BaseAdapter {
		private View addBank;
		private AbsListView.LayoutParams lp;
		@Override
		public int getCount() {
			// The list always shows exactly six rows.
			return 6;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row and ignores convertView, so recycled views are
				// never reused.
				convertView = View.inflate(MyWalletActivity.this, R.layout.mywallet_item, null);
			return convertView;
		}

		
	}
	
	
}
