/*
 * Builds the home tab once. It reads the managed doctors from the local database, picks the
 * current one through storedOrFirst, and sets each order page's isOpen flag from that doctor's
 * service switches. A broadcast receiver, registered with the view and released in onDestroy,
 * reloads the doctors whenever order counts change. It then compares the current doctor's counts
 * with the old ones and tells the affected page through OnNewComming. showUnRead redraws the two
 * count badges and the doctor switcher after each change, and tapping a doctor makes it current
 * and reloads both pages.
 */
package com.ralroren.babamaidoctor.ui.home.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.UnReadCountUtils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.DoctorFunInfo;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.DbUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页：上方是所管理的医生（多于一位时可切换，选中的医生存为 current_doc），下面两页是该医生的
 * 调理订单（AskInQuiryFragment，index 0）和预约加号订单（AddNoFragment，index 1）。
 * 该医生有新订单时，正在显示的那页弹出新订单提示，另一页在切换过去时刷新。
 */
public class HomeFragment extends BaseFragment4Support<JSONBaseEntity> implements ViewPager.OnPageChangeListener {

    public static final String TAG = "HomeFragment";
    private View view;
    private ViewPager viewPager;
    private AskInQuiryFragment askInQuiryFragment;
    private AddNoFragment addNoFragment;
    /**
     * Page order is fixed: index 0 is the inquiry page and index 1 the add-number page, matching
     * setSelection, pressEvent and newComming.
     */
    private List<Fragment> list = new ArrayList<Fragment>();
    private View askInquiryLine, addNoLine;
    private TextView nurseHintText, addHintText;
    private LinearLayout teachers;
    /**
     * Refilled from the database in place on each count change, so it holds freshly read
     * DoctorFunInfo objects.
     */
    private List<DoctorFunInfo> doctorList = new ArrayList<DoctorFunInfo>();
    /**
     * Null when no doctors are stored; the count readers then fall back to 0.
     */
    private DoctorFunInfo currentDoc;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and both pages are built once; a later call only detaches the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, null);
            new TopbarBuilder.Builder(view, "首页")
                    .setTitleGrivity(Gravity.CENTER).setTitleSize(20);

            view.findViewById(R.id.ask_inquiry).setOnClickListener(this);
            view.findViewById(R.id.add_no).setOnClickListener(this);
            askInquiryLine = view.findViewById(R.id.ask_inquiry_more);
            addNoLine = view.findViewById(R.id.add_no_more);
            nurseHintText = (TextView) view.findViewById(R.id.nurseHintText);
            addHintText = (TextView) view.findViewById(R.id.addHintText);
            teachers = (LinearLayout) view.findViewById(R.id.teachers);

            askInQuiryFragment = new AskInQuiryFragment();
            addNoFragment = new AddNoFragment();
            list.add(askInQuiryFragment);
            list.add(addNoFragment);
            // isOpen must be set before the pages build their views, since they load only when
            // their service is open.
            initCurrentDoc();

            viewPager = (ViewPager) view.findViewById(R.id.myhospital_viewpager);
            viewPager.setAdapter(new HomePagerAdapter(getChildFragmentManager()));
            viewPager.addOnPageChangeListener(this);
            setSelection(0);
            // Drawn after initCurrentDoc so the badges and the switcher reflect the chosen doctor.
            showUnRead();
            registerReceiver();
        } else {
            // A View can have only one parent, so the cached view is detached from its old
            // container before it is returned again.
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        }
        return view;
    }

    /**
     * 选出当前医生
     */
    private void initCurrentDoc() {
        doctorList.clear();
        doctorList.addAll(DbUtils.getTeacherList());
        // With an empty list nothing is selected, currentDoc stays null and both isOpen flags are
        // left unchanged.
        DoctorFunInfo selected = storedOrFirst(Common.CURRENT_DOC, doctorList);
        if (selected != null) {
            setCurrentDoc(selected);
        }
    }

    /**
     * 上次选中（存于key）的医生仍在列表中就沿用，否则取列表第一位；列表为空时为null
     */
    public static DoctorFunInfo storedOrFirst(String key, List<DoctorFunInfo> doctors) {
        // Doctors match by did, not by object. Example: stored did B with list [A, B] returns B;
        // with list [A, C] returns A; with nothing stored the loop finds no match and A is
        // returned.
        DoctorFunInfo stored = FileStorage.getInstance().getObjectValue(key, DoctorFunInfo.class);
        for (DoctorFunInfo dfi : doctors) {
            if (stored != null && dfi.getDid().equals(stored.getDid())) {
                return dfi;
            }
        }
        return doctors.isEmpty() ? null : doctors.get(0);
    }

    /**
     * 存为 current_doc，两页按该医生的服务开关决定是否显示订单
     */
    private void setCurrentDoc(DoctorFunInfo dfi) {
        currentDoc = dfi;
        // Persisted so the choice is found again by the next storedOrFirst call.
        FileStorage.getInstance().saveObjectValue(Common.CURRENT_DOC, dfi);
        // Only the string "1" opens a service; null or any other value closes it.
        askInQuiryFragment.isOpen = "1".equals(dfi.getWenzhenReg());
        addNoFragment.isOpen = "1".equals(dfi.getJiahaoReg());
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.ask_inquiry:
                setSelection(0);
                break;
            case R.id.add_no:
                setSelection(1);
                break;
            default:
                break;
        }
    }

    public void setSelection(int position) {
        viewPager.setCurrentItem(position);
        // Only the underline of the chosen tab shows; the other is INVISIBLE, so it keeps its
        // space in the layout.
        askInquiryLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        addNoLine.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
        // A page that missed a new order while hidden reloads when it comes into view.
        OnNewComming page = (OnNewComming) list.get(position);
        // The flag was set by newComming while this page was not showing or had no view yet.
        if (page.needRefresh()) {
            page.onRefresh();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 订单未读数改变：重新读取各医生的未读数；当前医生的某类订单增加时通知对应的页面
     */
    private BroadcastReceiver unReadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Counts are captured before the reload so a rise can be spotted. Example: askInquiry
            // was 2 and is now 3, so page 0 is told; a drop from 3 to 1 tells nobody.
            int oldAskInquiry = currentDoc != null ? currentDoc.getAskInquiry() : 0;
            int oldAddno = currentDoc != null ? currentDoc.getAddno() : 0;
            doctorList.clear();
            doctorList.addAll(DbUtils.getTeacherList());
            for (DoctorFunInfo dfi : doctorList) {
                // Swaps in the reloaded object with the same did; if the current doctor is no
                // longer listed, the old object stays and its unchanged counts trigger no notice.
                if (currentDoc != null && dfi.getDid().equals(currentDoc.getDid())) {
                    currentDoc = dfi;
                }
            }
            if (currentDoc != null) {
                if (currentDoc.getAskInquiry() > oldAskInquiry) {
                    newComming(0);
                }
                if (currentDoc.getAddno() > oldAddno) {
                    newComming(1);
                }
            }
            showUnRead();
        }
    };

    /**
     * 显示中的页面（视图已建立）弹出新订单提示，否则标记为需要刷新
     */
    private void newComming(int position) {
        OnNewComming page = (OnNewComming) list.get(position);
        // A page counts as showing only when it is the pager's current item and its view exists;
        // otherwise it reloads later in onPageSelected.
        if (viewPager.getCurrentItem() == position && list.get(position).getView() != null) {
            page.onNewComming();
        } else {
            page.setNeedRefresh(true);
        }
    }

    /**
     * 两页标题旁显示当前医生的新订单数；医生多于一位时列出各医生及其新订单数，点击切换
     */
    private void showUnRead() {
        int askInquiry = currentDoc != null ? currentDoc.getAskInquiry() : 0;
        int addno = currentDoc != null ? currentDoc.getAddno() : 0;
        setHint(nurseHintText, askInquiry);
        setHint(addHintText, addno);

        teachers.removeAllViews();
        ((View) teachers.getParent()).setVisibility(doctorList.size() > 1 ? View.VISIBLE : View.GONE);
        for (final DoctorFunInfo dfi : doctorList) {
            // Each tab's listener captures its own dfi, which becomes current when tapped.
            teachers.addView(doctorTab(getActivity(), dfi, dfi.getTotalUnRead(), currentDoc,
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentDoc(dfi);
                    // Both pages reload because they now belong to a different doctor, and isOpen
                    // has just been reset for each.
                    askInQuiryFragment.onRefresh();
                    addNoFragment.onRefresh();
                    showUnRead();
                }
            }));
        }
    }

    /**
     * 医生切换栏中的一位医生：名字后带未读数，当前医生用主色
     */
    public static TextView doctorTab(Context context, DoctorFunInfo dfi, int unRead, DoctorFunInfo currentDoc,
            View.OnClickListener onClick) {
        TextView teacher = new TextView(context);
        teacher.setPadding(30, 20, 30, 20);
        teacher.setTextSize(15);
        // Example: a doctor named N with 3 unread shows N(3); with 0 unread, just N.
        teacher.setText(unRead > 0 ? dfi.getName() + "(" + unRead + ")" : dfi.getName());
        // Compared by did, since the current doctor may be a different object from the list entry.
        if (currentDoc != null && dfi.getDid().equals(currentDoc.getDid())) {
            teacher.setTextColor(context.getResources().getColor(R.color.baseColor));
        } else {
            teacher.setTextColor(context.getResources().getColor(R.color.text_646464));
        }
        teacher.setOnClickListener(onClick);
        return teacher;
    }

    private void setHint(TextView hint, int count) {
        // Zero or a negative count hides the badge.
        if (count > 0) {
            hint.setText(String.valueOf(count));
            hint.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.GONE);
        }
    }

    private void registerReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.ralroren.unread");
        // The class extra and the action list below are handed to UnReadCountUtils together with
        // the receiver.
        intent.putExtra("class", HomeFragment.this.getClass());
        String[] actions = {"socket_order_has_changed"};
        UnReadCountUtils.onResume(lbm, intent, unReadReceiver, actions, HomeFragment.this.getClass());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registered once with the view, so it is released only when the fragment goes away.
        UnReadCountUtils.onPaused(lbm, unReadReceiver, HomeFragment.class);
    }

    /**
     * Serves the two fixed pages straight from list, in the same index order.
     */
    class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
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
