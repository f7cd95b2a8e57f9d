/*
 * Hosts three child fragments in a ViewPager under a top bar titled "我的接单": NurseFragment,
 * ShouZhenFragment and FuZhenFragment. Three clickable headers and three indicator views sit above
 * the pager. Header clicks arrive in pressEvent and swipes arrive in onPageSelected, and both go
 * through setSelection. setSelection moves the pager and shows only the indicator for that index.
 * The view is built once and reused, the same way as in FuZhenFragment.
 */
package com.ralroren.babamaidoctor.ui.order.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.util.ArrayList;
import java.util.List;

public class ServiceFragment extends BaseFragment4Support<JSONBaseEntity> implements ViewPager.OnPageChangeListener {
    public static final String TAG = "ServiceFragment";
    private View customview;
    private ViewPager viewPager;
    /**
     * The order of this list fixes the page indices (nurse 0, shouZhen 1, fuZhen 2) that
     * pressEvent and setSelection rely on.
     */
    private List<Fragment> list = new ArrayList();
    private TextView tab0;
    private TextView tab1;
    private TextView tab2;
    private SelectionFragmentPagerAdapter adapter;
    private RelativeLayout nurse;
    private RelativeLayout shouZhen;
    private RelativeLayout fuZhen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (customview == null) {
            initLoadProgressDialog();
            customview = inflater.inflate(R.layout.fragment_service, null);

            new TopbarBuilder.Builder(customview, "我的接单")
                    .setTitleGrivity(Gravity.CENTER).setTitleSize(20);

            nurse = (RelativeLayout) customview.findViewById(R.id.nurse);
            shouZhen = (RelativeLayout) customview.findViewById(R.id.shouZhen);
            fuZhen = (RelativeLayout) customview.findViewById(R.id.fuZhen);
            // The fragment itself is the click listener, and pressEvent maps these three ids to
            // page indices.
            nurse.setOnClickListener(this);
            shouZhen.setOnClickListener(this);
            fuZhen.setOnClickListener(this);

            tab0 = (TextView) customview.findViewById(R.id.tab0);
            tab1 = (TextView) customview.findViewById(R.id.tab1);
            tab2 = (TextView) customview.findViewById(R.id.tab2);

            list.add(new NurseFragment());
            list.add(new ShouZhenFragment());
            list.add(new FuZhenFragment());
            viewPager = (ViewPager) customview.findViewById(R.id.viewPager);
            // The child fragment manager is used because the pages are nested inside this
            // fragment.
            adapter = new SelectionFragmentPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            viewPager.setOnPageChangeListener(this);
            // Starts on page 0, with only tab0 shown.
            setSelection(0);
        } else {
            ViewGroup p = (ViewGroup) customview.getParent();
            if (p != null) {
                p.removeView(customview);
            }
        }
        return customview;
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        switch (id) {
            case R.id.nurse:
                setSelection(0);
                break;
            case R.id.shouZhen:
                setSelection(1);
                break;
            case R.id.fuZhen:
                setSelection(2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the indicators in step when the user swipes instead of clicking a header.
        setSelection(position);
    }

    /**
     * Serves the fragment instances already built in list instead of creating new ones, and its
     * page count is the list size, 3.
     */
    class SelectionFragmentPagerAdapter
            extends FragmentPagerAdapter {
        public SelectionFragmentPagerAdapter(FragmentManager fragmentManager) {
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

    private void initTab() {
        // INVISIBLE hides an indicator but keeps its space in the layout, so the headers do not
        // shift.
        tab0.setVisibility(View.INVISIBLE);
        tab1.setVisibility(View.INVISIBLE);
        tab2.setVisibility(View.INVISIBLE);
    }

    /**
     * Needs the views from onCreateView, because the tab fields are null before then. For example,
     * position 2 hides all three indicators, moves the pager to page 2 and shows tab2. Any other
     * index leaves every indicator hidden.
     */
    public void setSelection(int position) {
        initTab();
        viewPager.setCurrentItem(position);
        switch (position) {
            case 0:
                tab0.setVisibility(View.VISIBLE);
                break;
            case 1:
                tab1.setVisibility(View.VISIBLE);
                break;
            case 2:
                tab2.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

    }

}
