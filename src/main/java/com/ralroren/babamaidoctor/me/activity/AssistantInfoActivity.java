/*
 * Shows the profile of the doctor passed in as the serializable extra currentAssistant and lets
 * the user add that doctor as an assistant. initView binds the views and calls fillData to
 * populate them. Pressing add posts the stored token and the doctor's did as aid to
 * Common.adddoctorrelation under request code ADD. On success, onSuccessResponse shows a toast,
 * sends add_assistant_success_action as a local broadcast carrying the aid, and finishes.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.HashMap;
import java.util.Map;

public class AssistantInfoActivity extends BaseActivity<JSONBaseEntity>{
	
	private DoctorUserInfo currentAssistant;
	
	/**头像*/
	private ImageView head;
	/**姓名*/
	private TextView name;
	/**性别*/
	private TextView sex;
	/**医生年龄*/
	private TextView age;
	/**医生证件号*/
	private TextView idcard;
	/**所在医院*/
	private TextView hospital;
	/**毕业院校*/
	private TextView school;
	/**擅长*/
	private TextView spec;
	/**加为助手*/
	private TextView add;
	/**返回*/
	private LinearLayout backBtn;
	/**
	 * Built from the application instance when the field is initialised. LocalBroadcastManager
	 * only reaches receivers registered in the same process.
	 */
	private LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
	/**
	 * Request code that ties the volley call in pressEvent to its branch in onSuccessResponse.
	 */
	private static final int ADD = 1;
	private static final LinearLayout TextView = null;

	
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_assistant_info);
		
		head = (ImageView)this.findViewById(R.id.head);
		name = (TextView)this.findViewById(R.id.name);
		sex = (TextView)this.findViewById(R.id.sex);
		age = (TextView)this.findViewById(R.id.age);
		idcard = (TextView)this.findViewById(R.id.idcard);
		hospital = (TextView)this.findViewById(R.id.hospital);
		school = (TextView)this.findViewById(R.id.school);
		spec = (TextView)this.findViewById(R.id.spec);
		add = (TextView)this.findViewById(R.id.add);
		backBtn = (LinearLayout)this.findViewById(R.id.myassitant_return);
		
		add.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		
		// Must be read before fillData, which dereferences currentAssistant for every view. If the
		// extra is missing this is null and fillData throws NullPointerException.
		currentAssistant = (DoctorUserInfo) getIntent().getSerializableExtra("currentAssistant");
		fillData();
		
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch(id) {
			case R.id.myassitant_return:
				finish();
				break;
				
			case R.id.add:
				Map<String,String> map = new HashMap<String,String>();
				// The request carries the stored login token plus the viewed doctor's did under
				// the key aid.
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("aid", currentAssistant.getDid());
				volleyRequest(Common.adddoctorrelation, PUtils.requestMapParam4Http(map), ADD);
				break;
		}
	}
	
	private void fillData(){
		ImageLoaderUtils.LoadImage(currentAssistant.getHeadPicUrl(), head, R.drawable.doctor120, R.drawable.doctor120);
		// An empty sex leaves the layout default. "1" shows 男, and any other non-empty value, for
		// example "2" or "0", shows 女.
		if(!Utils.isEmpty(currentAssistant.getSex())){
			sex.setText(currentAssistant.getSex().equals("1")?"男":"女");
		}
		
		name.setText(currentAssistant.getName());
		age.setText(Utils.getAge(currentAssistant.getBirthday())+"岁");
		//医生证件号
		idcard.setText(currentAssistant.getDoctorCertificate());
		hospital.setText(currentAssistant.getHospitalName());
		school.setText(currentAssistant.getSchoolName());
		spec.setText(currentAssistant.getSpecialty());
		
		// Hides the add control when the caller passed add="0" or the doctor's isAid is "1".
		// Putting the constant first keeps a null extra or null isAid from throwing.
		if("0".equals(getIntent().getStringExtra("add")) || "1".equals(currentAssistant.getIsAid())){
			add.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onSuccessResponse(String message, int what) {
		switch (what) {
		case ADD:
			Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			// The broadcast carries the added doctor's did as aid, so receivers of
			// add_assistant_success_action can tell which doctor was added before this screen
			// closes.
			Intent intent = new Intent();
			intent.putExtra("aid", currentAssistant.getDid());
			intent.setAction("add_assistant_success_action");
			lbm.sendBroadcast(intent);
			finish();
			break;
		}
		// The base class still sees every response, including ADD after the screen has been
		// finished.
		return super.onSuccessResponse(message, what);
	}
}
