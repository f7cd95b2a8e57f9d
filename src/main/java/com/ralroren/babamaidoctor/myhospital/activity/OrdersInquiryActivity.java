/*
 * Shows one inquiry order and lets the doctor claim it. initView reads the order stored under
 * "current_inquiry" and fills the patient's details. It then shows the case from the local
 * database, or asks the server for it and handles the reply in onSuccessResponseNoProcessBar.
 * Tapping agree sends a SECKILL request. On success, onSuccessResponse stores the subject rows,
 * seeds chat records from the case held in list, and opens OnlineInquiryActivity. The case must
 * have arrived before the claim succeeds, or no case messages are written. onMInvalidate handles
 * failed claims with dialogs.
 */
package com.ralroren.babamaidoctor.myhospital.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.CaseInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.IMRecord;
import com.ralroren.babamaidoctor.bean.InquiryInfo;
import com.ralroren.babamaidoctor.db.entity.MedicalEntity;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.db.entity.SubjectInquiry;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.ui.home.fragment.AskInQuiryFragment;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单详情
 */
public class OrdersInquiryActivity extends BaseActivity<JSONBaseEntity> {

	private String formUrl = "/order/orderinfo";
	private TextView orders_inquiry_allergy_txt, orders_inquiry_symptoms_des_txt;
	/**
	 * Square 111dp layout params; fillData adds every case picture with them.
	 */
	private LinearLayout.LayoutParams lp;
	private RoundImageView infoHead;
	private ImageView picDes1, picDes2, picDes3;
	private RelativeLayout symLayout, diseLayout;
	private View symLineLeft, symLineRight, diseaseLineLeft, diseaseLineRight;
	private TextView infoName, infoSex, infoAge, infoMoney, infoTime, symDesTxt, diseaseDes;
	private TextView title;
	private LinearLayout back, orders_inquiry_pics;
	private Button replybtn;
	private CaseInfo caseInfo;
	/**
	 * The case shown on screen. initView fills it from a caseId query, or the LOADMEDICAL reply
	 * replaces its content. Only the first entry is ever read. The SECKILL success branch reads it
	 * to turn the case into chat records.
	 */
	private List<CaseInfo> list = new ArrayList<>();
	private View agree;
	private String caseDescStr;
	private Map<String, String> map;
	private TextView picstxt;
	private List<String> alleryList;
	private InquiryInfo info;
	private CheckBox couponcb;
	private DbHelper<CaseInfo> dbCaseInfo = new DbHelper<>();
	private DbHelper<SubjectInquiry> dbSubjectInquiry = new DbHelper<>();
	private DbHelper<IMRecord> dbIMRecord = new DbHelper<>();
	private Intent intent;
	/**
	 * Request type codes. They are passed to the request calls and matched in the success and
	 * failure callbacks.
	 */
	private static final int LOADMEDICAL = 1, SECKILL = 2;
	private DbHelper<SubjectIndex> dbServiceIndex = new DbHelper<>();

	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_ordersinquiry);
		// Utils.dip2px turns 111dp into pixels for the current screen density.
		lp = new LinearLayout.LayoutParams(Utils.dip2px(this, 111), Utils.dip2px(this, 111));
		alleryList = new ArrayList<>();
		back = (LinearLayout) findViewById(R.id.orders_inquiry_title_return);
		infoHead = (RoundImageView) findViewById(R.id.orders_inquiry_info_head);
		infoName = (TextView) findViewById(R.id.orders_inquiry_info_name);
		infoSex = (TextView) findViewById(R.id.orders_inquiry_info_sex);
		infoAge = (TextView) findViewById(R.id.orders_inquiry_info_age);
		infoMoney = (TextView) findViewById(R.id.orders_inquiry_info_money);
		infoTime = (TextView) findViewById(R.id.orders_inquiry_info_time);
		symDesTxt = (TextView) findViewById(R.id.orders_inquiry_symptoms_text);
		diseaseDes = (TextView) findViewById(R.id.orders_inquiry_disease_des_txt);
		orders_inquiry_allergy_txt = (TextView) findViewById(R.id.orders_inquiry_allergy_txt);
		agree = findViewById(R.id.agree);
		agree.setOnClickListener(this);
		orders_inquiry_symptoms_des_txt = (TextView) findViewById(R.id.orders_inquiry_symptoms_des_txt);

		title = (TextView) findViewById(R.id.orders_inquiry_title_txt);
		symLineLeft = findViewById(R.id.orders_inquiry_sym_line_left);
		symLineRight = findViewById(R.id.orders_inquiry_sym_line_right);
		diseaseLineLeft = findViewById(R.id.orders_inquiry_disease_line_left);
		diseaseLineRight = findViewById(R.id.orders_inquiry_disease_line_right);
		symLayout = (RelativeLayout) findViewById(R.id.orders_inquiry_sym);
		diseLayout = (RelativeLayout) findViewById(R.id.orders_inquiry_disease);
		orders_inquiry_pics = (LinearLayout) findViewById(R.id.orders_inquiry_pics);
		picstxt = (TextView) findViewById(R.id.pics_pics_txt);
		ULog.d("RalroRen_Base", "height:" + symLayout.getLayoutParams().height);

		intent = getIntent();
		// The launching intent must carry a "type" extra, since equals is called on its value. "2"
		// hides agree so the order can only be viewed; any other value shows it.
		if (intent != null) {
			if (intent.getStringExtra("type").equals("2")) agree.setVisibility(View.GONE);
			else agree.setVisibility(View.VISIBLE);
		}
		back.setOnClickListener(this);
		// The order is read back from FileStorage here. pressEvent and the callbacks read the same
		// key again instead of using this field.
		info = FileStorage.getInstance().getObjectValue("current_inquiry", InquiryInfo.class);
		if (info != null) {
			if (!Utils.isEmpty(info.getUserHeadPic())) {
				ImageLoaderUtils.LoadImage(info.getUserHeadPic(), infoHead, R.drawable.boy120, R.drawable.boy120);
			} else {
				infoHead.setImageResource(R.drawable.boy120);
			}
			infoName.setText(info.getUserName());
			// Only "1" shows 男; any other value, including an empty one, shows 女.
			infoSex.setText(info.getUserSex().equals("1") ? "男" : "女");
			infoAge.setText(info.getUserAge() + "岁");

			// The goods price is cut to whole units by intValue, so 30.9 shows as 30. The reward
			// is appended only when Utils.getMoney does not format it as "0".
			BigDecimal bgp = new BigDecimal(info.getGoodsTotalPrice());
			if (Utils.getMoney(info.getRewardPrice()).equals("0")) {
				infoMoney.setText(bgp.intValue() + " 元");
			} else {
				infoMoney.setText(bgp.intValue() + " + " + Utils.getMoney(info.getRewardPrice().doubleValue()) + " 元");
			}
			infoTime.setText(Utils.getYTDTime(info.getOrderCreateTime(), "yyyy-MM-dd"));

			// The local case is matched by its caseId column against the inquiry's medicalId. When
			// no local case is found, list stays empty and the case is requested from the server
			// instead.
			list = dbCaseInfo.queryForEq(CaseInfo.class, "caseId", info.getMedicalId());
		}

		// When the query finds a row, the view is filled at once. Otherwise the case is requested
		// without a progress bar. If info is null, neither happens and the case sections keep
		// their layout defaults.
		if (list.size() > 0) {
			CaseInfo caseInfo = list.get(0);
			fillData(caseInfo);
		} else if (info != null) {
			// 本地没有病例，从服务器加载
			Map<String, String> map = new HashMap<>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("medicalId", info.getMedicalId());
			requestNoProcessBar(Common.MEDICAL, PUtils.requestMapParam4Http(map), MedicalEntity.class, LOADMEDICAL);
		}
	}

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
			// Claim accepted. The steps below write the local rows first, then tell other screens,
			// then leave for the chat screen.
			case SECKILL:
				// 秒杀成功
				InquiryInfo inquiryInfo = FileStorage.getInstance().getObjectValue("current_inquiry",
						InquiryInfo.class);
				// Keeps a local SubjectInquiry built from the stored order.
				SubjectInquiry po = new SubjectInquiry(inquiryInfo);

				dbSubjectInquiry.create(po);
				Toast.makeText(this, "抢单成功", Toast.LENGTH_SHORT).show();

				// Index row for the new consultation. serviceId is "1", commentStatus is "2",
				// imStatus is "1", and both times are set to now.
				SubjectIndex subjectIndex = new SubjectIndex();
				subjectIndex.setId(Utils.getUUID());
				subjectIndex.setAcceptTime(System.currentTimeMillis());
				subjectIndex.setUid(inquiryInfo.getUid());
				subjectIndex.setSubjectId(inquiryInfo.getWenzhenId());
				subjectIndex.setServiceId("1");
				subjectIndex.setOrderId(inquiryInfo.getOrderId());
				subjectIndex.setTotalPrice(inquiryInfo.getTotalPrice().toString());
				subjectIndex.setCommentStatus("2");
				subjectIndex.setImStatus("1");
				subjectIndex.setActivityTime(System.currentTimeMillis());
				Map<String, Object> map = new HashMap<>();
				map.put("subjectId", inquiryInfo.getWenzhenId());
				// The map gives subjectId as the match column for createIfNotExists.
				dbServiceIndex.createIfNotExists(subjectIndex, map);

				// 抢单成功，发送广播，通知其他界面变化
				Intent broadcastIntent = new Intent();
				broadcastIntent.putExtra("subjectId", inquiryInfo.getWenzhenId());
				broadcastIntent.setAction("inquiry_seckill_add_success_action");
				// The broadcast goes out through lbm with the consultation id as "subjectId".
				lbm.sendBroadcast(broadcastIntent);

				// 抢单成功之后将当前订单的病例信息插入到本地数据库中
				if (list != null && list.size() > 0) {
					if (list.get(0).getIsValid().equals("1")) {
						String syptom = list.get(0).getSymptom(); //症状描述
						if (!Utils.isEmpty(syptom)) {
							caseDescStr = "症状描述:" + syptom + "\n";
						} else {
							caseDescStr = "症状描述:无" + "\n";
						}
						String allergicHistory = list.get(0).getAllergicHistory();//过敏史
						if (!Utils.isEmpty(allergicHistory)) {
							caseDescStr += "过敏史:" + allergicHistory + "\n";
						} else {
							caseDescStr += "过敏史:无" + "\n";
						}
						String diseaseHistory = list.get(0).getDiseaseHistory();//疾病史
						if (!Utils.isEmpty(diseaseHistory)) {
							caseDescStr += "疾病史:" + diseaseHistory + "\n";
						} else {
							caseDescStr += "疾病史:无" + "\n";
						}
						addIMRecord(caseDescStr, String.valueOf(1), inquiryInfo.getWenzhenId());

						String casePics = list.get(0).getCasePics();//照片
						if (!Utils.isEmpty(casePics)) {
							// Each comma-separated picture path becomes its own type "2" record.
							// These are written after the text record and before the conclusion,
							// so the record times follow that order.
							String[] imgPath = casePics.split(",");
							for (int i = 0; i < imgPath.length; i++) {
								addIMRecord(imgPath[i], String.valueOf(2), inquiryInfo.getWenzhenId());
							}
						}

						String conclusion = list.get(0).getConclusion();//结论
						if (!Utils.isEmpty(conclusion)) {
							addIMRecord(conclusion, String.valueOf(1), inquiryInfo.getWenzhenId());
						}
					}
				}
				// The claimed order is dropped from the list fragment, but only while its static
				// instance exists.
				if (AskInQuiryFragment.getInstance() != null)
					AskInQuiryFragment.getInstance().removeItem(inquiryInfo.getOrderId());

				FileStorage.getInstance().saveValue("imStatus", "1");

				// 跳转到问诊对话界面
				Intent intent = new Intent();
				intent.putExtra("sessionId", inquiryInfo.getWenzhenId());
				intent.putExtra("subjectType", "2");
				intent.setClass(this, OnlineInquiryActivity.class);
				startActivity(intent);
				finish();
				break;
		}
	}

	/**
	 * 将对应的几条消息插入到数据库中
	 */
	private void addIMRecord(String msg, String type, String subjectId) {
		IMRecord imRecord = new IMRecord();
		imRecord.setId(Utils.getUUID());
		imRecord.setMsg(msg);
		imRecord.setSendByMe(false);
		imRecord.setMsgType(type);
		imRecord.setSubjectId(subjectId);
		imRecord.setTime(System.currentTimeMillis());
		imRecord.setVoiceLength(0);
		imRecord.setRecordId(subjectId);//此时没有生成recordId，用subjectId来代理一下
		Map<String, Object> map = new HashMap<>();
		map.put("recordId", subjectId);
		dbIMRecord.create(imRecord);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
			case R.id.agree:
				// 请求秒杀服务-同意秒杀
				Map<String, String> map = new HashMap<>();
				map.put("token", FileStorage.getInstance().getValue("token"));
				map.put("orderId", FileStorage.getInstance().getObjectValue("current_inquiry", InquiryInfo.class)
						.getOrderId());
				map.put("did", FileStorage.getInstance().getObjectValue("current_doc", DoctorFunInfo.class)
						.getDid());
				request(Common.WENZHENSECKILL, PUtils.requestMapParam4Http(map), SECKILL);
				break;
			case R.id.orders_inquiry_title_return:
				finish();
				break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Adds one tappable thumbnail per picture and fills the three history texts, with a
	 * placeholder when a text is empty. Each call adds views to orders_inquiry_pics; it does not
	 * clear the views already there.
	 */
	private void fillData(CaseInfo caseInfo) {

		// A non-null but blank casePics still hides the "无照片描述" text, yet adds no image. Only null
		// shows the placeholder.
		if (caseInfo.getCasePics() != null) {
			picstxt.setVisibility(View.GONE);
			String[] pics = caseInfo.getCasePics().split(",");
			final ArrayList<String> list = new ArrayList<>();
			for (String picUrl : pics) {
				// Blank entries, such as those left by a trailing comma, are skipped. Every kept
				// URL has its first "s" replaced with "o".
				if (!picUrl.trim().equals("")) {
					list.add(picUrl.replaceFirst("s", "o"));
				}
			}

			for (int i = 0; i < list.size(); i++) {
				// The anonymous listener needs a final copy of the loop index.
				final int currentIndex = i;
				RelativeLayout rl = (RelativeLayout) getLayoutInflater().inflate(R.layout.add_no_img_item, null);// 默认图片
				ImageView imageView = (ImageView) rl.findViewById(R.id.img);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageView.setClickable(true);
				// Separate placeholder drawables are used while loading and on failure.
				ImageLoaderUtils.LoadImage(list.get(i), imageView, R.drawable.img_default_full, R.drawable.img_default);
				// 点击图片查看大图
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Opens AlertActivity with every picture URL and the tapped picture's
						// index as "start".
						Intent intent = new Intent();
						intent.putStringArrayListExtra("urls", list);
						intent.putExtra("start", currentIndex);
						intent.setClass(OrdersInquiryActivity.this, AlertActivity.class);
						startActivity(intent);
					}
				});

				orders_inquiry_pics.addView(rl, lp);
			}
		} else {
			picstxt.setVisibility(View.VISIBLE);
			picstxt.setText("无照片描述");
		}

		if (!Utils.isEmpty(caseInfo.getDiseaseHistory())) {
			diseaseDes.setText(caseInfo.getDiseaseHistory());
		} else {
			diseaseDes.setText("无疾病史");
		}

		if (!Utils.isEmpty(caseInfo.getAllergicHistory())) {
			orders_inquiry_allergy_txt.setText(caseInfo.getAllergicHistory());
		} else {
			orders_inquiry_allergy_txt.setText("无过敏史");
		}

		if (!Utils.isEmpty(caseInfo.getSymptom())) {
			orders_inquiry_symptoms_des_txt.setText(caseInfo.getSymptom());
		} else {
			orders_inquiry_symptoms_des_txt.setText("无症状描述");
		}
	}

	@Override
	public void onSuccessResponseNoProcessBar(JSONBaseEntity entity, int type) {
		super.onSuccessResponseNoProcessBar(entity, type);
		switch (type) {
			case LOADMEDICAL:
				MedicalEntity medicalEntity = (MedicalEntity) entity;
				com.ralroren.babamaidoctor.bean.CaseInfo cInfo = medicalEntity.getObj();
				CaseInfo caseInfo = new CaseInfo(cInfo);
				list.clear();
				list.add(caseInfo);
				fillData(caseInfo);
				// The case is saved only when isValid is "1", matched on caseId. Any other value
				// is shown but not stored, so the next visit asks the server again.
				if (cInfo.getIsValid().equals("1")) {
					Map<String, Object> m = new HashMap<>();
					m.put("caseId", caseInfo.getCaseId());
					dbCaseInfo.createIfNotExists(caseInfo, m);
				}
				break;
		}
	}

	@Override
	public void onMInvalidate(int m, final int type) {
		hideLoading();
		final InquiryInfo inquiryInfo = FileStorage.getInstance().getObjectValue("current_inquiry",
				InquiryInfo.class);
		switch (type) {
			case LOADMEDICAL:
				super.onMInvalidate(m, type);
				break;
			case SECKILL:
				// Codes -14, -141 and -142 each show a dialog that cannot be cancelled. Its OK
				// button removes the order from the list fragment and closes this screen. Any
				// other code falls back to the base handling.
				if (m == -14) {
					new AlertDialog.Builder(this).setTitle("抢单失败").setCancelable(false).setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (AskInQuiryFragment.getInstance() != null)
										AskInQuiryFragment.getInstance().removeItem(inquiryInfo.getOrderId());
									OrdersInquiryActivity.this.finish();
								}
							}).show();
				} else if (m == -141) {
					// 已经被别人完成
					new AlertDialog.Builder(this).setTitle("来晚一步 ...订单已被其他医生确认").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (AskInQuiryFragment.getInstance() != null)
										AskInQuiryFragment.getInstance().removeItem(inquiryInfo.getOrderId());
									OrdersInquiryActivity.this.finish();
								}
							}).show();
				} else if (m == -142) {
					// 已经被取消
					new AlertDialog.Builder(this).setTitle("额...订单已经被取消").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (AskInQuiryFragment.getInstance() != null)
										AskInQuiryFragment.getInstance().removeItem(inquiryInfo.getOrderId());
									OrdersInquiryActivity.this.finish();
								}
							}).show();
				} else {
					super.onMInvalidate(m, type);
				}
				break;
		}
	}
}
