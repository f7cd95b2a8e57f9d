/*
 * Shows the doctor's configurable services: one row for each service the server lists, each with
 * an on/off toggle and, for two of them, an editable price. On start it requests the service list;
 * the typed list response reveals and fills the rows whose service type it recognizes. Toggling a
 * switch or confirming a price posts to the same modify endpoint, and the plain-string response is
 * routed by a request code that packs an action group and a row index. The shared field `map` is
 * cleared and refilled before each modify request. On back, toggle states that differ from those
 * first loaded are sent in a local "service_changed" broadcast.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralroren.ralroren.base.RalroRenApplication;
import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.ServiceEntity;
import com.ralroren.babamaidoctor.bean.ServiceInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceOptionActivity extends BaseActivity<JSONBaseEntity> {
	private LinearLayout back;
	private RelativeLayout plusLayout,subLayout,inquiryLayout;
	private ImageView plusImg,subImg,inquiryImg;
	private TextView plusTitle,subTitle,inquiryTitle;
	private TextView plus_guide_price,sub_guide_price,inquiry_guide_price;
	private TextView subPrice,inquiryPrice;
	/**
	 * One toggle for each row; each is wired to a ServicesCheckedChangeListener only after the
	 * list response fills that row.
	 */
	private ToggleButton plustg,subtg,inquirytg;

	/**
	 * Request code for the typed service-list response; it differs from every modify code, since
	 * those are at least 10.
	 */
	private static final int SERVICESETLIST = 1;
	private Intent intent;
	private static final int VISIBLE = 1,GONE = 0;

	/**
	 * Reused for each modify request (price or on/off), so every sender clears it first to avoid
	 * sending keys from the previous request.
	 */
	private Map<String,String> map;
	private List<ServiceInfo> serviceList;

	private static int imgWidth = Utils.dip2px(RalroRenApplication.getInstance(), 32);

	/**
	 * Modify request codes are a group base plus a row index (0 plus, 1 inquiry, 2 sub), so a
	 * single string callback can tell the action and the row apart.
	 */
	private static final int SETPRICE = 10;
	private static final int OPEN = 20;
	private static final int CLOSE = 30;

	private String updateInandSubUrl = "/doctor/service/modifyservice";
	/**
	 * Row index to the on/off value the server first reported; a row appears here only if the list
	 * held its service type, which lets isFunctionChanged skip rows that were never shown.
	 */
	private Map<Integer,String> initCondition = new HashMap<Integer,String>();
	/**
	 * Row index to the toggle state at the moment back is pressed, stored as "1" for on and "2"
	 * for off.
	 */
	private Map<Integer,String> endCondition = new HashMap<Integer,String>();
	private LocalBroadcastManager lbm;

	/*广播发送更改的开关*/
	public ServiceOptionActivity(){
		// Built from the application instance, so the manager does not depend on this activity's
		// context, which is not ready inside a constructor.
		lbm = LocalBroadcastManager.getInstance(RalroRenApplication.getInstance());
	}

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_serviceoption);
		map = new HashMap<String, String>();
		this.initLoadProgressDialog();
		this.initQueue(this);
		this.back = (LinearLayout) this.findViewById(R.id.addbank_return);
		this.plusLayout = (RelativeLayout) this.findViewById(R.id.service_option_plus_layout);
		this.subLayout = (RelativeLayout) this.findViewById(R.id.service_option_sub_layout);
		this.inquiryLayout = (RelativeLayout) this.findViewById(R.id.service_option_inquiry_layout);
		// All rows stay hidden until the list response reveals those whose service type it
		// contains.
		plusLayout.setVisibility(View.GONE);
		subLayout.setVisibility(View.GONE);
		inquiryLayout.setVisibility(View.GONE);
		this.plusImg = (ImageView) plusLayout.findViewById(R.id.service_option_img_add);
		this.inquiryImg = (ImageView) inquiryLayout.findViewById(R.id.service_option_img_inquiry);
		this.subImg = (ImageView) subLayout.findViewById(R.id.service_option_img_sub);
		this.plusTitle = (TextView) plusLayout.findViewById(R.id.title);
		this.inquiryTitle = (TextView) inquiryLayout.findViewById(R.id.inquiry_title);
		this.subTitle = (TextView) subLayout.findViewById(R.id.sub_title);
		this.plus_guide_price = (TextView) plusLayout.findViewById(R.id.guide_price);
		this.inquiry_guide_price = (TextView) inquiryLayout.findViewById(R.id.inquiry_guide_price);
		this.sub_guide_price = (TextView) subLayout.findViewById(R.id.sub_guide_price);
		this.subPrice = (TextView) this.findViewById(R.id.service_option_sub_price);
		this.inquiryPrice = (TextView) this.findViewById(R.id.service_option_inquiry_price);
		this.plustg = (ToggleButton) this.findViewById(R.id.service_option_add_toggle_btn);
		this.subtg = (ToggleButton) this.findViewById(R.id.service_option_sub_toggle_btn);
		this.inquirytg = (ToggleButton) this.findViewById(R.id.service_option_inquiry_toggle_btn);
		// Local map that shadows the field; it carries only the token for the list request.
		Map<String,String>map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		// Response is parsed as ServiceEntity and comes back to onSuccessResponse(JSONBaseEntity,
		// int) with code SERVICESETLIST.
		volleyRequest(Common.SERVICESETLIST,PUtils.requestMapParam4Http(map),ServiceEntity.class,SERVICESETLIST);
		this.setListener();
	}

	private void setListener(){
		// Row clicks go through pressEvent at first; the inquiry and sub rows get their own price
		// listeners once the list loads, so only the plus row keeps using pressEvent.
		back.setOnClickListener(this);
		plusLayout.setOnClickListener(this);
		subLayout.setOnClickListener(this);
		inquiryLayout.setOnClickListener(this);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
			case R.id.addbank_return:
				//发送广播
				Map<Integer, String> resultMap = isFunctionChanged();
				// Nothing is broadcast when no toggle changed; the activity closes either way.
				if(resultMap.size() != 0){
					Intent intent = new Intent();
					intent.setAction("service_changed");
					Bundle bundle = new Bundle();
					for(int key : resultMap.keySet()){
						// Bundle keys are the row indexes as strings ("0", "1", "2"), and each
						// value is the new on/off code.
						bundle.putString(key + "",resultMap.get(key));
					}
					intent.putExtra("resultMap",bundle);
					lbm.sendBroadcast(intent);
				}
				this.finish();
				break;
			case R.id.service_option_plus_layout:
				// Reached only through the plus row's click, and only while that row is clickable,
				// which means its service is on.
				intent = new Intent(this, ReservationAddNoActivity.class);
				this.startActivity(intent);
				break;
		}

	}

	/*输入价格对话框*/
	private void inputPriceDialog(final ServiceInfo serviceInfo, final TextView textView){
		View alertView = this.getLayoutInflater().inflate(R.layout.alertdialog_view_da_shang, null);
		final EditText inputPrice = (EditText) alertView.findViewById(R.id.input);
		// Starts with the shown price minus the currency sign, with the cursor placed at the end.
		inputPrice.setText(textView.getText().toString().replaceAll("￥",""));
		inputPrice.setSelection(inputPrice.getText().length());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(alertView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		TextView cancelView = (TextView) alertView.findViewById(R.id.cancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				return;
			}
		});

		TextView confirmView = (TextView) alertView.findViewById(R.id.confirm);
		confirmView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
				// A blank entry is shown as ￥0, while the request below still sends the trimmed
				// text as entered.
				if(inputPrice.getText().toString().trim().equals(""))
					textView.setText("￥0");
				else
					textView.setText("￥"+inputPrice.getText().toString().trim());
				/*修改服务信息*/
				map.clear();
				map.put("price",inputPrice.getText().toString().trim());
				// Setting a price also sends the service as on, since price editing is only
				// reachable for enabled rows.
				map.put("serviceOnOff","1");
				map.put("serviceId",serviceInfo.getServiceId());
				map.put("token",FileStorage.getInstance().getValue("token"));
				//修改价格
				volleyRequestNoProcessBar(Constants.URL_HEAD_1+updateInandSubUrl,PUtils.requestMapParam4Http(map),SETPRICE);
			}
		});
		alertDialog.show();
	}

	@Override
	public void onSuccessResponse(JSONBaseEntity t,int type) {
		super.onSuccessResponse(t,type);
		switch (type){
			case SERVICESETLIST:
				serviceList = ((ServiceEntity) t).getList();
				// Type "3" fills the plus row (index 0), "2" the inquiry row (index 1) and "5" the
				// sub row (index 2); any other type is ignored.
				for(ServiceInfo serviceInfo : serviceList){
					if("3".equals(serviceInfo.getServiceType())){
						plusLayout.setVisibility(View.VISIBLE);
						ImageLoaderUtils.LoadImage(serviceInfo.getIcon(),plusImg,R.drawable.doctor_services_addno_default,R.drawable.doctor_services_addno_default);
						plusTitle.setText(serviceInfo.getServiceTitle());
						plus_guide_price.setText("指导价格"+ serviceInfo.getGuidePrice() +"元/次");
						// The checked state is set before the listener is attached, so loading the
						// initial state does not send a modify request.
						plustg.setChecked(serviceInfo.getServiceOnOff().equals("1"));
						initCondition.put(0, serviceInfo.getServiceOnOff());
						plustg.setOnCheckedChangeListener(new ServicesCheckedChangeListener(serviceInfo,0));
						// A row accepts clicks only while its service is on ("1").
						plusLayout.setClickable(serviceInfo.getServiceOnOff().equals("1"));
					}else if("2".equals(serviceInfo.getServiceType())){
						inquiryLayout.setVisibility(View.VISIBLE);
						ImageLoaderUtils.LoadImage(serviceInfo.getIcon(),inquiryImg,R.drawable.doctor_services_inquiry_default,R.drawable.doctor_services_inquiry_default);
						inquiryTitle.setText(serviceInfo.getServiceTitle());
						inquiry_guide_price.setText("指导价格"+ serviceInfo.getGuidePrice()+"元/次");
						inquirytg.setChecked(serviceInfo.getServiceOnOff().equals("1"));
						initCondition.put(1,serviceInfo.getServiceOnOff());
						inquirytg.setOnCheckedChangeListener(new ServicesCheckedChangeListener(serviceInfo,1));
						inquiryPrice.setText("￥"+serviceInfo.getPrice());
						// Replaces the click handler set in setListener, so tapping this row opens
						// the price dialog in place of pressEvent.
						inquiryLayout.setOnClickListener(new ServiceItemOnClickListener(serviceInfo,inquiryPrice));
						inquiryLayout.setClickable(serviceInfo.getServiceOnOff().equals("1"));
					}else if("5".equals(serviceInfo.getServiceType())){
						subLayout.setVisibility(View.VISIBLE);
						ImageLoaderUtils.LoadImage(serviceInfo.getIcon(),subImg,R.drawable.doctor_services_sub_default,R.drawable.doctor_services_sub_default);
						subTitle.setText(serviceInfo.getServiceTitle());
						sub_guide_price.setText("指导价格"+ serviceInfo.getGuidePrice()+"元/次");
						subtg.setChecked(serviceInfo.getServiceOnOff().equals("1"));
						initCondition.put(2,serviceInfo.getServiceOnOff());
						subtg.setOnCheckedChangeListener(new ServicesCheckedChangeListener(serviceInfo,2));
						subPrice.setText("￥"+serviceInfo.getPrice());
						subLayout.setOnClickListener(new ServiceItemOnClickListener(serviceInfo,subPrice));
						subLayout.setClickable(serviceInfo.getServiceOnOff().equals("1"));
					}
				}
				break;
		}
	}

	@Override
	public boolean onSuccessResponse(String jsonString,int type) {
		super.onSuccessResponse(jsonString, type);
		// Splits the request code; for example, 21 gives group (21/10)*10 = 20 (OPEN) and option
		// 21%10 = 1 (inquiry row).
		int group = (type/10)*10;
		int option = type%10;//获取具体服务
		switch (group){
			case SETPRICE:
				Toast.makeText(this, "价格修改成功！", Toast.LENGTH_SHORT).show();
				break;
			case OPEN:
				Toast.makeText(this, "服务已开启！", Toast.LENGTH_SHORT).show();
				try {
					// The server returns the icon for the new state under obj.icon, and it
					// replaces the row's image.
					String iconOpen = new JSONObject(jsonString).getJSONObject("obj").getString("icon");
					if(option == 0){
						ImageLoaderUtils.LoadImage(iconOpen,plusImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
						plusLayout.setClickable(true);
						intent = new Intent(this, ReservationAddNoActivity.class);
						// Turning the plus service on goes straight to its own settings screen.
						this.startActivity(intent);
					}
					if(option == 1){
						ImageLoaderUtils.LoadImage(iconOpen,inquiryImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
						inquiryLayout.setClickable(true);
						// Turning a priced service on asks for its price right away; the service
						// is looked up by type from the loaded list.
						inputPriceDialog(findService("2"), inquiryPrice);
					}
					if(option == 2){
						ImageLoaderUtils.LoadImage(iconOpen,subImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
						subLayout.setClickable(true);
						inputPriceDialog(findService("5"), subPrice);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case CLOSE:
				// Closing reloads the icon and makes the row unclickable, so its price dialog or
				// screen can no longer be opened.
				Toast.makeText(this, "服务已关闭！", Toast.LENGTH_SHORT).show();
				try {
					String iconClose = new JSONObject(jsonString).getJSONObject("obj").getString("icon");
					if(option == 0){
						ImageLoaderUtils.LoadImage(iconClose,plusImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
						plusLayout.setClickable(false);
					}
					if(option == 1){
						ImageLoaderUtils.LoadImage(iconClose,inquiryImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
						inquiryLayout.setClickable(false);
					}
					if(option == 2){
						ImageLoaderUtils.LoadImage(iconClose,subImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
						subLayout.setClickable(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
		return true;
	}

	/**
	 * Returns the last loaded service of the given type, or null when none matches; it relies on
	 * serviceList having been filled by the list response.
	 */
	private ServiceInfo findService(String serviceType){
		ServiceInfo found = null;
		for(ServiceInfo serviceInfo : serviceList){
			if(serviceType.equals(serviceInfo.getServiceType()))
				found = serviceInfo;
		}
		return found;
	}

	/*开关监听事件*/
	class ServicesCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
		private ServiceInfo serviceInfo;
		private int index;

		public ServicesCheckedChangeListener(ServiceInfo serviceInfo,int index){
			this.serviceInfo = serviceInfo;
			this.index = index;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			map.clear();
			map.put("serviceId", serviceInfo.getServiceId());
			map.put("token", FileStorage.getInstance().getValue("token"));
			if(!isChecked){
				map.put("serviceOnOff","2");
				volleyRequestNoProcessBar(Constants.URL_HEAD_1 + updateInandSubUrl,PUtils.requestMapParam4Http(map), index + CLOSE);
			}else{
				map.put("serviceOnOff","1");
				volleyRequestNoProcessBar(Constants.URL_HEAD_1 + updateInandSubUrl,PUtils.requestMapParam4Http(map), index + OPEN);
			}
		}
	}

	/*点击具体某项服务监听事件*/
	class ServiceItemOnClickListener implements View.OnClickListener{
		private ServiceInfo serviceInfo;
		private TextView textView;
		/**
		 * Holds the service and the price label that the dialog prefills from and writes back to.
		 */
		public ServiceItemOnClickListener(ServiceInfo serviceInfo,TextView textView){
			this.serviceInfo = serviceInfo;
			this.textView = textView;
		}
		@Override
		public void onClick(View arg0) {
			inputPriceDialog(serviceInfo,textView);
		}
	}

	/**
	 * Compares each shown row's loaded on/off value with its current toggle state and returns the
	 * index and new value for each row that differs; the result is empty when nothing changed.
	 */
	private Map<Integer, String> isFunctionChanged() {
		Map<Integer, String> map = new HashMap<Integer, String>();
		endCondition.clear();
		endCondition.put(0,plustg.isChecked()?"1":"2");
		endCondition.put(1,inquirytg.isChecked()?"1":"2");
		endCondition.put(2,subtg.isChecked()?"1":"2");
		for(int i=0;i<3;i++){
			// A row with no loaded state was never shown, so its toggle state does not count.
			if(initCondition.get(i) == null)
				continue;
			if(!initCondition.get(i).equals(endCondition.get(i))){
				map.put(i,endCondition.get(i));
			}
		}
		return map;
	}
}
