package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.xlistview.CustomAdapter;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.db.entity.SubjectIndex;

import java.util.List;

/**
 * Adapter for the service list of SubjectIndex rows. The row layout depends on the type field: "3"
 * or "9" show the appointment block, and "2" shows the symptom title and an unread badge.
 */
public class ServiceAdapter extends CustomAdapter{
	List<SubjectIndex> list;
	private String addFirstStr = "首诊预约";
	private String addSecoStr = "复诊预约";
	private String inquiryStr = "在线调理";
	private String subStr = "复诊";
	
	private Context context;
	public ServiceAdapter(Context context, List<SubjectIndex> list,int imageResIdNoData, String textLabelNoData) {
		super(context, imageResIdNoData, textLabelNoData);
		this.context = context;
		this.list = list;
	}
	
	/**
	 * The position must be below getCustomCount(). The list is read directly, so an out-of-range
	 * index throws.
	 */
	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled. Views are looked up once and the holder is kept in the tag, so a
		// reused row still shows the last row's text and visibility until a branch below sets them
		// again.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_service, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.sex = (TextView) convertView.findViewById(R.id.sex);
			holder.age = (TextView) convertView.findViewById(R.id.age);
			holder.money = (TextView) convertView.findViewById(R.id.money);
			holder.address = (TextView) convertView.findViewById(R.id.address);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.addDate = (TextView) convertView.findViewById(R.id.add_date);
			holder.add_layout = (LinearLayout) convertView.findViewById(R.id.add_layout);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.num = (TextView) convertView.findViewById(R.id.service_message_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		SubjectIndex subjectIndex = list.get(position);
		
		holder.name.setText(subjectIndex.getName());
		subjectIndex.getName();
		if (!Utils.isEmpty(subjectIndex.getSex())) {
			// "1" shows 男. Any other non-empty value shows 女.
			holder.sex.setText(subjectIndex.getSex().equals("1")? "男" : "女");
		}
		if (!Utils.isEmpty(subjectIndex.getAge())) {
			holder.age.setText(subjectIndex.getAge()+"岁");
		}
		holder.money.setText("￥"+Utils.getMoney(subjectIndex.getTotalPrice()));
		holder.time.setText(""+Utils.getShowTime(subjectIndex.getActivityTime()));
		
		// This branch hides the unread badge and the title, and shows the appointment layout with
		// the hospital and the appointment date.
		if ("3".equals(subjectIndex.getType())||"9".equals(subjectIndex.getType())) {
			holder.num.setVisibility(View.GONE);
			holder.add_layout.setVisibility(View.VISIBLE);
			holder.title.setVisibility(View.GONE);
			if (!Utils.isEmpty(subjectIndex.getHosiptal())) {
				holder.address.setText(subjectIndex.getHosiptal());
			} else {
				holder.address.setText("");
			}

			// addDate must parse as a long, or Long.parseLong throws NumberFormatException. A null
			// addAp adds nothing after the formatted date.
			if (!Utils.isEmpty(subjectIndex.getAddDate())) {
				holder.addDate.setText(Utils.getYTDTime(Long.parseLong(subjectIndex.getAddDate()), "yyyy年MM月dd日")+(subjectIndex.getAddAp()==null?"":subjectIndex.getAddAp()));
			}
		} else if ("2".equals(subjectIndex.getType())) {
			holder.add_layout.setVisibility(View.GONE);
			holder.title.setVisibility(View.VISIBLE);
			if (!Utils.isEmpty(subjectIndex.getSymptom())) {
				holder.address.setText(subjectIndex.getSymptom());
			} else {
				holder.address.setText("");
			}
			
			// The badge shows getNumCount() only while hasUnRead() is true. Otherwise it is
			// hidden, so a recycled row does not keep an old count.
			if (list.get(position).hasUnRead()) {
				holder.num.setVisibility(View.VISIBLE);
				holder.num.setText(""+list.get(position).getNumCount());
			} else {
				holder.num.setVisibility(View.GONE);
			}
			holder.title.setText(TextUtils.concat(Html.fromHtml("<font color=\"#0fa4f9\">症状："+"</font>"), subjectIndex.getSymptom()));
		}
		
		return convertView;
	}

	@Override
	public int getCustomCount() {
		return this.list.size();
	}

	class ViewHolder {
		TextView name;
		TextView sex;
		TextView age;
		TextView money;
		TextView address;
		TextView time;
		TextView addDate;
		LinearLayout add_layout;
		TextView title;
		
		TextView num;
	}
}
