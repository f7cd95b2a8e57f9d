/*
 * Shows one patient's profile to a doctor and lets the doctor rename, annotate and act on that
 * patient. On startup the activity builds request parameters from stored login data and the uid
 * extra, asks the server for the patient, and when the GETINFO response arrives parses its "list"
 * field into the patient field and fills the views from it. The patient field stays null until
 * that parse, so the actions that forward it to another screen check it first. A remark-name
 * dialog sends an update whose success writes the name back, and a local broadcast keeps the
 * description and photo grid in step with edits made on the condition-note screen.
 */
package com.ralroren.babamaidoctor.ui.patient.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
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
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.adapter.SquarePicAdapter;
import com.ralroren.babamaidoctor.bean.Patient4Present;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.ui.me.activity.rx.NewRxActivity;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PatientInfoActivity extends BaseActivity<JSONBaseEntity> {
	/**
	 * Created in initView; it reads the token, doctor id and uid when constructed, so the GETINFO
	 * request uses the values captured at that moment.
	 */
	private ParamsKeeper param;
	private ImageView head;
	private TextView name;
	private TextView gender_age;
	private TextView remarkdesc;
	private TextView mobile;
	private TextView send_message;
	private TextView send_rx;
	private RelativeLayout info_rl;
	private LinearLayout note;
	private RelativeLayout case_rl;
	private GridView pics;
	private AlertDialog alertDialog;
	private TextView remarkname;
	/**
	 * Request codes handed to request and returned as the type in onSuccessResponse, which
	 * switches on them to tell the two responses apart.
	 */
	private final int GETINFO = 0x01;
	private static final int MODIFYREMARKNAME = 0x02;
	private SquarePicAdapter adapter;
	/**
	 * The same list object backs the photo grid adapter and is sent to the full-screen viewer; it
	 * is cleared and refilled in place so the adapter keeps a valid reference.
	 */
	private ArrayList<String> picsUrl = new ArrayList<String>();
	/**
	 * Null until the GETINFO response is parsed; the remark name, description and pictures are
	 * written onto it later, so screens opened afterwards receive current values.
	 */
	private Patient4Present patient;


	@Override
	public void initView() {
		super.initView();
		initLoadProgressDialog();
		setContentView(R.layout.activity_patient_info);
		// The right-hand top bar button opens the case history, but only once the patient has
		// loaded.
		new TopbarBuilder.Builder(this, "患者资料").addBackFunction().setRightTxetView("查看病历",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(patient!=null){
							Intent intent = new Intent();
							intent.setClass(PatientInfoActivity.this, CaseHostoryActivity.class);
							intent.putExtra("patient", patient);
							startActivity(intent);
						}
					}
				});

		param = new ParamsKeeper();
		head = (ImageView) findViewById(R.id.head);
		name = (TextView) findViewById(R.id.name);
		remarkname=(TextView) findViewById(R.id.remarkname);
		gender_age = (TextView) findViewById(R.id.gender_age);
		remarkdesc = (TextView) findViewById(R.id.remarkdesc);
		mobile = (TextView) findViewById(R.id.mobile);
		send_message = (TextView) findViewById(R.id.send_message);
		send_rx = (TextView) findViewById(R.id.send_rx);
		info_rl = (RelativeLayout) findViewById(R.id.info_rl);
		note = (LinearLayout) findViewById(R.id.note);
		case_rl=(RelativeLayout) findViewById(R.id.case_rl);
		pics = (GridView) findViewById(R.id.pics);
		
		adapter = new SquarePicAdapter(this, picsUrl);
		pics.setAdapter(adapter);
		// The viewer gets the tapped index plus the whole URL list, so it can start at that photo
		// and page through the others.
		pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.setClass(PatientInfoActivity.this, AlertActivity.class);
				intent.putExtra("start", position);
				intent.putStringArrayListExtra("urls", picsUrl);
				startActivity(intent);
			}
		});

		// pressEvent switches on these views' ids to decide what each click does.
		info_rl.setOnClickListener(this);
		case_rl.setOnClickListener(this);
		note.setOnClickListener(this);
		send_message.setOnClickListener(this);
		send_rx.setOnClickListener(this);

		init();
		
		registerReceiver();
	}
	
	private void init(){
		request(Common.INTERVIEWPATIENTINFO, param.TransToMap(), GETINFO);
	}

	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_conditionnote");
		lbm.registerReceiver(updateConditionnoteReceiver, filter);
	}
	
	/**
	 * Applies an edit from the condition-note screen: an empty description hides its text view,
	 * and the new picture string replaces the grid contents and is stored on the patient, so a
	 * later remark-name save resends it.
	 */
	private BroadcastReceiver updateConditionnoteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Utils.isEmpty(intent.getStringExtra("remarkDesc"))){
				remarkdesc.setVisibility(View.GONE);
			}else{
				remarkdesc.setVisibility(View.VISIBLE);
				remarkdesc.setText(intent.getStringExtra("remarkDesc"));
			}
			patient.setRemarkPics(intent.getStringExtra("remarkPics"));
			patient.setRemarkDesc(intent.getStringExtra("remarkDesc"));
			stringsUrlToList(intent.getStringExtra("remarkPics"));
			adapter.notifyDataSetChanged();
		}
	};
	
	
	/**
	 * Fills the header, remark name, gender, age and phone, then the description and photo grid;
	 * an empty description hides its view.
	 */
	private void fillData(Patient4Present patient) {
		ImageLoaderUtils.LoadImage(patient.getUserIcon(), head, R.drawable.boy90, R.drawable.boy90);
		name.setText(patient.getNickname());
		setRemarkname(patient.getRemarkName());
		gender_age.setText(Utils.getSex(patient.getSex()) + "   " + patient.getAge());
		mobile.setText("联系方式:  " + patient.getMobile());
		if(Utils.isEmpty(patient.getRemarkDesc())){
			remarkdesc.setVisibility(View.GONE);
		}else{
			remarkdesc.setVisibility(View.VISIBLE);
			remarkdesc.setText(patient.getRemarkDesc());
		}
		
		// stringsUrlToList calls split on its argument, so it is only called when a picture string
		// is present.
		if(!Utils.isEmpty(patient.getRemarkPics())){
			stringsUrlToList(patient.getRemarkPics());
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Null or empty shows as blank text, while the raw value is still stored on the patient.
	 */
	private void setRemarkname(String remarkName){
		remarkname.setText(Utils.isEmpty(remarkName) ? "":remarkName);
		patient.setRemarkName(remarkName);
	}
	
	/**
	 * Rebuilds picsUrl from a comma-separated string, dropping empty pieces and the literal text
	 * "null"; for example "a.jpg,,null,b.jpg" yields [a.jpg, b.jpg].
	 */
	private void stringsUrlToList(String remarkPic){
		picsUrl.clear();
		String[] remarkPics = remarkPic.split(",");
		for(String pic : remarkPics){
			if(!Utils.isEmpty(pic) && !"null".equals(pic)){
				picsUrl.add(pic);
			}
		}
	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.info_rl:
			modifyName();
			break;
		case R.id.note:
			if(patient!=null){
				Intent intent = new Intent();
				intent.setClass(this, PatientConditionNoteActivity.class);
				intent.putExtra("patient", patient);
				startActivity(intent);
			}
			break;
		case R.id.send_rx:
			if(patient!=null){
				Intent intent= new Intent();
				intent.setClass(this, NewRxActivity.class);
				intent.putExtra("patient", patient);
				startActivity(intent);
			}
			break;
		case R.id.send_message:
			// Each entry has the form "uid,displayName" and prefers the remark name over the
			// nickname; uid 42 with no remark name and nickname nick gives "42,nick".
			if(patient!=null){
				ArrayList<String> uids = new ArrayList<String>();
				
				if(!Utils.isEmpty(patient.getRemarkName())){
					uids.add(patient.getUid() + "," + patient.getRemarkName());
				}else{
					uids.add(patient.getUid() + "," + patient.getNickname());
				}
				
				Intent intent = new Intent();
				intent.setClass(this, SendInterviewActivity.class);
				intent.putStringArrayListExtra("uids", uids);
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * The dialog is built once and reused, so the edit field is prefilled only on the first open;
	 * later opens show whatever text was left in it.
	 */
	private void modifyName() {
		if(patient!=null){
			if(alertDialog==null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				View view = View.inflate(this, R.layout.activity_patient_info_modify_name, null);
				final EditText name = (EditText) view.findViewById(R.id.name);
				name.setText(Utils.isEmpty(patient.getRemarkName())?"":""+patient.getRemarkName());
				name.setSelection(name.getText().toString().length());
				builder.setView(view);
				TextView cancel = (TextView) view.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				TextView confirm = (TextView) view.findViewById(R.id.confirm);
				confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DoctorFunInfo dfi = FileStorage.getInstance()
								.getObjectValue("current_doc_manage", DoctorFunInfo.class);
						// If no current doctor is stored, nothing is sent and the dialog stays
						// open.
						if (dfi != null) {
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("followId", patient.getFollowId());
							map.put("token", FileStorage.getInstance().getValue("token"));
							map.put("did", dfi.getDid());
							// The typed name is kept aside because the view and patient are only
							// updated when the MODIFYREMARKNAME response succeeds.
							newRemarkName = name.getText().toString();
							map.put("remarkName", name.getText().toString());
							// The description and pictures go out unchanged alongside the new
							// name, since this one request carries all three remark fields.
							map.put("remarkDesc",patient.getRemarkDesc());
							map.put("remarkPics",patient.getRemarkPics());
							request(Common.DOCTORREMARK, PUtils.requestMapParam4Http(map),MODIFYREMARKNAME);
							alertDialog.dismiss();
						}
					}
				});

				alertDialog = builder.create();
			}
			alertDialog.show();
		}
	}
	
	private String newRemarkName = "";

	@Override
	public void onSuccessResponse(String jsonString, int type) {
		super.onSuccessResponse(jsonString, type);
		switch (type) {
		case GETINFO:
			try {
				JSONObject jsonObject = new JSONObject(jsonString);
				Gson gson = new Gson();
				// Any parse failure is only printed, which leaves the views unfilled.
				patient = gson.fromJson(jsonObject.getString("list"), 
						Patient4Present.class);
				fillData(patient);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case MODIFYREMARKNAME:
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			setRemarkname(newRemarkName);
			break;
		default:
			break;
		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration made in registerReceiver.
		lbm.unregisterReceiver(updateConditionnoteReceiver);
	}

	/**
	 * Its values are read in field initializers, so it needs the activity's intent and a stored
	 * current doctor when it is created; TransToMap then only packs them.
	 */
	class ParamsKeeper {
		private String token = FileStorage.getInstance().getValue("token");
		private String did = FileStorage.getInstance()
				.getObjectValue("current_doc_manage", DoctorFunInfo.class).getDid();
		private String uid = getIntent().getSerializableExtra("uid").toString();

		public Map<String, String> TransToMap() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("token", token);
			map.put("did", did);
			map.put("uid", uid);
			return PUtils.requestMapParam4Http(map);
		}
	}
}
