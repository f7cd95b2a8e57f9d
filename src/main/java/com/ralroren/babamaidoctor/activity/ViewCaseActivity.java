/*
 * Shows one medical record's description and pictures, looked up by the medicalId intent extra. A
 * locally cached CaseInfo with a matching tongue_medical_id is used first. Only when none exists
 * is the record requested from the server, and the response fills the same view and may be cached.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.bean.MedicalEntity;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.OrderDetailsBuilder;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查看历史病情详情
 */
public class ViewCaseActivity extends BaseActivity<JSONBaseEntity> {

	/*
	 * 业务数据集
	 */
	private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<CaseInfo>();
	private List<CaseInfo> caseList;
	private String medicalId;
	
	private Intent intent;
	
	private OrderDetailsBuilder.Builder builder;
	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_viewcase_new);
		new TopbarBuilder.Builder(this,"病历详情").addBackFunction();
		
		builder = new OrderDetailsBuilder.Builder(this);
		builder.setBottomLayout(3);

		intent = getIntent();
		if(intent != null) {
			medicalId = intent.getStringExtra("medicalId");
		}
		
		caseList = dbCaseInfo.queryForEq(CaseInfo.class, "tongue_medical_id", medicalId);
			
		// A cache hit returns early, so no network request is made.
		if(caseList.size() > 0) {
			CaseInfo caseInfo = caseList.get(0);
			builder.fillDescriptionInfo(caseInfo.getSymptom(), caseInfo.getPics());
			return;
		}
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("token", FileStorage.getInstance().getValue("token"));
		requestMap.put("medicalId", medicalId);
		// The response handler never checks request code 0, so it treats any successful response
		// as this record.
		requestNoProcessBar(Common.MEDICAL,
				PUtils.requestMapParam4Http(requestMap),MedicalEntity.class, 0);
	}
	
	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity t, int requestCode) {
		super.onSuccessResponseNoProcessBar(t, requestCode);
		MedicalEntity medicalEntity = (MedicalEntity)t;
		CaseInfo caseInfo = medicalEntity.getObj();
		caseList.clear();
		caseList.add(caseInfo);
		// Only records whose isValid is "1" are cached, so other records are fetched again on the
		// next visit.
		if(medicalEntity.getObj().getIsValid().equals("1")) {
			dbCaseInfo.create(caseInfo);
			
		}
		builder.fillDescriptionInfo(caseInfo.getSymptom(), caseInfo.getPics());
	}

}
