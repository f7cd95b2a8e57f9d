/*
 * Shows the doctor's service settings screen. It loads the service list from the server and shows
 * the add-number entry (type "3") and the inquiry entry (type "2"), each with a switch, and the
 * inquiry entry also lets the price be set. Each switch change sends an update whose request code
 * packs the action and the service index. The string-response handler unpacks that code to update
 * icons, clickability and the local DoctorFunInfo row, and on opening it also starts the next
 * screen or the price dialog. On leaving, the current switch states are compared with the loaded
 * ones, and any changes are broadcast locally as "service_changed".
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.ServiceEntity;
import com.ralroren.babamaidoctor.bean.ServiceInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.util.DbHelper;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能选择设置界面（服务设置界面）
 */
public class ServiceOptionActivity extends BaseActivity<JSONBaseEntity> {
    /**
     * Request code for loading the service list; its ServiceEntity reply is handled by the entity
     * overload of onSuccessResponse.
     */
    private static final int SERVICESETLIST = 1;
    /**
     * SETPRICE, OPEN and CLOSE are multiples of ten, so a service index from 0 to 9 can be added
     * to them and recovered later with / and %.
     */
    private static final int SETPRICE = 10;//设置价格
    private static final int OPEN = 20;//开启
    private static final int CLOSE = 30;//关闭
    private ImageView plusImg,inquiryImg,subImg;
    private RelativeLayout plusLayout,inquiryLayout;
    private TextView plusTitle,inquiryTitle,plus_guide_price,inquiry_guide_price,subPrice,inquiryPrice;
    private ToggleButton plustg,inquirytg,subtg;
    /**
     * On/off value of each listed service as loaded ("1" on, "2" off), keyed 0 for add-number and
     * 1 for inquiry; indices missing here are never reported as changed.
     */
    private Map<Integer,String> initCondition = new HashMap<>();
    /**
     * Switch states at the moment of leaving, rebuilt on each call to isFunctionChanged.
     */
    private Map<Integer,String> endCondition = new HashMap<>();
    private DbHelper<DoctorFunInfo> doctorFunInfoDB = new DbHelper<>();
    /**
     * Did of the stored current doctor, read once when the activity object is created; it selects
     * which local DoctorFunInfo row the switch replies update.
     */
    private String currentDocDid = FileStorage.getInstance().getObjectValue("current_doc",DoctorFunInfo.class).getDid();
    private List<ServiceInfo> serviceList;//服务列表
    /** The listed services by the index their switch's requests carry. */
    private Map<Integer,ServiceInfo> services = new HashMap<>();
    private Intent intent;
    @Override
    public void initView() {
        super.initView();
        setContentView(R.layout.activity_serviceoption);
        new TopbarBuilder.Builder(this, "服务设置")
                .setLeftImageOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The top-bar back arrow goes through the same change check and broadcast
                        // as the system back key.
                        whenReturned();
                    }
                });
        initLoadProgressDialog();
        plusLayout = (RelativeLayout) findViewById(R.id.service_option_plus_layout);
        inquiryLayout = (RelativeLayout) findViewById(R.id.service_option_inquiry_layout);
        // Both entries stay hidden until the service list contains a matching service type.
        plusLayout.setVisibility(View.GONE);
        inquiryLayout.setVisibility(View.GONE);
        plusImg = (ImageView) plusLayout.findViewById(R.id.service_option_img_add);
        inquiryImg = (ImageView) inquiryLayout.findViewById(R.id.service_option_img_inquiry);
        plusTitle = (TextView) plusLayout.findViewById(R.id.title);
        inquiryTitle = (TextView) inquiryLayout.findViewById(R.id.inquiry_title);
        plus_guide_price = (TextView) plusLayout.findViewById(R.id.guide_price);
        inquiry_guide_price = (TextView) inquiryLayout.findViewById(R.id.inquiry_guide_price);
        subPrice = (TextView) findViewById(R.id.service_option_sub_price);
        subImg = (ImageView) findViewById(R.id.service_option_img_sub);
        inquiryPrice = (TextView) findViewById(R.id.service_option_inquiry_price);
        plustg = (ToggleButton) findViewById(R.id.service_option_add_toggle_btn);
        subtg = (ToggleButton) findViewById(R.id.service_option_sub_toggle_btn);
        inquirytg = (ToggleButton) findViewById(R.id.service_option_inquiry_toggle_btn);
        Map<String, String> map = new HashMap<String, String>();
        map.put("token", FileStorage.getInstance().getValue("token"));
        // Token-only request; the reply fills the entries, switches and initCondition.
        request(Common.SERVICESETLIST, PUtils.requestMapParam4Http(map),ServiceEntity.class,SERVICESETLIST);
        setListener();
    }

    private void setListener() {
        // Entry clicks reach pressEvent through the base activity; the inquiry entry's listener is
        // replaced by the price-dialog listener once the list arrives.
        plusLayout.setOnClickListener(this);
        inquiryLayout.setOnClickListener(this);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            // The add-number entry opens its settings screen; it only reacts while clickable, and
            // clickability follows the service being on.
            case R.id.service_option_plus_layout:
                intent = new Intent(this, ReservationAddNoActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 设置价格提示框
     */
    private void inputPriceDialog(final ServiceInfo serviceInfo,final TextView textView) {
        // Builds the price dialog for one service and its price label, prefilled from the label
        // with the ￥ sign removed, e.g. "￥30" gives "30", with the cursor at the end.
        View view = getLayoutInflater().inflate(R.layout.alertdialog_view_da_shang, null);
        final EditText input = (EditText) view.findViewById(R.id.input);
        input.setText(textView.getText().toString().replaceAll("￥",""));
        input.setSelection(input.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        // Only cancel or confirm can close it; touches outside are ignored.
        dialog.setCanceledOnTouchOutside(false);
        TextView cancel = (TextView) view.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView confirm = (TextView) view.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Blank input shows as ￥0 on the label, but the request below still sends the
                // trimmed text as typed.
                if (input.getText().toString().trim().equals("")) {
                    textView.setText("￥0");
                } else {
                    textView.setText("￥" + input.getText().toString().trim());
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("price",input.getText().toString().trim());
                // Setting a price also sends the service as on ("1"); the label is already updated
                // before the server answers.
                map.put("serviceOnOff","1");
                map.put("serviceId",serviceInfo.getServiceId());
                map.put("token", FileStorage.getInstance().getValue("token"));
                // No progress bar is shown; success only shows a toast through the SETPRICE
                // branch, which decodes as position 0.
                requestNoProcessBar(Common.UPDATEINANDSUB,PUtils.requestMapParam4Http(map),SETPRICE);
            }
        });
        dialog.show();
    }

    @Override
    public void onSuccessResponse(JSONBaseEntity entity,int requestCode) {
        super.onSuccessResponse(entity,requestCode);
        switch (requestCode){
            case SERVICESETLIST:
                serviceList = ((ServiceEntity)entity).getList();
                // Only types "3" (index 0) and "2" (index 1) are shown and other types are
                // skipped; a later service of the same type overwrites the views and map entries
                // of an earlier one.
                for (ServiceInfo serviceInfo:serviceList){
                    if ("3".equals(serviceInfo.getServiceType())){
                        plusLayout.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.LoadImage(serviceInfo.getIcon(),plusImg,R.drawable.doctor_services_addno_default,R.drawable.doctor_services_addno_default);
                        plusTitle.setText(serviceInfo.getServiceTitle());
                        plus_guide_price.setText("指导价格" + serviceInfo.getGuidePrice() + "元/次");
                        // The switch is set before its listener is attached, so showing the loaded
                        // state sends no update request.
                        plustg.setChecked(serviceInfo.getServiceOnOff().equals("1"));
                        initCondition.put(0,serviceInfo.getServiceOnOff());
                        services.put(0,serviceInfo);
                        plustg.setOnCheckedChangeListener(new ServicesCheckedChangeListener(serviceInfo,0));
                        // Clickable only while on; set after any click listener because
                        // setOnClickListener makes a view clickable again.
                        plusLayout.setClickable(serviceInfo.getServiceOnOff().equals("1"));
                    }else if ("2".equals(serviceInfo.getServiceType())){
                        inquiryLayout.setVisibility(View.VISIBLE);
                        ImageLoaderUtils.LoadImage(serviceInfo.getIcon(),inquiryImg,R.drawable.doctor_services_inquiry_default,R.drawable.doctor_services_inquiry_default);
                        inquiryTitle.setText(serviceInfo.getServiceTitle());
                        inquiry_guide_price.setText("指导价格" + serviceInfo.getGuidePrice() + "元/次");
                        inquirytg.setChecked(serviceInfo.getServiceOnOff().equals("1"));
                        initCondition.put(1,serviceInfo.getServiceOnOff());
                        services.put(1,serviceInfo);
                        inquirytg.setOnCheckedChangeListener(new ServicesCheckedChangeListener(serviceInfo,1));
                        inquiryPrice.setText("￥" + serviceInfo.getPrice());
                        // Replaces the listener from setListener, so tapping the inquiry entry now
                        // opens the price dialog for this service and label.
                        inquiryLayout.setOnClickListener(new ServiceItemOnClickListener(serviceInfo,inquiryPrice));
                        // Done after setting the listener, so an inquiry service that is off
                        // cannot open the price dialog.
                        inquiryLayout.setClickable(serviceInfo.getServiceOnOff().equals("1"));
                    }
                }
                break;
            default:break;
        }
    }

    @Override
    public void onSuccessResponse(String response,int requestCode) {
        super.onSuccessResponse(response,requestCode);
        // Unpacks the request code, e.g. 21 gives type 20 (OPEN) and position 1 (inquiry), and 10
        // gives SETPRICE with position 0.
        int requestNum = requestCode / 10 * 10;//请求的类型
        int position = requestCode % 10;//服务的下标
        switch (requestNum){
            case SETPRICE:
                Toast.makeText(this,"价格修改成功！",Toast.LENGTH_SHORT).show();
                break;
            case OPEN:
                Toast.makeText(this,"服务已开启！",Toast.LENGTH_SHORT).show();
                try {
                    JSONObject obj = new JSONObject(response);
                    // The reply's obj.icon is the icon for the new state; if the field is missing,
                    // a JSONException skips the rest of this branch after the toast.
                    String open_iconStr = obj.getJSONObject("obj").getString("icon");
                    //开启加号服务，进入加号页面
                    if (position == 0){
                        ImageLoaderUtils.LoadImage(open_iconStr,plusImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
                        // Opening add-number enables its entry and goes straight to its settings
                        // screen.
                        plusLayout.setClickable(true);
                        intent = new Intent(this, ReservationAddNoActivity.class);
                        startActivity(intent);
                        // Local flags use "1" for on and "2" for off, like serviceOnOff; the
                        // update is skipped when no current doctor did is stored.
                        if(!Utils.isEmpty(currentDocDid)) {
                            ContentValues values = new ContentValues();
                            values.put("jiahaoReg", "1");
                            doctorFunInfoDB.update(DoctorFunInfo.class, values, "did", currentDocDid);
                        }
                    }
                    if (position == 1){
                        ImageLoaderUtils.LoadImage(open_iconStr,inquiryImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
                        inquiryLayout.setClickable(true);
                        // Opening inquiry asks for a price at once, for the service that was switched.
                        inputPriceDialog(services.get(1),inquiryPrice);
                        if(!Utils.isEmpty(currentDocDid)) {
                            ContentValues values = new ContentValues();
                            values.put("wenzhenReg", "1");
                            doctorFunInfoDB.update(DoctorFunInfo.class, values, "did", currentDocDid);
                        }
                    }
                    // Position 2 drives the sub image, the sub price label and the fuzhenReg flag,
                    // and uses whatever services holds under key 2.
                    if (position == 2){
                        ImageLoaderUtils.LoadImage(open_iconStr,subImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
                        inputPriceDialog(services.get(2),subPrice);
                        if(!Utils.isEmpty(currentDocDid)) {
                            ContentValues values = new ContentValues();
                            values.put("fuzhenReg", "1");
                            doctorFunInfoDB.update(DoctorFunInfo.class, values, "did", currentDocDid);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case CLOSE:
                // Closing mirrors opening: it loads the new icon, makes the entry unclickable and
                // sets the local flag to "2", with no follow-up screen or dialog.
                Toast.makeText(this,"服务已关闭！",Toast.LENGTH_SHORT).show();
                try {
                    JSONObject obj = new JSONObject(response);
                    String close_iconStr = obj.getJSONObject("obj").getString("icon");
                    if (position == 0){
                        ImageLoaderUtils.LoadImage(close_iconStr,plusImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
                        plusLayout.setClickable(false);
                        if(!Utils.isEmpty(currentDocDid)) {
                            ContentValues values = new ContentValues();
                            values.put("jiahaoReg", "2");
                            doctorFunInfoDB.update(DoctorFunInfo.class, values, "did", currentDocDid);
                        }
                    }
                    if (position == 1){
                        ImageLoaderUtils.LoadImage(close_iconStr,inquiryImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
                        inquiryLayout.setClickable(false);
                        if(!Utils.isEmpty(currentDocDid)) {
                            ContentValues values = new ContentValues();
                            values.put("wenzhenReg", "2");
                            doctorFunInfoDB.update(DoctorFunInfo.class, values, "did", currentDocDid);
                        }
                    }
                    if (position == 2){
                        ImageLoaderUtils.LoadImage(close_iconStr,subImg,R.drawable.u_service_option_add,R.drawable.u_service_option_add);
                        if(!Utils.isEmpty(currentDocDid)) {
                            ContentValues values = new ContentValues();
                            values.put("fuzhenReg", "2");
                            doctorFunInfoDB.update(DoctorFunInfo.class, values, "did", currentDocDid);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 服务设置监听
     *
     */
    class ServicesCheckedChangeListener implements CompoundButton.OnCheckedChangeListener{
        private int index;
        private ServiceInfo serviceInfo;
        /**
         * Bound to one service and its index; on each toggle it sends serviceOnOff "1" or "2"
         * tagged with OPEN or CLOSE plus the index, e.g. switching inquiry off sends code 31.
         */
        public ServicesCheckedChangeListener(ServiceInfo serviceInfo,int index){
            this.serviceInfo = serviceInfo;
            this.index = index;
        }
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("serviceId",serviceInfo.getServiceId());
            map.put("token", FileStorage.getInstance().getValue("token"));
            if (!isChecked) {
                map.put("serviceOnOff", "2");
                //关闭服务
                requestNoProcessBar(Common.UPDATEINANDSUB,PUtils.requestMapParam4Http(map),CLOSE + index);
            } else {
                map.put("serviceOnOff", "1");
                //开启服务
                requestNoProcessBar(Common.UPDATEINANDSUB,PUtils.requestMapParam4Http(map),OPEN + index);
            }
        }
    }

    /**
     * 服务的条目点击事件
     *
     */
    class ServiceItemOnClickListener implements View.OnClickListener{
        private  TextView textView;
        private ServiceInfo serviceInfo;
        /**
         * Opens the price dialog for one service and the label that shows its price.
         */
        public ServiceItemOnClickListener(ServiceInfo serviceInfo,TextView textView){
            this.serviceInfo = serviceInfo;
            this.textView = textView;
        }
        @Override
        public void onClick(View view) {
            inputPriceDialog(serviceInfo,textView);
        }
    }

    /**
     * 获取修改后的开关状况
     */
    private Map<Integer,String> isFunctionChanged(){
        // Returns only the services whose switch differs from the loaded state, keyed by index
        // with the new value, e.g. inquiry loaded as "2" and now checked gives {1: "1"}.
        Map<Integer,String> map = new HashMap<>();
        endCondition.clear();
        endCondition.put(0,plustg.isChecked()?"1":"2");
        endCondition.put(1,inquirytg.isChecked()?"1":"2");
        endCondition.put(2,subtg.isChecked()?"1":"2");
        for (int i = 0;i < 3;i ++){
            // Indices with no loaded state, because their service was not in the list, are never
            // reported.
            if (initCondition.get(i) != null && !initCondition.get(i).equals(endCondition.get(i))){
                map.put(i,endCondition.get(i));
            }
        }
        return map;
    }
    /**
     * 如果修改了功能，发送广播通知更新
     */
    private void whenReturned(){
        Map<Integer,String> resultMap = isFunctionChanged();
        // Nothing is broadcast when no switch changed; the activity finishes either way.
        if (resultMap.size() != 0){
            Intent intent = new Intent();
            intent.setAction("service_changed");
            Bundle bundle = new Bundle();
            for (int key : resultMap.keySet()) {
                // Bundle keys are the indices as strings, "0" to "2", each mapped to "1" or "2";
                // the bundle travels under the extra "resultMap".
                bundle.putString(key + "",resultMap.get(key));
            }
            intent.putExtra("resultMap",bundle);
            lbm.sendBroadcast(intent);
        }
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs the same change check and broadcast as the top-bar back arrow, after the default
        // back handling.
        whenReturned();
    }
}
