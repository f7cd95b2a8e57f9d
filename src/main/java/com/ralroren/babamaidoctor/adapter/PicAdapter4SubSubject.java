package com.ralroren.babamaidoctor.adapter;

import android.app.Activity;

import com.ralroren.babamaidoctor.R;

import java.util.List;

/**
 * 问答/访谈回复中的图片网格，显示缩略图：与主题的网格相同，格子更小。list 由调用者原地更新后 notifyDataSetChanged。
 */
public class PicAdapter4SubSubject extends PicAdapter4MainSubject {

	public PicAdapter4SubSubject(Activity activity, List<String> list) {
		super(activity, list, R.layout.pic_item4_subsubject, R.drawable.img_default);
	}
}
