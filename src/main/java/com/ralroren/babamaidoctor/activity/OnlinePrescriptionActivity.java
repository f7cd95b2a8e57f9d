/*
 * Screen whose setup only runs the base class initView and sets no layout of its own.
 */
package com.ralroren.babamaidoctor.activity;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;

/**
  * 在线开处方
  */
public class OnlinePrescriptionActivity extends BaseActivity<JSONBaseEntity>{
	@Override
	public void initView() {
		super.initView();
		
		
	}
}
