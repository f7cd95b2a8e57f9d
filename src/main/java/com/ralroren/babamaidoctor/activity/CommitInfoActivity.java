/*
 * Loads the signed-in doctor's profile with the stored token, shows a review-progress image and
 * button label that depend on roleCheck, and sends the button either to a re-registration screen
 * or to FragmentTabActivity. When a non-null profile arrives it is cached in FileStorage, and
 * afterGetDoctorInfo sends two more requests: a teacher list, whose records are upserted into the
 * local database keyed by did, and a push device registration. doctorInfo and doctorFunInfoDB are
 * set only in the SAVEINFO branch, so the teacher-list handling relies on that response having
 * come first.
 */
package com.ralroren.babamaidoctor.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorFunEntity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.bean.DoctorUserInfoWapper;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.umeng.message.UmengRegistrar;

import java.util.HashMap;
import java.util.Map;

public class CommitInfoActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * Request type tags: each is passed to request and read back as type in the onSuccessResponse
	 * switches.
	 */
	private static final int SAVEINFO = 1;
	private static final int SELTEACHERLIST = 2;
	private static final int REGMAPPING = 3;
	private ImageView processImg;
	private Button commitBtn;
	/**
	 * Stays null until the SAVEINFO response gives a profile; until then the confirm button does
	 * nothing.
	 */
	private DoctorUserInfo doctorInfo = null;
	/**
	 * Created in the SAVEINFO branch just before the SELTEACHERLIST request goes out, so it exists
	 * when that response is handled.
	 */
	private DbHelper<DoctorFunInfo> doctorFunInfoDB;
	private TextView tel_service;

	public void initView() {
		super.initView();

		setContentView(R.layout.activity_information_submit);
		initLoadProgressDialog();

		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));

		request(Common.GETDOCTORINFOBYTOKEN, PUtils.requestMapParam4Http(map), DoctorUserInfoWapper.class, SAVEINFO);

		commitBtn = (Button) findViewById(R.id.commit_tishi_surebtn);
		processImg = (ImageView) findViewById(R.id.information_img);
		commitBtn.setOnClickListener(this);
		tel_service = (TextView) findViewById(R.id.tel_service);
		tel_service.setOnClickListener(this);

	}

	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
            case R.id.commit_tishi_surebtn:
                if (doctorInfo != null) {
                    // Defaults to false. When true, roleCheck "3" takes the FragmentTabActivity
                    // path instead of re-registration.
                    boolean flag = getIntent().getBooleanExtra("flag", false);
                    // A roleCheck of "3" without the flag picks the re-registration screen by
                    // roleType ("1" or "2"). Any other roleType starts nothing and leaves this
                    // screen open.
                    if (null != doctorInfo.getRoleCheck() && "3".equals(doctorInfo.getRoleCheck()) && !flag) {
                        Intent in;
                        if ("1".equals(doctorInfo.getRoleType())) {
                            in = new Intent(CommitInfoActivity.this, RegDoctorDetailAgainActivity.class);
                            startActivity(in);
                            finish();
                        } else if ("2".equals(doctorInfo.getRoleType())) {
                            in = new Intent(CommitInfoActivity.this, RegStudenDetailAgainActivity.class);
                            startActivity(in);
                            finish();
                        }
                    } else {
                        // Any other non-null roleCheck opens the tab screen. A null roleCheck
                        // leaves the tap with no effect.
                        if (doctorInfo.getRoleCheck() != null) {
                        	
                            Intent in = new Intent(CommitInfoActivity.this, FragmentTabActivity.class);
                            // REORDER_TO_FRONT brings an existing FragmentTabActivity forward
                            // instead of stacking a new one.
                            in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            startActivity(in);
                            finish();
                        }
                    }
                }
                break;

		case R.id.tel_service:// 点击客服电话

			Utils.telService(this);
			break;

		}
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);

		switch (type) {
		case SAVEINFO:

			// This cast holds because SAVEINFO was requested with DoctorUserInfoWapper.class.
			doctorInfo = ((DoctorUserInfoWapper) t).getObj();
			if (doctorInfo != null) {
				FileStorage.getInstance().saveObjectValue("doctorInfo", ((DoctorUserInfoWapper) t).getObj());
				doctorFunInfoDB = new DbHelper<DoctorFunInfo>();
				// The follow-up requests go out only once a non-null profile exists, so
				// SELTEACHERLIST always finds doctorFunInfoDB set.
				afterGetDoctorInfo();
			// roleCheck "0", "1", "3" and "2" pick progress images 1 to 4. Only "3" relabels the
			// button for resubmission, and unknown values keep the layout defaults.
			if (doctorInfo.getRoleCheck() != null && doctorInfo.getRoleCheck().equals("0")) {
				processImg.setImageResource(R.drawable.u_data_verification_1);
				commitBtn.setText("确定");
			} else if (doctorInfo.getRoleCheck() != null && doctorInfo.getRoleCheck().equals("1")) {
				processImg.setImageResource(R.drawable.u_data_verification_2);
				commitBtn.setText("确定");
				
				// 审核状态 未通過
			} else if (doctorInfo.getRoleCheck() != null && doctorInfo.getRoleCheck().equals("3")) {
				processImg.setImageResource(R.drawable.u_data_verification_3);
				commitBtn.setText("重新提交资料");
			} else if (doctorInfo.getRoleCheck() != null && doctorInfo.getRoleCheck().equals("2")) {
				processImg.setImageResource(R.drawable.u_data_verification_4);
				commitBtn.setText("确定");
			}
		}
			break;
		case SELTEACHERLIST:

			// The response carries the current doctor's record in getObj and the teacher records
			// in getList.
			DoctorFunInfo currentFunInfo = ((DoctorFunEntity)t).getObj();
			// Builds a comma-joined did list; dids 5, 9 and 12 give "5,9,12". The comma is skipped
			// after the last index, and an empty list gives "".
			StringBuilder sb = new StringBuilder();
			for (int i = 0;i < ((DoctorFunEntity)t).getList().size();i++) {
				DoctorFunInfo doctorFunInfo = ((DoctorFunEntity)t).getList().get(i);
				sb.append(doctorFunInfo.getDid());
				if (i != ((DoctorFunEntity)t).getList().size()-1) {
					sb.append(",");
				}
				
				//判断该医生是否已经存在数据库中，若存在，更新，若不存在，新建。
				Map<String,Object> where = new HashMap<String,Object>();
				where.put("did", doctorFunInfo.getDid());
				// This is an upsert keyed on did: if a matching row exists it is updated,
				// otherwise one is created. A did repeated in the list is created once and then
				// updated.
				if (doctorFunInfoDB.exists(DoctorFunInfo.class, where)) {//存在
					ULog.e("loginActivity", "did = "+doctorFunInfo.getDid() +"的医生已经存在，更新");
					//更新
					doctorFunInfoDB.update(doctorFunInfo);
				}else{//不存在
					ULog.e("loginActivity", "did = "+doctorFunInfo.getDid() +"的医生不存在，创建");
					//创建
					doctorFunInfoDB.create(doctorFunInfo);
					
				}
			}
			// The joined teacher dids are stored on the current record before that record is
			// upserted the same way.
			currentFunInfo.setTeachers(sb.toString());
			//判断该医生是否已经存在数据库中，若存在，更新，若不存在，新建。
			Map<String,Object> where = new HashMap<String,Object>();
			where.put("did", currentFunInfo.getDid());
			if (doctorFunInfoDB.exists(DoctorFunInfo.class, where)) {
				ULog.e("loginActivity", "did = "+where +"的医生已经存在");
				doctorFunInfoDB.update(currentFunInfo);
			}else{
				ULog.e("loginActivity", "did = "+currentFunInfo.getDid() +"的医生不存在，创建");
				doctorFunInfoDB.create(currentFunInfo);
			}
			
			ULog.e("loginActivity", "医生信息入库成功");
			break;

		default:
			break;
		}

	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {

		switch (type) {
		case REGMAPPING:
			ULog.e("CommitInfoActivity","推送注册到server成功");
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 获取对应医生信息之后
	 */
	private void afterGetDoctorInfo() {

		// 获取老师信息列表
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));

		// The teacher list is requested with DoctorFunEntity.class, which matches the cast in the
		// SELTEACHERLIST branch.
		request(Common.SELTEACHERLIST, PUtils.requestMapParam4Http(map), DoctorFunEntity.class, SELTEACHERLIST);
		
		// 向服务器注册推送设备id
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("token", FileStorage.getInstance().getValue("token"));
		map1.put("deviceId", UmengRegistrar.getRegistrationId(RalroRenApplication.getInstance()));
		// No entity class is passed here, and the REGMAPPING type is handled in the string
		// overload of onSuccessResponse.
		request(Constants.REGMAPPING, PUtils.requestMapParam4Http(map1), REGMAPPING);
	}
}
