/*
 * Composes a new prescription for one patient. The patient header is filled from a consultation
 * record, which can restore a saved draft, or from a patient record. Prescription entries sit in a
 * swipeable list, and the total drug price is recomputed whenever that list changes. Entries
 * delivered in a new intent are appended, entries edited in ModelInfoActivity are written back in
 * onActivityResult, and entries swiped away are removed. Preview checks the two text fields, packs
 * everything into a NewRxEntity and starts RxOrderStatusActivity; when that returns OK this screen
 * finishes.
 */
package com.ralroren.babamaidoctor.ui.me.activity.rx;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ToastUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.Patient4Present;
import com.ralroren.babamaidoctor.bean.rx.DrugInfo;
import com.ralroren.babamaidoctor.bean.rx.NewRxEntity;
import com.ralroren.babamaidoctor.bean.rx.NewRxTempSaveData;
import com.ralroren.babamaidoctor.bean.rx.RxModelInfo;
import com.ralroren.babamaidoctor.bean.rx.RxModelListInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.activity.IMActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.view.swipemenulistview.SwipeMenu;
import com.view.swipemenulistview.SwipeMenuCreator;
import com.view.swipemenulistview.SwipeMenuItem;
import com.view.swipemenulistview.SwipeMenuXListView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 新建处方
 * 
 */
public class NewRxActivity extends BaseActivity<JSONBaseEntity> {

	private ImageView head, modify;
	private TextView name, sex, age, time, price;
	private EditText allergicHistory, conclusion;
	private TextView preview;
	private SwipeMenuXListView listView;
	private RxAdapter adapter;
	private Intent intent;

	private RelativeLayout addRx;

	/**
	 * Shared by reference with RxAdapter, so changing it and then calling notifyDataSetChanged is
	 * how rows update. After each change the preview button is enabled according to whether
	 * entries remain, and the price text is recomputed from this list.
	 */
	private ArrayList<RxModelListInfo> list = new ArrayList<RxModelListInfo>();

	/**
	 * Intent keys. EXTRA_MODEL_INFO carries an entry to append in onNewIntent,
	 * EXTRA_MODEL_INFO_BY_RESULT carries an edited entry in a result, and EXTRA_POSITION_IN_NEW_RX
	 * carries that entry's zero-based index in list.
	 */
	public static final String EXTRA_MODEL_INFO = "extra_model_info";
	public static final String EXTRA_MODEL_INFO_BY_RESULT = "extra_model_info_by_result";
	public static final String EXTRA_POSITION_IN_NEW_RX = "extra_position";
	
	/**
	 * subjectIndex (consultation path) is checked before patient in every branch, so patient
	 * drives the screen only when subjectIndex is null.
	 */
	private SubjectIndex subjectIndex;
	private Patient4Present patient;
	/**
	 * Draft restored only on the consultation path.
	 */
	private NewRxTempSaveData newRxTempSaveData;

	private String did;
	
	private final static int INFO = 1;

	/**
	 * Request codes that onActivityResult uses to tell apart the three screens started for a
	 * result.
	 */
	private static final int REQUEST_MODIFY_RX = 1;
	private static final int REQUEST_PREVIEW_RX = 2;
	private static final int REQUEST_CODE_MODIFY_PATIENT_INFO = 3;

	/**
	 * Builds a single red "删除" (delete) item per row, so the menu click listener only sees index
	 * 0.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "open" item
			SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
			// set item background
			openItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x00, 0x00)));
			// set item width
			openItem.setWidth(Utils.dip2px(NewRxActivity.this, 70));
			// set item title
			openItem.setTitle("删除");
			// set item title fontsize
			openItem.setTitleSize(16);
			// set item title font color
			openItem.setTitleColor(Color.WHITE);
			// add to menu
			menu.addMenuItem(openItem);
		}
	};

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_rx_new);

		new TopbarBuilder.Builder(this, "新建处方").setLeftImageSrc(R.drawable.ic_back_blue).setLeftImageOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
			}
		});

		// The login record's did, copied into every NewRxEntity built for preview.
		did = DbUtils.getCurrentLoginFunInfo().getDid();

		head = (ImageView) findViewById(R.id.head);
		modify = (ImageView) findViewById(R.id.modify);
		modify.setOnClickListener(this);

		name = (TextView) findViewById(R.id.name);
		sex = (TextView) findViewById(R.id.sex);
		age = (TextView) findViewById(R.id.age);
		time = (TextView) findViewById(R.id.time);

		allergicHistory = (EditText) findViewById(R.id.allergicHistory);
		conclusion = (EditText) findViewById(R.id.conclusion);

		price = (TextView) findViewById(R.id.price);
		preview = (TextView) findViewById(R.id.preview);
		preview.setOnClickListener(this);

		addRx = (RelativeLayout) findViewById(R.id.addRx);

		adapter = new RxAdapter(this, list);
		listView = (SwipeMenuXListView) findViewById(R.id.listView);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Removing an entry also refreshes the preview state and the price. For example,
				// swiping away the last entry disables preview and shows "0.00元".
				switch (index) {
				case 0:
					list.remove(position);
					adapter.notifyDataSetChanged();
					preview.setEnabled(list.size() > 0);
					price.setText(getDrugsPrice(list) + "元");
					break;
				}
				return false;
			}
		});
		listView.setSwipeDirection(1);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 第0项为列表头部
				if (position != 0 && !list.isEmpty()) {
					Intent intent = new Intent(NewRxActivity.this, ModelInfoActivity.class);
					intent.putExtra("from", 4);
					intent.putExtra("model_info", (Serializable) list.get(position - 1));
					intent.putExtra("position", position - 1);
					startActivityForResult(intent, REQUEST_MODIFY_RX);
				}
			}

		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return false;
			}
		});

		addRx.setOnClickListener(this);

		// subjectIndex takes precedence over patient, and the draft is read only when subjectIndex
		// is present.
		intent = getIntent();
		if (intent != null) {
			subjectIndex = (SubjectIndex) intent.getSerializableExtra("subjectIndex");
			patient = (Patient4Present) intent.getSerializableExtra("patient");

			if (subjectIndex != null) {
				newRxTempSaveData = (NewRxTempSaveData) intent.getSerializableExtra("tempSaveData");
				fillPatientInfoFromIm();
			} else if (patient != null) {
				fillPatientInfoFromPatientManage();
			}
		}
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);

		switch (id) {
		case R.id.modify:
			// Opens the patient-info editor with the displayed values; the age is passed through
			// Utils.getAge from the displayed age text.
			Intent intent = new Intent(this, ModifyPaitentInfoActivity.class);
			intent.putExtra("name", name.getText().toString());
			intent.putExtra("sex", sex.getText().toString());
			intent.putExtra("age", Utils.getAge(age.getText().toString()));
			startActivityForResult(intent, REQUEST_CODE_MODIFY_PATIENT_INFO);
			break;
		case R.id.addRx:
			Intent intent2 = new Intent(this, NewRxBySelectedActivity.class);
			startActivity(intent2);
			break;
		case R.id.preview:
			String allergicHistoryText = allergicHistory.getText().toString().trim();
			String conclusionText = conclusion.getText().toString().trim();

			// Both fields must be non-empty after trimming. Focus moves to the first empty field
			// and nothing is launched.
			if (Utils.isEmpty(allergicHistoryText)) {
				ToastUtils.showToast(NewRxActivity.this, "请填写过敏史");
				allergicHistory.requestFocus();
				return;
			}
			if (Utils.isEmpty(conclusionText)) {
				ToastUtils.showToast(NewRxActivity.this, "请填写诊断结果");
				conclusion.requestFocus();
				return;
			}

			Intent intent3 = new Intent(this, RxOrderStatusActivity.class);
			// "from" is 1 on the consultation path and 2 on the patient path; the two entities
			// differ in carrying a wenzhenId or a userId.
			if (subjectIndex != null) {
				intent3.putExtra("from", 1);
				intent3.putExtra("entity", buildRxEntityFromIm(allergicHistoryText, conclusionText));
			} else if (patient != null) {
				intent3.putExtra("from", 2);
				intent3.putExtra("entity", buildRxEntityFromPatientManage(allergicHistoryText, conclusionText));
			}
			startActivityForResult(intent3, REQUEST_PREVIEW_RX);
			break;
		}
	}
	
	/**
	 * Sums price × dose × times over every drug of every RxModelInfo of every entry, skipping null
	 * or empty inner lists. Example: one entry with times 3 and drugs (price 2.5, dose 2) and
	 * (price 1.2, dose 1) gives 15 + 3.6 = 18.6, returned as "18.60". An empty list gives "0.00";
	 * a null list throws.
	 */
	private String getDrugsPrice(ArrayList<RxModelListInfo> list) {
		if (list == null) {
			throw new NullPointerException();
		}
		
		double total = 00.00;
		
		if (list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				ArrayList<RxModelInfo> rxList = list.get(i).getRx();
				if (rxList != null && rxList.size() > 0) {
					for (int j = 0; j < rxList.size(); j++) {
						int times = rxList.get(j).getTimes();
						ArrayList<DrugInfo> drugList = rxList.get(j).getDrugDoseFormBeanList();
						if (drugList != null && drugList.size() > 0) {
							for (int k = 0; k < drugList.size(); k++) {
								total +=  drugList.get(k).getPrice()
										* drugList.get(k).getDose() * times;
							}
						}
					}
				}
			}
		}
		
		// The "0.00" pattern always keeps the leading zero and exactly two decimals; DecimalFormat
		// rounds half-even by default.
		DecimalFormat  formatter = new DecimalFormat("0.00");
		
		return formatter.format(total);
	}

	/**
	 * Preview payload for the consultation path, with wenzhenId taken from
	 * subjectIndex.getSubjectId(). Patient fields are read back from the header views, so edits
	 * made in the patient-info screen are included.
	 */
	private NewRxEntity buildRxEntityFromIm(String allergicHistoryText, String conclusionText) {
		NewRxEntity newRxEntity = new NewRxEntity();
		newRxEntity.setDid(did);
		newRxEntity.setWenzhenId(subjectIndex.getSubjectId());
		newRxEntity.setAllergicHistory(allergicHistoryText);
		newRxEntity.setConclusion(conclusionText);
		// Integer.valueOf throws NumberFormatException unless Utils.getAge returns a plain integer
		// string for the displayed age text.
		newRxEntity.setPatientAge(Integer.valueOf(Utils.getAge(age.getText().toString())));
		newRxEntity.setPatientName(name.getText().toString());
		// Sex is encoded as "1" for "男" and "0" for anything else, including empty text.
		newRxEntity.setPatientSex(sex.getText().toString().equals("男") ? "1" : "0");
		newRxEntity.setPrescriptionListJson(getPrescriptionListJson());
		newRxEntity.setDrugsPrice(getDrugsPrice(list));
		return newRxEntity;
	}

	/**
	 * Same payload as the consultation path, except it is keyed by the patient's uid via setUserId
	 * rather than a consultation id.
	 */
	private NewRxEntity buildRxEntityFromPatientManage(String allergicHistoryText, String conclusionText) {
		NewRxEntity newRxEntity = new NewRxEntity();
		newRxEntity.setDid(did);
		newRxEntity.setUserId(patient.getUid());
		newRxEntity.setAllergicHistory(allergicHistoryText);
		newRxEntity.setConclusion(conclusionText);
		newRxEntity.setPatientAge(Integer.valueOf(Utils.getAge(age.getText().toString())));
		newRxEntity.setPatientName(name.getText().toString());
		newRxEntity.setPatientSex(sex.getText().toString().equals("男") ? "1" : "0");
		newRxEntity.setPrescriptionListJson(getPrescriptionListJson());
		newRxEntity.setDrugsPrice(getDrugsPrice(list));
		return newRxEntity;
	}

	/**
	 * Draft values, when present and non-empty, take the place of the record's name, sex and age.
	 * Otherwise the record is used: sex "1" shows "男" and any other value "女", and the age gets a
	 * "岁" suffix. The order creation time is always shown.
	 */
	private void fillPatientInfoFromIm() {
		if (subjectIndex != null) {
			if (!Utils.isEmpty(subjectIndex.getPatientHeadPic())) {
				ImageLoaderUtils.LoadImage(ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90),
						subjectIndex.getPatientHeadPic(), head);
			}
			
			if (newRxTempSaveData != null) {
				if (!Utils.isEmpty(newRxTempSaveData.getName())) {
					name.setText(newRxTempSaveData.getName());
				}
				if (!Utils.isEmpty(newRxTempSaveData.getSex())) {
					sex.setText(newRxTempSaveData.getSex());
				}
				if (!Utils.isEmpty(newRxTempSaveData.getAge())) {
					age.setText(newRxTempSaveData.getAge());
				}
				if (!Utils.isEmpty(newRxTempSaveData.getAllergicHistory())) {
					allergicHistory.setText(newRxTempSaveData.getAllergicHistory());
				}
				if (!Utils.isEmpty(newRxTempSaveData.getConclusion())) {
					conclusion.setText(newRxTempSaveData.getConclusion());
				}
				// Restoring draft entries also restores the preview state and the price. A draft
				// without entries leaves preview disabled.
				if (newRxTempSaveData.getList() != null && newRxTempSaveData.getList().size() > 0) {
					list.addAll(newRxTempSaveData.getList());
					adapter.notifyDataSetChanged();
					preview.setEnabled(true);
					price.setText(getDrugsPrice(newRxTempSaveData.getList()) + "元");
				} else {
					preview.setEnabled(false);
				}
			} else {
				if (!Utils.isEmpty(subjectIndex.getName())) {
					name.setText(subjectIndex.getName());
				}
				if (!Utils.isEmpty(subjectIndex.getSex())) {
					sex.setText("1".equals(subjectIndex.getSex()) ? "男" : "女");
				}
				if (subjectIndex.getAge() != null) {
					age.setText(subjectIndex.getAge() + "岁");
				}
			}
			time.setText(Utils.getYTDTime(subjectIndex.getOrderCreateTime(), "yyyy-MM-dd HH:mm:ss"));
		}
	}

	/**
	 * Fills the header from the patient record and clears the time field.
	 */
	private void fillPatientInfoFromPatientManage() {
		if (patient != null) {
			if (!Utils.isEmpty(patient.getUserIcon())) {
				ImageLoaderUtils.LoadImage(ImageLoaderUtils.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90),
						patient.getUserIcon(), head);
			}
			if (!Utils.isEmpty(patient.getNickname())) {
				name.setText(patient.getNickname());
			}
			if (!Utils.isEmpty(patient.getSex())) {
				sex.setText("1".equals(patient.getSex()) ? "男" : "女");
			}
			if (patient.getAge() != null) {
				age.setText(patient.getAge() + "岁");
			}
			time.setText("");
		}
	}

	/**
	 * 获取处方列表的json串，以供创建订单提交使用
	 * 
	 * @return
	 */
	private String getPrescriptionListJson() {

		// Only the first RxModelInfo of each entry's getRx() goes into the JSON, in list order,
		// serialized by Gson as ArrayList<RxModelInfo>.
		ArrayList<RxModelInfo> prescriptionList = new ArrayList<RxModelInfo>();

		for (int y = 0; y < list.size(); y++) {

			prescriptionList.add(list.get(y).getRx().get(0));
		}
		Gson gson = new Gson();
		String json2 = gson.toJson(prescriptionList, new TypeToken<ArrayList<RxModelInfo>>() {
		}.getType());

		return json2;
	}

	/**
	 * Shows each entry as "处方N" (one-based) followed by its name in full-width brackets, or "（新建）"
	 * when the name is empty. Row views are reused through the RxViewHolder stored in each row's
	 * tag.
	 */
	class RxAdapter extends BaseAdapter {

		public RxAdapter(Context mContext, ArrayList<RxModelListInfo> list) {
			this.context = mContext;
			infos = list;
		}

		private Context context;
		private ArrayList<RxModelListInfo> infos;

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RxViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_rx_new, null);
				viewHolder = new RxViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.name1 = (TextView) convertView.findViewById(R.id.name1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RxViewHolder) convertView.getTag();
			}

			viewHolder.name.setText("处方" + (position + 1));
			String infoName = infos.get(position).getName();
			if (Utils.isEmpty(infoName)) {
				viewHolder.name1.setText("（新建）");
			} else {
				viewHolder.name1.setText("（" + infoName + "）");
			}

			return convertView;
		}

		class RxViewHolder {
			TextView name, name1;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK results are handled, so cancelling any child screen changes nothing.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_MODIFY_RX:
				// The edited entry's name and prescription JSON are copied onto the existing
				// object at the returned index. An index of -1 means none was sent, and the result
				// is ignored.
				if (data != null) {
					RxModelListInfo modelInfo = (RxModelListInfo) data.getSerializableExtra(EXTRA_MODEL_INFO_BY_RESULT);
					int position = data.getIntExtra(EXTRA_POSITION_IN_NEW_RX, -1);
					if (modelInfo != null && position != -1) {
						RxModelListInfo listInfo = list.get(position);
						position++;
						listInfo.setName(modelInfo.getName());
						listInfo.setPrescriptionListJson(modelInfo.getPrescriptionListJson());
						adapter.notifyDataSetChanged();
						preview.setEnabled(true);
						price.setText(getDrugsPrice(list) + "元");
					}
				}
				break;
			case REQUEST_PREVIEW_RX:
				// An OK result from the preview screen ends this screen as well.
				finish();
				break;
			case REQUEST_CODE_MODIFY_PATIENT_INFO:
				String uname = data.getStringExtra("name");
				String usex = data.getStringExtra("sex");
				String uage = data.getStringExtra("age");
				// Patient-info edits apply only when name, sex and age are all non-empty. The "岁"
				// suffix keeps the age text in the same form the fill methods produce.
				if (!Utils.isEmpty(uname) && !Utils.isEmpty(usex) && !Utils.isEmpty(uage)) {
					name.setText(uname);
					sex.setText(usex);
					age.setText(uage + "岁");
				}
				break;
			}

		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			RxModelListInfo modelInfo = (RxModelListInfo) intent.getSerializableExtra(EXTRA_MODEL_INFO);
			int position = intent.getIntExtra(EXTRA_POSITION_IN_NEW_RX, -1);
			if (modelInfo != null) {
				list.add(modelInfo);
				adapter.notifyDataSetChanged();
				preview.setEnabled(true);
				price.setText(getDrugsPrice(list) + "元");
			} else if (position != -1) {
				list.remove(position);
				adapter.notifyDataSetChanged();
				if (list.size() == 0) {
					preview.setEnabled(false);
				} else {
					preview.setEnabled(true);
				}
				price.setText(getDrugsPrice(list) + "元");
			}
		}
	}

	/**
	 * Stores the header values as displayed, e.g. "男" or "30岁", which fillPatientInfoFromIm writes
	 * back verbatim. The two text fields are stored only when non-empty, and the activity's list
	 * is passed as the entry list.
	 */
	private NewRxTempSaveData buildTempSaveData() {
		NewRxTempSaveData tempSaveData = new NewRxTempSaveData();
		
		String name1 = name.getText().toString();
		tempSaveData.setName(name1);
		String sex1 = sex.getText().toString();
		tempSaveData.setSex(sex1);
		String age1 = age.getText().toString();
		tempSaveData.setAge(age1);
		String allergicHistoryStr = allergicHistory.getText().toString().trim();
		if (!Utils.isEmpty(allergicHistoryStr)) {
			tempSaveData.setAllergicHistory(allergicHistoryStr);
		}
		String conclusionStr = conclusion.getText().toString().trim();
		if (!Utils.isEmpty(conclusionStr)) {
			tempSaveData.setConclusion(conclusionStr);
		}
		
		tempSaveData.setList(list);
		
		return tempSaveData;
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	/**
	 * The patient path simply finishes. The consultation path asks whether to save. Saving starts
	 * IMActivity with the draft under "tempSaveData", the key initView reads, then finishes;
	 * cancelling finishes without saving.
	 */
	private void back() {
		if (subjectIndex == null) {
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("是否保存已填写的数据？")
					.setPositiveButton("保存", new DialogInterface.OnClickListener() {// 添加确定按钮
						@Override
						public void onClick(DialogInterface dialog, int which) {// 确定按钮的响应事件
							dialog.dismiss();
							Intent intent = new Intent(NewRxActivity.this, IMActivity.class);
							intent.putExtra("tempSaveData", buildTempSaveData());
							startActivity(intent);
							finish();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {// 添加返回按钮
				@Override
				public void onClick(DialogInterface dialog, int which) {// 响应事件
					dialog.dismiss();
					finish();
				}
			}).show();
		}
	}
}
