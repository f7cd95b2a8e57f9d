/*
 * Builds a list whose first row is a published message (sender, text, date, up to three pictures
 * and, for messages sent to several patients, the names of those patients), followed by one row
 * for each reply. getCount sets the isNodata flag as it computes the row count, and getView reads
 * that flag to choose between a placeholder row and reply rows, so the count must be computed
 * before rows are built. Every row inflates the same layout and shows or hides its main, sub and
 * no-data sections. Tapping a picture opens AlertActivity with the picture list and the tapped
 * index. Tapping a reply's reply button passes an InterviewReplyEntity back to the activity's
 * reply method.
 */
package com.ralroren.babamaidoctor.adapter;

import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.AskAnswerReplyInfo;
import com.ralroren.babamaidoctor.bean.InterviewReplyEntity;
import com.ralroren.babamaidoctor.db.entity.PatientList;
import com.ralroren.babamaidoctor.db.entity.PublishMessageList;
import com.ralroren.babamaidoctor.listener.ViewPicListener;
import com.ralroren.babamaidoctor.ui.patient.activity.InterviewDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InterviewDetailAdapter extends BaseAdapter {

	/**
	 * Receives reply requests built in the reply button's click handler, and serves as the context
	 * for inflating layouts and starting the picture viewer.
	 */
	private InterviewDetailActivity mActivity;
	private List<AskAnswerReplyInfo> list;
	private PublishMessageList publishMessageList;
	private List<PatientList> patientList;

	private DisplayImageOptions option1 = ImageLoaderUtils
			.customDisplayImageOptions(R.drawable.interview_default, R.drawable.interview_default);

	private DisplayImageOptions option2 = ImageLoaderUtils
			.customDisplayImageOptions(R.drawable.img_default_full, R.drawable.img_default);

	private DisplayImageOptions option3 = ImageLoaderUtils
			.customDisplayImageOptions(R.drawable.boy90, R.drawable.boy90);

	/**
	 * Written by getCount and read by getView, so it reflects the list size at the time of the
	 * last count.
	 */
	private boolean isNodata;

	public InterviewDetailAdapter(InterviewDetailActivity activity,List<PatientList> patientList,
			List<AskAnswerReplyInfo> list, PublishMessageList publishMessageList) {
		this.list = list;
		this.mActivity = activity;
		this.publishMessageList = publishMessageList;
		this.patientList = patientList;
	}

	/**
	 * Row 0 is always the message header, so the count is the reply count plus one. With no
	 * replies the count is 2, header plus placeholder. For example, 3 replies give 4 rows, and row
	 * 1 shows list.get(0).
	 */
	@Override
	public int getCount() {
		int count = 0;
		if (list.size() == 0) {
			isNodata = true;
			count = 2;
		} else {
			isNodata = false;
			count = list.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;

		if (convertView == null) {
			vh = new ViewHolder();
			convertView = ViewGroup.inflate(mActivity,
					R.layout.interview_detail_item, null);
			
			vh.muti_patient = (LinearLayout) convertView.findViewById(R.id.muti_patient);
			vh.main = (LinearLayout) convertView.findViewById(R.id.main);
			vh.patient_list = (TextView) convertView.findViewById(R.id.patient_list);
			vh.main_subject_title = (TextView) convertView
					.findViewById(R.id.content);
			vh.main_subject_title.setAutoLinkMask(Linkify.WEB_URLS);
			vh.main_subject_title.setMovementMethod(LinkMovementMethod
					.getInstance());
			vh.main_subject_content = (TextView) convertView
					.findViewById(R.id.content);
			vh.main_subject_content.setAutoLinkMask(Linkify.WEB_URLS);
			vh.main_subject_content.setMovementMethod(LinkMovementMethod
					.getInstance());
			vh.main_name = (TextView) convertView.findViewById(R.id.main_name);
			vh.main_date = (TextView) convertView.findViewById(R.id.main_date);
			vh.main_head = (ImageView) convertView.findViewById(R.id.main_head);
			vh.main_img1 = (ImageView) convertView.findViewById(R.id.main_img1);
			vh.main_img2 = (ImageView) convertView.findViewById(R.id.main_img2);
			vh.main_img3 = (ImageView) convertView.findViewById(R.id.main_img3);
			vh.main_imgs = (LinearLayout) convertView
					.findViewById(R.id.main_imgs);
			vh.sub = (LinearLayout) convertView.findViewById(R.id.sub);
			vh.sub_head = (ImageView) convertView.findViewById(R.id.sub_head);
			vh.sub_doctor_label = (ImageView) convertView
					.findViewById(R.id.sub_doctor_label);
			vh.sub_name = (TextView) convertView.findViewById(R.id.sub_name);
			vh.sub_content = (TextView) convertView
					.findViewById(R.id.sub_content);
			vh.sub_content.setAutoLinkMask(Linkify.WEB_URLS);
			vh.sub_content.setMovementMethod(LinkMovementMethod.getInstance());
			vh.sub_date = (TextView) convertView.findViewById(R.id.sub_date);
			vh.sub_imgs = (GridView) convertView.findViewById(R.id.sub_imgs);
			vh.sub_adapter = new PicAdapter4SubSubject(mActivity, vh.subUrl);
			vh.sub_imgs.setAdapter(vh.sub_adapter);
			vh.sub_imgs
					.setOnItemClickListener(vh.subOnIntemClickListener);
			vh.sub_reply = (LinearLayout) convertView
					.findViewById(R.id.sub_reply);
			vh.nodataLayout = (LinearLayout) convertView
					.findViewById(R.id.no_data_layout);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		if (position == 0) {
			// 主要观点
			if(!patientList.isEmpty()&&patientList.size()>1){
				StringBuilder sb = new StringBuilder();
				vh.muti_patient.setVisibility(View.VISIBLE);
				for(int i=0;i< patientList.size()&&i<30;i++){
					PatientList pl = patientList.get(i);
					if(!Utils.isEmpty(pl.getRemarkName())){
						sb.append(pl.getRemarkName()+",");
					}else{
						sb.append(pl.getNickname()+",");
					}
				}
				String patients = sb.toString();
				// Removes the trailing comma left by the loop, so "A,B," becomes "A,B".
				if(patients.endsWith(",")){
					patients = patients.substring(0, patients.length()-1);
				}
				// When the list is longer than 30, a count suffix follows the names. For example,
				// 35 patients give 30 names and then " 等35人".
				vh.patient_list.setText(Html.fromHtml("<font color=#da2d2f>群发患者："+"</font> "+patients+(patientList.size()>30?" 等"+patientList.size()+"人":"")));
			}
			
			ImageLoaderUtils.LoadImage(option1, publishMessageList.getSubjectIcon(),
					vh.main_head);
			vh.main.setVisibility(View.VISIBLE);
			vh.sub.setVisibility(View.GONE);
			vh.main_name.setText(publishMessageList.getSubjectTitle());
			vh.main_subject_content.setText(publishMessageList.getContent());
			if (!Utils.isEmpty(publishMessageList.getPics())) {
				vh.main_imgs.setVisibility(View.VISIBLE);
				String[] imgUrls = publishMessageList.getPics().split(",");
				// The slot is chosen by the index in the split array, not by the number of
				// pictures shown. With "a, ,c", picture a goes to slot 1 and picture c to slot 3,
				// and entries past the third are ignored.
				for (int i = 0; i < imgUrls.length; i++) {
					if (Utils.isEmpty(imgUrls[i].trim())) {
						continue;
					}
					if (i == 0) {
						vh.main_img1.setVisibility(View.VISIBLE);
						ImageLoaderUtils.LoadImage(option2, imgUrls[0], vh.main_img1);
						// The viewer receives the full pics string and this index, so it opens at
						// the tapped picture.
						vh.main_img1.setOnClickListener(new AlertListener(
								publishMessageList.getPics(), i));
					}
					if (i == 1) {
						vh.main_img2.setVisibility(View.VISIBLE);
						ImageLoaderUtils.LoadImage(option2, imgUrls[1], vh.main_img2);
						vh.main_img2.setOnClickListener(new AlertListener(
								publishMessageList.getPics(), i));
					}
					if (i == 2) {
						vh.main_img3.setVisibility(View.VISIBLE);
						ImageLoaderUtils.LoadImage(option2, imgUrls[2], vh.main_img3);
						vh.main_img3.setOnClickListener(new AlertListener(
								publishMessageList.getPics(), i));
					}

				}
			} else {
				vh.main_imgs.setVisibility(View.GONE);
			}

			vh.main_date.setText(Utils.getShowTime(publishMessageList
					.getCreateTime()));

		} else {

			if (isNodata) {
				vh.nodataLayout.setVisibility(View.VISIBLE);
				vh.main.setVisibility(View.GONE);
				vh.sub.setVisibility(View.GONE);
			} else {
				// An isGroup of "0" hides the reply button on every reply row. Any other value,
				// including null, shows it.
				if ("0".equals(publishMessageList.getIsGroup())) {
					vh.sub_reply.setVisibility(View.GONE);
				} else {
					vh.sub_reply.setVisibility(View.VISIBLE);
				}
				vh.nodataLayout.setVisibility(View.GONE);
				vh.main.setVisibility(View.GONE);
				vh.sub.setVisibility(View.VISIBLE);
				// Reply rows are offset by one because row 0 is the header.
				AskAnswerReplyInfo askAnswerReplyInfo = list.get(position - 1);
				ImageLoaderUtils.LoadImage(option3, askAnswerReplyInfo.getHeadPic(), vh.sub_head);
				vh.sub_name.setText(askAnswerReplyInfo.getName());
				String content = "";
				// Content type "6" holds JSON with textContent and a comma-separated picUrl.
				// Non-empty URLs are written into subUrl, which is the same list the grid adapter
				// and the grid click listener read, so clearing it and calling
				// notifyDataSetChanged refreshes both. If parsing fails, the exception is printed
				// and content keeps whatever was assigned before the failure.
				if (list.get(position - 1).getContentType().equals("6")) {
					try {
						JSONObject json = new JSONObject(list.get(position - 1)
								.getContent());
						content = json.getString("textContent");
						vh.subUrl.clear();
						String path = json.getString("picUrl");
						if (!Utils.isEmpty(path)) {
							String[] imgPath = path.split(",");
							for (int i = 0; i < imgPath.length; i++) {
								if (!Utils.isEmpty(imgPath[i])) {
									vh.subUrl.add(imgPath[i]);
								}
							}
						}
						if(vh.subUrl.isEmpty()){
							vh.sub_imgs.setVisibility(View.GONE);
						}else{
							vh.sub_imgs.setVisibility(View.VISIBLE);
						}
						vh.sub_adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					vh.sub_imgs.setVisibility(View.GONE);
					content = askAnswerReplyInfo.getContent();
				}
				if (!Utils.isEmpty(askAnswerReplyInfo.getToName())) {
					// The name and the content are HTML-encoded so that characters such as < show
					// as text and only the red font tag is read as markup.
					vh.sub_content.setText(Html.fromHtml("回复"
							+ "<font color=#da2d2f>"
							+ TextUtils.htmlEncode(askAnswerReplyInfo.getToName()) + "</font>"
							+ " :" + TextUtils.htmlEncode(content)));
				} else {
					vh.sub_content.setText(content);
				}

				// The click handler reads the position from the tag instead of capturing it, so
				// when a view is recycled the click follows the row the view now shows.
				vh.sub_reply.setTag(position);
				vh.sub_reply.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AskAnswerReplyInfo AaDetailInfo = list.get((Integer) v
								.getTag() - 1);
						InterviewReplyEntity entity = new InterviewReplyEntity();
						entity.setPostToUid(AaDetailInfo.getUserId());
						entity.setPostToType(AaDetailInfo.getUserType());
						entity.setToName(AaDetailInfo.getName());
						entity.setInterviewId(publishMessageList.getSubjectId());
						mActivity.reply(entity);
					}
				});
				vh.sub_date.setText(Utils.getShowTime(askAnswerReplyInfo
						.getCreateTime()));
				// The doctor label is shown only when userType is "1".
				if (!Utils.isEmpty(list.get(position - 1).getUserType())
						&& list.get(position - 1).getUserType().equals("1")) {
					vh.sub_doctor_label.setVisibility(View.VISIBLE);
				} else {
					vh.sub_doctor_label.setVisibility(View.GONE);
				}
			}

		}
		return convertView;

	}

	class ViewHolder {
		public LinearLayout muti_patient;
		public TextView patient_list;
		public LinearLayout nodataLayout;
		public LinearLayout main;
		public TextView main_subject_title;
		public TextView main_subject_content;
		public TextView main_name;
		public TextView main_date;
		public ImageView main_head;
		public ImageView main_img1;
		public ImageView main_img2;
		public ImageView main_img3;
		public LinearLayout main_imgs;
		public ImageView sub_doctor_label;
		public LinearLayout sub;
		public ImageView sub_head;
		public TextView sub_name;
		public TextView sub_content;
		public TextView sub_date;
		public LinearLayout sub_reply;
		public GridView sub_imgs;
		public PicAdapter4SubSubject sub_adapter;
		/**
		 * Declared before the click listener so that it already exists when the listener field is
		 * initialized with it. The grid adapter is given this same list, which getView refills for
		 * each reply row.
		 */
		public List<String> subUrl = new ArrayList<String>();
		public AdapterView.OnItemClickListener subOnIntemClickListener = new ViewPicListener(
				mActivity, subUrl);
	}

	/**
	 * Drops empty entries from the comma-separated URLs and opens AlertActivity with "urls" and
	 * "start" extras.
	 */
	class AlertListener implements View.OnClickListener {

		private ArrayList<String> list = new ArrayList<String>();
		private int start;

		public AlertListener(String urls, int start) {

			for (String url : urls.split(",")) {
				if (!Utils.isEmpty(url)) {
					list.add(url);
				}
			}

			this.start = start;
		}

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();
			intent.setClass(mActivity, AlertActivity.class);
			intent.putStringArrayListExtra("urls", list);
			intent.putExtra("start", start);
			mActivity.startActivity(intent);
		}

	}
}
