/*
 * Shows the doctor's statistics: rating bars, a ring for each assistant, user and order counts,
 * and the remaining balance. On start it sends two token-authenticated requests, one for
 * statistics and one for doctor info, and clears the stored "incomeUnRead" flag. Each response is
 * told apart by its request code: statistics are parsed from "obj" and passed to fillData, while
 * doctor info fills the balance text. The back control closes the screen and the wallet text opens
 * the wallet screen.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.StaticsInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.view.RectByPercent;
import com.ralroren.babamaidoctor.view.RingByPercent;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: StatisticsActivity
 * @Description: 数据统计
 * 
 */
public class StatisticsActivity extends BaseActivity {
	/** 返回按钮 */
	private LinearLayout backBtn;
	/**
	 * Of the labels, earn_today ends up showing the remaining balance from the doctor-info
	 * response, not the day's earnings.
	 */
	private TextView orders_week, patient_count_current_day, patient_count_current_week, earn_today, myWallet,two,four,five;

	private static final int LOADSTATICS = 1;
	private static final int GETDOCTORINFOBYTOKEN = 2;

	private LinearLayout content;
	private LinearLayout sll;
	/**
	 * A single params instance, with 20dp top and left margins set in initView, is shared by every
	 * assistant item added to content.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	private LinearLayout assistant_item;

	@Override
	public void initView() {
		super.initView();
		this.setContentView(R.layout.activity_statistics);
		this.backBtn = (LinearLayout) this.findViewById(R.id.login_return);
		this.backBtn.setOnClickListener(this);
		params.topMargin = Utils.dip2px(this, 20);
		params.leftMargin = Utils.dip2px(this, 20);
		content = (LinearLayout)findViewById(R.id.statistics_hs_content);
		earn_today = (TextView) this.findViewById(R.id.earn_today);
		patient_count_current_day = (TextView) this.findViewById(R.id.patient_count_current_day);
		patient_count_current_week = (TextView) this.findViewById(R.id.patient_count_current_week);
		orders_week = (TextView) this.findViewById(R.id.orders_week);
		sll = (LinearLayout)findViewById(R.id.s_ll);
		this.myWallet = (TextView) this.findViewById(R.id.my_wallet);
		this.myWallet.setOnClickListener(this);
		this.initLoadProgressDialog();
		this.initQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));

		// Both requests use the same token map; their responses may arrive in either order, since
		// each one fills different views.
		this.volleyRequest(Common.SCORE, PUtils.requestMapParam4Http(map), LOADSTATICS);
		this.volleyRequest(Common.GETDOCTORINFOBYTOKEN, PUtils.requestMapParam4Http(map), GETDOCTORINFOBYTOKEN);
		// Marks income as read as soon as this screen opens.
		FileStorage.getInstance().saveValue("incomeUnRead", "0");
	}

	@Override
	public boolean onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		if (type == LOADSTATICS) {
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				Gson gson = new Gson();
				// The "obj" field is read as a string and mapped onto StaticsInfo with Gson.
				StaticsInfo staticsInfo = gson.fromJson(jsonObject.getString("obj"), StaticsInfo.class);
				fillData(staticsInfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if(type == GETDOCTORINFOBYTOKEN){// 剩余金额 today remaining sum
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				earn_today.setText("￥" + jsonObject.getJSONObject("obj").getString("remainingSum"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/** 填充数据 */
	private void fillData(StaticsInfo staticsInfo) {

		// Total number of ratings across all five levels, used as the denominator for each bar.
		double totalCount = staticsInfo.getOneAssess().intValue() + staticsInfo.getTwoAssess().intValue() + staticsInfo.getThreeAssess().intValue() + staticsInfo.getFourAssess().intValue()
				+ staticsInfo.getFiveAssess().intValue();



		for (int i=0; i<this.sll.getChildCount(); i++){
			LinearLayout ll = (LinearLayout) this.sll.getChildAt(i);
			// Each rating row is expected to hold its bar at child 5 and its count label at child
			// 6.
			RectByPercent rp = (RectByPercent) ll.getChildAt(5);
			TextView tv = (TextView)ll.getChildAt(6);
			if(i==0){
				// A total of 0 is replaced by 1, so that an empty rating set shows 0% and does not
				// divide by zero; for example, counts five=6, four=3, three=1 give a total of 10
				// and a first bar of 0.6.
				rp.setPercent(staticsInfo.getFiveAssess().intValue()/(totalCount == 0 ? 1 : totalCount));
				// Drops anything after the decimal point in the count's string form, so 6.0 is
				// shown as 6.
				tv.setText((""+staticsInfo.getFiveAssess()).split("\\.")[0]);
			}
			if(i==1){
				rp.setPercent(staticsInfo.getFourAssess().intValue()/(totalCount == 0 ? 1 : totalCount));
				tv.setText((""+staticsInfo.getFourAssess()).split("\\.")[0]);
			}
			if(i==2){
				rp.setPercent(staticsInfo.getThreeAssess().intValue()/(totalCount == 0 ? 1 : totalCount));
				tv.setText((""+staticsInfo.getThreeAssess()).split("\\.")[0]);
			}
		}

		// One ring item is inflated for each assistant map, filled from its "percentage" and
		// "name" entries.
		if(staticsInfo.getStudentList()!=null){
			for (Map<String,String> map : staticsInfo.getStudentList()){
				LinearLayout assistantItem = (LinearLayout)getLayoutInflater().inflate(R.layout.activity_statics_assistant_item,null);
				content.addView(assistantItem, params);
				RingByPercent rp = (RingByPercent)assistantItem.getChildAt(0);
				TextView tv = (TextView)assistantItem.getChildAt(1);
				rp.setPercent(Utils.percentToDouble(map.get("percentage")));
				tv.setText(map.get("name"));
			}
		}
		// 日用户数
		this.patient_count_current_day.setText(null ==staticsInfo.getDayUsers() ? ""
				:""+ staticsInfo.getDayUsers());
		// 周用户数
		this.patient_count_current_week.setText(null ==staticsInfo.getWeekUsers() ? ""
				:""+ staticsInfo.getWeekUsers());
		// 周订单数
		this.orders_week.setText(null ==staticsInfo.getWeekOrders()?"": ""+ staticsInfo.getWeekOrders());
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
			// Only the back control and the wallet text reach this switch, since those are the
			// only listeners set in initView.
			case R.id.login_return:
				this.finish();
				break;
			case R.id.my_wallet:
				Intent intent = new Intent();
				intent.setClass(this, MyWalletActivity.class);
				startActivity(intent);
				break;
		}
	}
}
