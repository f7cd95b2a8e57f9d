/*
 * Shows the current user's answers, each with its text, date, like count and, for picture answers,
 * a row of thumbnails. CustomAdapter handles the empty state and takes the icon and message passed
 * to its constructor, and this class supplies rows through getCustomView and getCustomCount.
 * Tapping a thumbnail opens AlertActivity with the list of picture URLs and the tapped index.
 */
package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.entity.AnswerInfo;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.babamaidoctor.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyAnswerAdapter extends CustomAdapter {

	private List<AnswerInfo> list;
	private DisplayImageOptions option;
	private Context mContext;

	public MyAnswerAdapter(Context mContext, List<AnswerInfo> list) {
		super(mContext, R.drawable.u_my_answer_icon, "您还没有回答过问题，快去回答吧");
		this.mContext = mContext;
		this.list = list;
		option = ImageLoaderUtils.customDisplayImageOptions(
				R.drawable.img_default_full, R.drawable.img_default);

	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// A TextView convertView is not this row layout and has no holder in its tag, so a new row
		// is inflated instead of reusing it.
		if (convertView == null || (convertView instanceof TextView)) {
			vh = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.fragment_my_answer_item, null);
			vh.answer = (TextView) convertView.findViewById(R.id.answer);
			vh.zan_count = (TextView) convertView.findViewById(R.id.zan_count);
			vh.date = (TextView) convertView.findViewById(R.id.date);
			vh.zan_img = (ImageView) convertView.findViewById(R.id.zan_img);
			vh.reply_img_layout = (LinearLayout)convertView.findViewById(R.id.reply_img_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		AnswerInfo answerInfo = list.get(position);
		//清空存放图片的布局
		vh.reply_img_layout.removeAllViews();
		String content = "";
		// Content type "6" is JSON with textContent and a comma-separated picUrl. Each URL gets a
		// 50dp by 50dp thumbnail with a 10dp right margin. Any parse error is printed, and the
		// text keeps what was assigned before the failure.
		if (answerInfo.getContentType().equals("6")) {
			try {
				JSONObject json = new JSONObject(answerInfo.getContent());
				content = json.getString("textContent");
				String path = json.getString("picUrl");
				String[] imgPath = path.split(",");
				for(int i=0;i<imgPath.length;i++){
					ImageView img = new ImageView(mContext);
					//设置图片宽高
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							Utils.dip2px(mContext, 50), Utils.dip2px(mContext, 50));
					params.setMargins(0, 0, Utils.dip2px(mContext, 10), 0);
					ImageLoaderUtils.LoadImage(option, imgPath[i], img);
					img.setTag(i);
					img.setOnClickListener(new AlertListener(path, i));
					vh.reply_img_layout.addView(img,params);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			content = answerInfo.getContent();
		}
		vh.answer.setText(content);
		// The creation time is shown as a date only, in the "yyyy-MM-dd" pattern.
		vh.date.setText(Utils.getYTDTime(answerInfo.getCreateTime(),"yyyy-MM-dd"));
		// A null like count shows as an empty string instead of "null".
		vh.zan_count.setText(answerInfo.getZanCount() == null ? "" : answerInfo
				.getZanCount()
				+ "");
		return convertView;
	}

	@Override
	public int getCustomCount() {
		return list.size();
	}

	class ViewHolder {
		TextView answer;
		TextView zan_count;
		TextView date;
		ImageView zan_img;
		LinearLayout zan;
		LinearLayout reply_img_layout;
	}
	
	class AlertListener implements View.OnClickListener {

		private ArrayList<String> list = new ArrayList<String>();
		private int start;

		/**
		 * Replaces the last character of each URL with "o", so "abc" becomes "abo". Unlike the
		 * thumbnail loop, no entry is skipped, so the index passed in lines up with this list.
		 */
		public AlertListener(String urls, int start) {
			for (String url : urls.split(",")) {
				url = url.substring(0, url.length() - 1) + "o";
				list.add(url);
			}
			this.start = start;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(mContext, AlertActivity.class);
			intent.putStringArrayListExtra("urls", list);
			intent.putExtra("start", start);
			mContext.startActivity(intent);
		}

	}
}
