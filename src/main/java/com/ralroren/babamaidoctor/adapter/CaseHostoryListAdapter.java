package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.CaseInfo;

import java.util.List;

/**
 * 患者病历列表：每行显示病历的建立日期、时间和症状描述。
 * 持有界面的同一个 list，界面清空、追加后 notifyDataSetChanged 即可。
 */
public class CaseHostoryListAdapter extends BaseAdapter {

	private Context mContext;
	private List<CaseInfo> list;

	public CaseHostoryListAdapter(Context context, List<CaseInfo> list) {
		super();
		this.mContext = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.view_case_history_item, null);
			holder = new ViewHolder();
			holder.date = (TextView) convertView.findViewById(R.id.case_hostory_date);
			holder.time = (TextView) convertView.findViewById(R.id.case_hostory_time);
			holder.symptom = (TextView) convertView.findViewById(R.id.case_hostory_symptom);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CaseInfo caseInfo = list.get(position);
		// createTime is a millisecond timestamp sent as text.
		if (!Utils.isEmpty(caseInfo.getCreateTime())) {
			long createTime = Long.parseLong(caseInfo.getCreateTime());
			holder.date.setText(Utils.getYTDTime(createTime, "yyyy-MM-dd"));
			holder.time.setText(Utils.getYTDTime(createTime, "HH:mm"));
		} else {
			holder.date.setText("");
			holder.time.setText("");
		}
		if (!Utils.isEmpty(caseInfo.getSymptom())) {
			holder.symptom.setText(caseInfo.getSymptom());
		} else {
			holder.symptom.setText("暂无病情描述");
		}
		return convertView;
	}

	class ViewHolder {
		TextView date;
		TextView time;
		TextView symptom;
	}
}
