package com.ralroren.babamaidoctor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralroren.ralroren.base.BaseFragment4Support;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.activity.RegisterPagerActivity;

/**
 * 选择角色界面
 * @Package com.ralroren.babamaidoctor.fragment
 */
public class Step1Fragment extends BaseFragment4Support<JSONBaseEntity> {
    private View view ;
    private ImageView reg_doctor_head, reg_student_head;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_reg_selectrole, null);
        reg_doctor_head = (ImageView) view.findViewById(R.id.reg_doctor_head);
        reg_student_head = (ImageView) view.findViewById(R.id.reg_student_head);
        reg_doctor_head.setOnClickListener(this);
        reg_student_head.setOnClickListener(this);
        return view;
    }

    @Override
    public void pressEvent(int id) {
        super.pressEvent(id);
        Bundle b = new Bundle();
        if (id == R.id.reg_doctor_head) {
            b.putString("type", "1");
        } else if (id == R.id.reg_student_head) {
            b.putString("type", "2");
        }
        RegisterPagerActivity.getInstance().selectTab(1, b);
    }
}
