/*
 * Hosts RegInvitationCodeActivity and RegSelectRoleActivity as two pages of a NoScrollViewPager,
 * embedding each activity's window view through a LocalActivityManager. The pager is exposed as a
 * static field so the embedded pages can switch it. The back button walks backwards: from page 1
 * to page 0, and from page 0 back to RegisterPagerActivity.
 */
package com.ralroren.babamaidoctor.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.view.NoScrollViewPager;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.MyViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册pager页面
 * 
 */
public class RegInvitationPagerActivity extends BaseActivity {
	public static NoScrollViewPager invitationViewPager;
	private List<View> list;
	private Intent intent;
	private LinearLayout back;
	public static Activity invitationInstance;

	private LocalActivityManager manager = null;

	@Override
	public void initView() {
		super.initView();
		// Stored before getData starts the embedded activities, so RegSelectRoleActivity reads
		// "code" when it initializes.
		FileStorage.getInstance().saveValue("rolecome", "code");
		manager = new LocalActivityManager(this, true);
		// The manager is put into its created state before any activity is started through it in
		// getData.
		manager.dispatchCreate(null);
		getData();
		setContentView(R.layout.activity_reg_invitationpager);
		back = (LinearLayout) findViewById(R.id.reg_invitation_pager_return);
		invitationViewPager = (NoScrollViewPager) findViewById(R.id.register_invitation_viewpager);
		MyViewPagerAdapter adapter = new MyViewPagerAdapter(this, list);
		invitationViewPager.setAdapter(adapter);
		invitationViewPager.setCurrentItem(0);
		invitationViewPager.setScanScroll(false);
		back.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		// Only the back view gets this listener, so the switch goes by the visible page rather
		// than by the clicked id.
		switch (invitationViewPager.getCurrentItem()) {
		case 0:
			intent = new Intent(this, RegisterPagerActivity.class);
			// Tab 0 is selected on RegisterPagerActivity's static instance before that activity is
			// started again.
			RegisterPagerActivity.instance
					.selectTab(0, new Bundle());
			startActivity(intent);
			finish();
			break;
		case 1:
			invitationViewPager
					.setCurrentItem(0);
			break;
		}
	}

	/**
	 * The id string keys the embedded activity inside the manager; its decor view becomes one
	 * pager page.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	private void getData() {
		list = new ArrayList<View>();
		intent = new Intent(this, RegInvitationCodeActivity.class);
		list.add(getView("1", intent));
		intent = new Intent(this, RegSelectRoleActivity.class);
		list.add(getView("2", intent));
	}

}
