/*
 * Shows the doctor's stored profile, lets the user open the head and ID-card pictures full-screen,
 * pick a new head picture, and upload it on save. initView reads the DoctorUserInfo saved under
 * "doctorInfo", fills the text views, shows the layouts for the role type, and builds the list of
 * original-size image URLs. pressEvent routes the clicks. The picture dialog, onActivityResult and
 * the save task all use the same headPath, so a picked picture is what the save button uploads.
 * onDestroy lets PicSelector recycle its pictures.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.PicSelector;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class UpdateInfoActivity extends BaseActivity {

	private LinearLayout back, cerLayout, schoolLayout, departmentLayout, titleLayout;
	private RelativeLayout headLayout;
	private Button saveBtn;
	private RoundImageView headImg;
	private ImageView cardImg;
	private TextView nameEdt, hospitalEdt, departmentEdt, titleEdt, cerEdt,
			diseaEdt, descEdt, schoolEdt;

	private DoctorUserInfo info;
	private PicSelector picSelector;
	
	/**
	 * Set to true once a picture result comes back with RESULT_OK.
	 */
	private boolean isPhotoChanged;
	private Map<String, String> map;
    private AlertDialog dialog;
    /**
     * Original-size URLs for the full-screen viewer, in the order head then card, each added only
     * when that image has a URL, so it holds zero, one or two entries.
     */
    private ArrayList<String> list = new ArrayList<String>();

    public byte flag = 0; // 1，裁剪头像
	
	private String url = "/doctor/center/updbaseinfo";
	/**
	 * Shared file path: handed to the picture dialog and to PicSelector's result handling, and
	 * used as the upload source, which deletes it afterwards.
	 */
	private String headPath = Constants.SD_PATH + "/head.jpg";

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_updateinfo);
		initLoadProgressDialog();
		initHandler();
		initQueue(this);
		picSelector = new PicSelector(this);
		map = new HashMap<String, String>();
		// The code below calls methods on info and on info.getRoleType() with no null check, so a
		// profile with a role type must already be stored before this screen opens.
		info = FileStorage.getInstance().getObjectValue("doctorInfo",
				DoctorUserInfo.class);

		back = (LinearLayout) findViewById(R.id.login_return);
		headLayout = (RelativeLayout) findViewById(R.id.updateinfo_head);
		headImg = (RoundImageView) findViewById(R.id.updateinfo_head_img);
		cardImg = (ImageView) findViewById(R.id.updateinfo_card_img);
		nameEdt = (TextView) findViewById(R.id.updateinfo_name_edt);
		hospitalEdt = (TextView) findViewById(R.id.updateinfo_hospital_edt);
		departmentEdt = (TextView) findViewById(R.id.updateinfo_department_edt);

		titleEdt = (TextView) findViewById(R.id.updateinfo_title_edt);
		cerEdt = (TextView) findViewById(R.id.updateinfo_cer_edt);
		diseaEdt = (TextView) findViewById(R.id.updateinfo_diease_edt);
		descEdt = (TextView) findViewById(R.id.updateinfo_desc_edt);
		schoolEdt = (TextView) findViewById(R.id.updateinfo_school_edt);
		saveBtn = (Button) findViewById(R.id.updateinfo_save_btn);
		cerLayout = (LinearLayout) findViewById(R.id.cer_layout);
		schoolLayout = (LinearLayout) findViewById(R.id.school_layout);
		departmentLayout = (LinearLayout) findViewById(R.id.department_layout);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);

		diseaEdt.setMovementMethod(ScrollingMovementMethod.getInstance());
		descEdt.setMovementMethod(ScrollingMovementMethod.getInstance());

		// Each image that has a URL is loaded with a placeholder and error image, and its
		// original-size URL is appended to list.
		if (info.getHeadPicUrl() != null) {
			ImageLoaderUtils.LoadImage(info.getHeadPicUrl(), headImg,
					R.drawable.boy120, R.drawable.boy120);
			list.add(ParamsUtils.getOriginalPicUrl(info.getHeadPicUrl()));
		} else {
			headImg.setImageResource(R.drawable.boy120);
		}
		
		if (!Utils.isEmpty(info.getIdCardUrl())) {

			ImageLoaderUtils.LoadImage(info.getIdCardUrl(), cardImg,
					R.drawable.boy120, R.drawable.boy120);

			list.add(ParamsUtils.getOriginalPicUrl(info.getIdCardUrl()));
		} else {
			cardImg.setImageResource(R.drawable.u_regdoctor_idcard);
		}

		// Role "1" shows the certificate, department and title rows and hides school; role "2"
		// does the reverse; any other value leaves the layout's own visibility.
		if (info.getRoleType().equals(String.valueOf(1))) {
			cerLayout.setVisibility(View.VISIBLE);
			departmentLayout.setVisibility(View.VISIBLE);
			titleLayout.setVisibility(View.VISIBLE);
			schoolLayout.setVisibility(View.GONE);
		} else if (info.getRoleType().equals(String.valueOf(2))) {
			cerLayout.setVisibility(View.GONE);
			departmentLayout.setVisibility(View.GONE);
			titleLayout.setVisibility(View.GONE);
			schoolLayout.setVisibility(View.VISIBLE);
		}

		nameEdt.setText(info.getName());
		hospitalEdt.setText(info.getHospitalName());
		departmentEdt.setText(info.getDepartmentName());
		diseaEdt.setText(info.getSpecialty());
		cerEdt.setText(info.getDoctorCertificate());
		titleEdt.setText(info.getDoctorTitleName());
		schoolEdt.setText(info.getSchoolName());


		// Only these five views get click listeners here.
		back.setOnClickListener(this);
		cardImg.setOnClickListener(this);
		headImg.setOnClickListener(this);
		headLayout.setOnClickListener(this);
		saveBtn.setOnClickListener(this);

	}
	
	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.login_return:
			finish();
			break;
		// The head dialog gets headPath so the picked picture and the later upload refer to the
		// same file.
		case R.id.updateinfo_head:
			flag = 1;
			picSelector.showImageDialog(headPath);
			break;
		case R.id.updateinfo_head_img:
		case R.id.updateinfo_card_img:

			// With both images present, list has size 2: a head tap starts the viewer at 0 and a
			// card tap at 1; with only a card URL, the size is 1 and a card tap starts at 0.
			if(list.size() > 0){
				Intent in = new Intent();
				// "start" is the index the viewer opens at: 0 for the head tap, the last entry
				// for the card tap.
				in.putStringArrayListExtra("urls", list);
				if(id == R.id.updateinfo_head_img){
					in.putExtra("start", 0);
				}else if(id == R.id.updateinfo_card_img){
					in.putExtra("start", list.size() - 1);
				}
				in.setClass(this, AlertActivity.class);
				startActivity(in);
			}
			break;
		case R.id.updateinfo_save_btn:
			
			// doInBackground calls publishProgress first so onProgressUpdate shows the loading
			// view on the UI thread. It then uploads the file, deletes it, and returns the "d"
			// field of the JSON reply, or the raw reply string if parsing fails. onPostExecute
			// hides the loading view.
			AsyncTask<String, String, String> task = new AsyncTask<String, String, String>() {

				@Override
				protected String doInBackground(String... arg0) {
					
					publishProgress();
					
					String result = Utils.uploadImage("http://pic.upload-host.example/pic/upload", arg0[0]);
					// The local file is deleted whatever the upload returned, so a new picture has
					// to be picked before headPath holds a file again.
					Utils.delete(arg0[0]);
					try {
						result = new JSONObject(result).getString("d");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					return result;
				}

				@Override
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					hideLoading();
				}

				@Override
				protected void onProgressUpdate(String... values) {
					super.onProgressUpdate(values);
					showLoading();
				}

			};
			
			// headPath arrives in doInBackground as arg0[0].
			task.execute(headPath);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Accepts every response without reading it.
	 */
	@Override
	public boolean onSuccessResponse(String jsonString, int type) {		
		
		return true;
	}
	
    /**
     * Back opens MeSettingActivity and finishes this screen, and the key event is still passed on
     * to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, MeSettingActivity.class);
            startActivity(intent);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		ULog.d("RalroRen_Base", " requestCode:" + requestCode + "  RESULT_OK:" + resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the head; a cancelled pick leaves the current picture. The result
		// map must hold a Bitmap under "mColorBitmap". This local map hides the map field.
		if(resultCode == Activity.RESULT_OK){
			Map<String, Object> map = picSelector.onActivityResult(requestCode, resultCode, data, headPath);
			isPhotoChanged = true;
			Bitmap bitmap = (Bitmap) map.get("mColorBitmap");
			headImg.setImageBitmap(bitmap);
			
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// PicSelector's pictures are recycled only after the superclass has finished its own
		// destroy steps.
		picSelector.recylePics();
	}
	
}
