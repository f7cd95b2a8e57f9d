package com.ralroren.babamaidoctor.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseActivity4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.UnReadCountUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;
import com.ralroren.babamaidoctor.ui.home.fragment.HomeFragment;
import com.ralroren.babamaidoctor.ui.me.fragment.MeFragment;
import com.ralroren.babamaidoctor.ui.msg.fragment.MsgFragment;
import com.ralroren.babamaidoctor.ui.order.fragment.ServiceFragment;
import com.ralroren.babamaidoctor.ui.patient.fragment.PatientFragment;
import com.ralroren.babamaidoctor.utils.DbUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面：底部五个标签（首页、接单、患者、消息、我）切换ViewPager中的五个fragment，
 * 标签上显示各自的未读数。fragment以getInstance()取得本界面作为Context。
 */
public class FragmentTabActivity extends BaseActivity4Support<JSONBaseEntity> implements ViewPager.OnPageChangeListener {

    public static final String TAG = "FragmentTabActivity";
    private static FragmentTabActivity instance;

    /** 页面顺序：0首页 1接单 2患者 3消息 4我，与下面各数组的顺序一致 */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_order, R.id.tab_patient, R.id.tab_msg, R.id.tab_me};
    private static final int[] TAB_NOR = {R.drawable.tab_home_nor, R.drawable.tab_order_nor, R.drawable.tab_patient_nor,
            R.drawable.tab_msg_nor, R.drawable.tab_me_nor};
    private static final int[] TAB_SEL = {R.drawable.tab_home_sel, R.drawable.tab_order_sel, R.drawable.tab_patient_sel,
            R.drawable.tab_msg_sel, R.drawable.tab_me_sel};

    private ViewPager mvp;
    private List<Fragment> list = new ArrayList<Fragment>();
    private ImageView[] tabIv = new ImageView[5];
    private TextView[] tabTv = new TextView[5];
    private TextView homeNum, orderNum, patientNum, msgNum;
    private ImageView meMore;

    public static FragmentTabActivity getInstance() {
        return instance;
    }

    @Override
    public void initView() {
        super.initView();
        instance = this;
        setContentView(R.layout.fragment_tab);

        int[] ivIds = {R.id.tab_home_iv, R.id.tab_order_iv, R.id.tab_patient_iv, R.id.tab_msg_iv, R.id.tab_me_iv};
        int[] tvIds = {R.id.tab_home_tv, R.id.tab_order_tv, R.id.tab_patient_tv, R.id.tab_msg_tv, R.id.tab_me_tv};
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setOnClickListener(this);
            tabIv[i] = (ImageView) findViewById(ivIds[i]);
            tabTv[i] = (TextView) findViewById(tvIds[i]);
        }
        homeNum = (TextView) findViewById(R.id.tab_home_num);
        orderNum = (TextView) findViewById(R.id.tab_order_num);
        patientNum = (TextView) findViewById(R.id.tab_patient_num);
        msgNum = (TextView) findViewById(R.id.tab_msg_num);
        meMore = (ImageView) findViewById(R.id.tab_me_more);

        list.add(new HomeFragment());
        list.add(new ServiceFragment());
        list.add(new PatientFragment());
        list.add(new MsgFragment());
        list.add(new MeFragment());
        mvp = (ViewPager) findViewById(R.id.mvp);
        // 所有页面常驻：首页写入current_doc、患者页写入current_doc_manage，其余页面的界面都要读取
        mvp.setOffscreenPageLimit(list.size() - 1);
        mvp.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        mvp.addOnPageChangeListener(this);
        setSelection(0);
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                mvp.setCurrentItem(i, false);
                setSelection(i);
                break;
            }
        }
    }

    /**
     * 选中标签：选中的图标与文字高亮，其余恢复
     */
    public void setSelection(int position) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (i == position) {
                tabIv[i].setImageResource(TAB_SEL[i]);
                tabTv[i].setTextColor(getResources().getColor(R.color.baseColor));
            } else {
                tabIv[i].setImageResource(TAB_NOR[i]);
                tabTv[i].setTextColor(getResources().getColor(R.color.text_999999));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 未读数改变的广播：所有相关动作以及本界面自己的未读动作都重新计算标签上的数字
     */
    private BroadcastReceiver unReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUnRead();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        intent.putExtra("class", getClass());
        String[] actions = {"socket_order_has_changed", "new_im_comming", "com.ralroren.doctor.nonewmessage_action",
                "interview_new", "interview_update", "doctor_interview_reply_sec", "doctor_interview_detail_back",
                "socket_doctor_notice_action_sec", "socket_doctor_wenda_ask_again_action_sec", "income_changed"};
        UnReadCountUtils.onResume(lbm, intent, unReadReceiver, actions, getClass());
    }

    @Override
    protected void onPause() {
        super.onPause();
        UnReadCountUtils.onPaused(lbm, unReadReceiver, FragmentTabActivity.class);
    }

    /**
     * 首页：所管理医生的新订单数；接单：会话中的未读消息数；患者：访谈未读回复数；
     * 消息：未读通知与未读追问数；我：有新收入时显示红点
     */
    private void refreshUnRead() {
        List<DoctorFunInfo> doctors = DbUtils.getTeacherList();
        int homeCount = 0;
        int patientCount = 0;
        for (DoctorFunInfo dfi : doctors) {
            homeCount += dfi.getTotalUnRead();
            patientCount += DbUtils.getPublishMessageListsUnReadCount(dfi.getDid());
        }
        setNum(homeNum, homeCount);

        int orderCount = 0;
        for (SubjectIndex subjectIndex : DbUtils.getSubjectIndexList()) {
            orderCount += subjectIndex.getNumCount();
        }
        setNum(orderNum, orderCount);
        setNum(patientNum, patientCount);

        int msgCount = DbUtils.getWendaAskAgainUnReadCount();
        String doctorNoticeUnread = FileStorage.getInstance().getValue("doctorNoticeUnread");
        if (!Utils.isEmpty(doctorNoticeUnread)) {
            msgCount += Integer.parseInt(doctorNoticeUnread);
        }
        setNum(msgNum, msgCount);

        String incomeUnRead = FileStorage.getInstance().getValue("incomeUnRead");
        if (!Utils.isEmpty(incomeUnRead) && Integer.parseInt(incomeUnRead) > 0) {
            meMore.setVisibility(View.VISIBLE);
        } else {
            meMore.setVisibility(View.GONE);
        }
    }

    private void setNum(TextView num, int count) {
        if (count > 0) {
            num.setText(String.valueOf(count));
            num.setVisibility(View.VISIBLE);
        } else {
            num.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 只清除自己：新的主界面可能已在本界面销毁前创建
        if (instance == this) {
            instance = null;
        }
    }

    /** 各医生（以did为键）的未读数，以本类名为键存于FileStorage */
    public static class FragmentTabActivityUnReadBaseEntity implements Serializable {
        private Map<String, DoctorFunInfo> doctorFunUnreadMap = new HashMap<String, DoctorFunInfo>();

        public Map<String, DoctorFunInfo> getDoctorFunUnreadMap() {
            return doctorFunUnreadMap;
        }
    }

    class TabPagerAdapter extends FragmentPagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
