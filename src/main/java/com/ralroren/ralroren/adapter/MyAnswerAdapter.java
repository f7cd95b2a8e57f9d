/*
 * Shows the user's own answers as list rows, or a single "no answers yet" placeholder when the
 * caller sets the no-data flag. Rows reuse their views through a ViewHolder stored in the view's
 * tag, and each row gets its content, creation date and like count from the AnswerInfo at that
 * position.
 */
package com.ralroren.ralroren.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.entity.AnswerInfo;
import com.ralroren.ralroren.util.Utils;

import java.util.List;

public class MyAnswerAdapter extends BaseAdapter {

	private static final String TAG = "MyAnswerAdapter";
	private Context mContext;
	private List<AnswerInfo> list;
	/**
	 * When true, every row is drawn with the placeholder layout, while getCount still follows the
	 * list size, so the caller decides how many rows appear.
	 */
	private boolean isNodata;

	public MyAnswerAdapter(Context context, List<AnswerInfo> list) {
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

	public void setNodata(boolean isNodata) {
		this.isNodata = isNodata;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (isNodata) {
			// The placeholder is always inflated fresh and never tagged, so a recycled placeholder
			// fails the ViewHolder check below and is not reused as an answer row.
			convertView = View.inflate(mContext, R.layout.activity_no_data,
					null);
			final TextView no_data_txt = (TextView) convertView
					.findViewById(R.id.no_data_txt);
			final ImageView no_data_img = (ImageView) convertView
					.findViewById(R.id.no_data_img);

			no_data_txt.setText("您还没有回答过问题，快去回答吧");
			no_data_img.setImageResource(R.drawable.u_my_ask_icon);
		} else {
			final ViewHolder holder;
			// A view is reused only if it carries a ViewHolder tag; anything else, such as a
			// placeholder view, is replaced by a newly inflated row.
			if (convertView != null && !(convertView instanceof TextView)
					&& convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = View.inflate(mContext,
						R.layout.fragment_my_answer_item, null);
				holder.answer = (TextView) convertView.findViewById(R.id.answer);
				holder.zan_count = (TextView) convertView
						.findViewById(R.id.zan_count);
				holder.date = (TextView) convertView.findViewById(R.id.date);
				holder.zan_img = (ImageView) convertView
						.findViewById(R.id.zan_img);
				convertView.setTag(holder);
			}

			final AnswerInfo answerInfo = list.get(position);
			holder.answer.setText(answerInfo.getContent());
			// The creation time is unboxed to a long and formatted as year-month-day.
			holder.date.setText(Utils.getYTDTime(
					answerInfo.getCreateTime().longValue(), "yyyy-MM-dd"));
			// A null like count shows as an empty label rather than the text "null"; a count of 12
			// shows as "12".
			holder.zan_count.setText(answerInfo.getZanCount() == null ? ""
					: ""+answerInfo.getZanCount());

		}

		return convertView;
	}

	class ViewHolder {
		TextView answer;
		TextView date;
		TextView zan_count;
		ImageView zan_img;
		LinearLayout zan;

	}

}
