/*
 * Builds the "me" tab: it shows the signed-in doctor's profile, stored in FileStorage under
 * "doctorInfo", and opens a feature screen for each tapped entry. The root view is inflated and
 * wired once and cached in meView; later onCreateView calls detach it from its old parent and
 * return it. Through lbm, headInfoReceiver refreshes the head image on "update_head", and
 * unReceiver drives the income red dot. unReceiver is handed to UnReadCountUtils in onResume and
 * onPause, and both receivers are unregistered in onDestroy. Calling support needs the CALL_PHONE
 * permission; when it is missing, it is requested first and the call is placed from
 * onRequestPermissionsResult.
 */
package com.ralroren.babamaidoctor.ui.me.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.UnReadCountUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.PermissionDialog;
import com.ralroren.ralroren.view.RoundImageView;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.FragmentTabActivity;
import com.ralroren.babamaidoctor.bean.DoctorUserInfo;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.ui.me.activity.MeAssistantActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MeQRActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MeSettingActivity;
import com.ralroren.babamaidoctor.ui.me.activity.MyAnswerActiviy;
import com.ralroren.babamaidoctor.ui.me.activity.OrderActivity;
import com.ralroren.babamaidoctor.ui.me.activity.OrderManageActivity;
import com.ralroren.babamaidoctor.ui.me.activity.PatientList2Activity;
import com.ralroren.babamaidoctor.ui.me.activity.ServiceOptionActivity;
import com.ralroren.babamaidoctor.ui.me.activity.StatisticsActivity;
import com.ralroren.babamaidoctor.ui.me.activity.UpdateInfoActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxModelActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderActivity;
import com.ralroren.babamaidoctor.ui.me.activity.rx.RxOrderManageActivity;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;
import com.ralroren.babamaidoctor.utils.XMLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人专区fragment
 *
 */
public class MeFragment extends BaseFragment4Support<JSONBaseEntity> {

    public static final String TAG = "MeFragment";
    /**
     * Request code for the phone permission, matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_CALLPHONE_PERMISSIONS = 11;
    /**
     * Cached root view, reused each time the fragment's view is created again, so widgets and
     * listeners keep their state.
     */
    private View meView;
    private RoundImageView head;
    private TextView name, post, department, hospital;
    private TextView tel, rxModel, rxtougue, rxOrder, allOrder, askAnswer, qrCode;
    private LinearLayout info, service, helper, money;
    private ImageView setting, money_unRead;
    /**
     * Loaded from FileStorage in initdata and loaded again on every "update_head" broadcast.
     */
    private DoctorUserInfo doctorInfo;
    /**
     * Shared by the click handlers; each branch assigns a new Intent before using it.
     */
    private Intent intent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating and wiring happen only on the first call, so initdata, and the receiver
        // registration inside it, run once per fragment instance.
        if (meView == null) {
            initLoadProgressDialog();
            // Inflated with a null parent; the framework attaches the returned view to the
            // container.
            meView = inflater.inflate(R.layout.fragment_me, null);
            /** 通用顶部栏的内容书写*/
            new TopbarBuilder.Builder(meView, "我")
                    .setTitleGrivity(Gravity.CENTER).setTitleSize(20f).setRightImageSrc(R.drawable.me_setting)
                    .setRightImageOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The settings icon in the top bar opens MeSettingActivity, using
                            // FragmentTabActivity.getInstance() as the context.
                            intent = new Intent();
                            intent.setClass(FragmentTabActivity.getInstance(), MeSettingActivity.class);
                            startActivity(intent);
                        }
                    });
            info = (LinearLayout) meView.findViewById(R.id.info_lin);
            head = (RoundImageView) meView.findViewById(R.id.head_img);
            name = (TextView) meView.findViewById(R.id.name_text);
            department = (TextView) meView.findViewById(R.id.department_text);
            post = (TextView) meView.findViewById(R.id.post_text);
            hospital = (TextView) meView.findViewById(R.id.hospital_text);
            service = (LinearLayout) meView.findViewById(R.id.service_lin);
            helper = (LinearLayout) meView.findViewById(R.id.helper_lin);
            rxModel = (TextView) meView.findViewById(R.id.rxModel);
            rxtougue = (TextView) meView.findViewById(R.id.rxtougue);
            rxOrder = (TextView) meView.findViewById(R.id.rxOrder);
            allOrder = (TextView) meView.findViewById(R.id.allOrder_text);
            askAnswer = (TextView) meView.findViewById(R.id.askAnswer_text);
            qrCode = (TextView) meView.findViewById(R.id.qrCode_text);
            tel = (TextView) meView.findViewById(R.id.tel_service);
            money = (LinearLayout) meView.findViewById(R.id.money_lin);
            money_unRead = (ImageView) meView.findViewById(R.id.money_unread_img);
            // Each of these clicks is handled by id in pressEvent; the name view gets its own
            // listener in initdata.
            info.setOnClickListener(this);
            head.setOnClickListener(this);
            service.setOnClickListener(this);
            helper.setOnClickListener(this);
            rxModel.setOnClickListener(this);
            rxtougue.setOnClickListener(this);
            rxOrder.setOnClickListener(this);
            allOrder.setOnClickListener(this);
            askAnswer.setOnClickListener(this);
            qrCode.setOnClickListener(this);
            tel.setOnClickListener(this);
            money.setOnClickListener(this);
            initdata();

        } else {
            // The cached view may still be attached to the previous container. It is removed first
            // because Android refuses to add a view that already has a parent.
            ViewGroup parent = (ViewGroup) meView.getParent();
            if (parent != null) {
                parent.removeView(meView);
            }
        }

        return meView;
    }

    private void initdata() {

        // Registers headInfoReceiver for "update_head"; the matching unregister is in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_head");
        lbm.registerReceiver(headInfoReceiver, intentFilter);
        // The lines below call its getters with no null check, so a stored doctorInfo must already
        // exist when the view is first built.
        doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
        // Tapping the name logs two manifest meta-data values, read through
        // Utils.getMetaDataValue, at error level under tag "Mefragment".
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Mefragment", "UMENG_APPKEY  " + Utils.getMetaDataValue("UMENG_APPKEY"));
                Log.e("Mefragment", "UMENG_CHANNEL  " + Utils.getMetaDataValue("UMENG_CHANNEL"));
            }
        });
        // boy120 serves as both the placeholder and the error image for the head picture.
        ImageLoaderUtils.LoadImage(doctorInfo.getHeadPicUrl(), head, R.drawable.boy120, R.drawable.boy120);
        name.setText(doctorInfo.getName());
        post.setText(doctorInfo.getDoctorTitleName());
        hospital.setText(doctorInfo.getHospitalName());
        department.setText(doctorInfo.getDepartmentName());
        // Without a teacher login, the service, statistics and QR entries are disabled, so their
        // taps never reach pressEvent.
        if (!XMLUtils.isLoginTeacher()) {
            service.setEnabled(false);
            money.setEnabled(false);
            qrCode.setEnabled(false);
        }
        // Single-student users lose the all-orders entry; GONE also removes the space it takes up.
        if (XMLUtils.isSingleStudent()) {
            allOrder.setVisibility(View.GONE);
        }
    }

    @Override
    public void pressEvent(int id) {

        super.pressEvent(id);
        switch (id) {
            case R.id.tel_service:
                // Without CALL_PHONE, the fragment's own requestPermissions is used so the result
                // returns to this fragment's onRequestPermissionsResult, which places the call if
                // granted; otherwise the call is placed at once.
                if (ContextCompat.checkSelfPermission(FragmentTabActivity.getInstance(), Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CODE_CALLPHONE_PERMISSIONS);
                } else {
                    Utils.telService(FragmentTabActivity.getInstance());
                }
                break;
            case R.id.info_lin: /** 个人信息*/
                intent = new Intent();
                intent.setClass(FragmentTabActivity.getInstance(), UpdateInfoActivity.class);
                startActivity(intent);
                break;
            case R.id.head_img: /** 头像*/
                /** 查看头像*/
                intent = new Intent();
                // AlertActivity receives a one-element URL list with start index 0, so it opens on
                // the head picture.
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(doctorInfo.getHeadPicUrl());
                intent.setClass(FragmentTabActivity.getInstance(), AlertActivity.class);
                intent.putStringArrayListExtra("urls", urls);
                intent.putExtra("start", 0);
                startActivity(intent);
                break;
            case R.id.service_lin: /** 服务选项*/
                intent = new Intent();
                intent.setClass(FragmentTabActivity.getInstance(), ServiceOptionActivity.class);
                startActivity(intent);
                break;
            case R.id.helper_lin: /** 助手*/
                intent = new Intent();
                intent.setClass(FragmentTabActivity.getInstance(), MeAssistantActivity.class);
                startActivity(intent);
                break;
            case R.id.rxModel: /** 我的处方模版*/
                intent = new Intent();
                // Opens the template screen with the extra extra_from set to 1.
                intent.putExtra("extra_from", 1);
                intent.setClass(FragmentTabActivity.getInstance(), RxModelActivity.class);
                startActivity(intent);
                break;
            case R.id.rxtougue: /** 我的处方单*/
                intent = new Intent(FragmentTabActivity.getInstance(), PatientList2Activity.class);
                startActivity(intent);
                break;
            case R.id.rxOrder: /** 处方订单*/
                intent = new Intent();
                // Any teacher other than the current user in the database leads to the managing
                // screen; an empty list opens the plain RxOrderActivity.
                List<DoctorFunInfo> list = DbUtils.getTeacherListExcludeSelf();
                if (list.size() > 0) {
                    intent.setClass(FragmentTabActivity.getInstance(), RxOrderManageActivity.class);
                } else {
                    intent.setClass(FragmentTabActivity.getInstance(), RxOrderActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.allOrder_text: /** 全部订单*/
                intent = new Intent();
                // The same rule picks the screen for all orders: OrderManageActivity when other
                // teachers exist, OrderActivity otherwise.
                List<DoctorFunInfo> dlist = DbUtils.getTeacherListExcludeSelf();
                if (dlist.size() > 0) {
                    intent.setClass(FragmentTabActivity.getInstance(), OrderManageActivity.class);
                } else {
                    intent.setClass(FragmentTabActivity.getInstance(), OrderActivity.class);
                }
                startActivity(intent);
                break;
            case R.id.askAnswer_text: /** 我的问答*/
                intent = new Intent();
                intent.setClass(FragmentTabActivity.getInstance(), MyAnswerActiviy.class);
                startActivity(intent);
                break;
            case R.id.money_lin: /** 统计*/
                intent = new Intent();
                intent.setClass(FragmentTabActivity.getInstance(), StatisticsActivity.class);
                startActivity(intent);
                break;
            case R.id.qrCode_text: /** 我的二维码名片*/
                intent = new Intent();
                intent.setClass(FragmentTabActivity.getInstance(), MeQRActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * 收到更新头像广播，更新个人中心头像
     */
    private BroadcastReceiver headInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Reads doctorInfo from storage again instead of using the copy in the field, so the
            // latest saved head URL is shown; an empty URL falls back to the boy120 drawable.
            doctorInfo = FileStorage.getInstance().getObjectValue("doctorInfo", DoctorUserInfo.class);
            if (!Utils.isEmpty(doctorInfo.getHeadPicUrl())) {
                ImageLoaderUtils.LoadImage(doctorInfo.getHeadPicUrl(), head, R.drawable.boy120, R.drawable.boy120);
            } else {
                head.setImageResource(R.drawable.boy120);
            }
        }
    };

    /**
     * 收到红点广播，有无收入提示
     */
    private BroadcastReceiver unReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "income_changed" always shows the dot. The class-specific action reads the stored
            // "incomeUnRead" count instead: "3" shows the dot, "0" hides it, and an empty stored
            // value leaves the dot as it is.
            if (action.equals("income_changed")) { /** 有新收入*/
                money_unRead.setVisibility(View.VISIBLE);
            } else if (action.equals(Utils.getActionsByClass(MeFragment.class.getName()))) {
                if (!Utils.isEmpty(FileStorage.getInstance().getValue("incomeUnRead"))) {
                    int incomeUnRead = Integer.parseInt(FileStorage.getInstance().getValue("incomeUnRead"));
                    if (incomeUnRead > 0) {
                        money_unRead.setVisibility(View.VISIBLE);
                    } else {
                        money_unRead.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };


    @Override
    public void onResume() {

        super.onResume();
        // Builds an intent with action "com.ralroren.unread" and this class as the "class" extra,
        // and hands it to UnReadCountUtils.onResume with unReceiver and the "income_changed"
        // action.
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        intent.putExtra("class", getClass());
        String str[] = {"income_changed"};
        UnReadCountUtils.onResume(lbm, intent, unReceiver, str, getClass());
    }

    @Override
    public void onPause() {

        super.onPause();
        // Counterpart to the UnReadCountUtils.onResume call in onResume, for the same receiver and
        // class.
        UnReadCountUtils.onPaused(lbm, unReceiver, MeFragment.class);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty results array, which Android can deliver when the request is interrupted, is
        // ignored.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == REQUEST_CODE_CALLPHONE_PERMISSIONS) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                /** 权限请求成功*/
                Utils.telService(FragmentTabActivity.getInstance());
            } else {
                /** 权限请求失败*/
                if (!shouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE)) {
                    // After a denial, a false rationale flag usually means the user chose not to
                    // be asked again, so a dialog explains that the phone permission is needed.
                    PermissionDialog dialog = new PermissionDialog(FragmentTabActivity.getInstance(), "需要拨打电话权限");
                    dialog.show();
                }
            }
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        ULog.e("Mefragment", "onDestroy");
        // Releases headInfoReceiver, which initdata registered once, and unReceiver, which was
        // handed to UnReadCountUtils in onResume.
        lbm.unregisterReceiver(headInfoReceiver);
        lbm.unregisterReceiver(unReceiver);
    }
}
