/*
 * Lists case pictures with a label under each, loading every image through the image loader.
 * Tapping a picture opens AlertActivity with every picture URL and the tapped index. When status
 * is "2" the labels are EditTexts, and each change is sent to ViewCase2Activity.saveEditData with
 * the row position taken from the EditText's tag. Otherwise labels are read-only text, with a
 * placeholder for empty ones.
 */
package com.ralroren.babamaidoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.base.AlertActivity;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.CaseInfo;
import com.ralroren.babamaidoctor.ui.me.activity.ViewCase2Activity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

public class CasePics2Adapter extends BaseAdapter {

		private Context context;
		private ArrayList<CaseInfo.ListBean> list ;
		private String status ;
		public CasePics2Adapter(Context context,ArrayList<CaseInfo.ListBean> list,String status) {
			super();
			this.context = context;
			this.list = list;
			this.status = status ;
			// Shows one placeholder drawable while loading and for empty or failed URLs, and
			// caches in memory and on disk. Power-of-two sampling and RGB_565 lower bitmap memory.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_default_full)
					.showImageForEmptyUri(R.drawable.img_default_full).showImageOnFail(R.drawable.img_default_full)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		private  DisplayImageOptions options;
		 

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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.case_item_pics2, null);
				holder = new ViewHolder() ;
				holder.pic= (ImageView) convertView.findViewById(R.id.pic);
				holder.labeltext = (TextView) convertView.findViewById(R.id.tv_case_label);
				holder.labeledit = (EditText) convertView.findViewById(R.id.tv_case_labe2);
				// The watcher is attached only once per inflated view. It looks up the position
				// from the EditText's tag on every change instead of keeping one.
				holder.labeledit.addTextChangedListener(new TextSwitcher(holder));
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag(); 
			}
			// recycled rows must report edits for the position they now show
			holder.labeledit.setTag(position);
			// Spaces are stripped from the URL, so "a b.jpg " loads "ab.jpg".
			ImageLoaderUtils.LoadImage(options, list.get(position).getPic().trim().replace(" ", ""),holder.pic);
			
			holder.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// URLs are gathered from the whole list at click time, so the viewer can page
					// through every picture starting at the tapped one.
					ArrayList<String> list1 = new ArrayList<String>() ;
					for (CaseInfo.ListBean c:list) {
						list1.add(c.getPic().replace(" ", "").trim()) ;
					}
					
					Intent it = new Intent() ;
					it.putExtra("urls", list1) ;
					it.putExtra("start", position) ;
					it.setClass(context, AlertActivity.class) ;
					context.startActivity(it) ;
				}
			});
			
			if (status.equals("2")) {
				holder.labeledit.setVisibility(View.VISIBLE) ;
				holder.labeltext.setVisibility(View.INVISIBLE) ; 
				// The tag is set before this call, so the watcher fires for this row's position
				// and reports the label it was just given.
				holder.labeledit.setText(list.get(position).getLabel()) ;
			} else {
				holder.labeledit.setVisibility(View.INVISIBLE) ;
				holder.labeltext.setVisibility(View.VISIBLE) ;
				// An empty label shows "没有标注" instead of blank text.
				if (list.get(position).getLabel().equals("")) {
					holder.labeltext.setText("没有标注") ;
				} else {
					holder.labeltext.setText(list.get(position).getLabel()) ;
				}
			}
			return convertView;
		}
		class TextSwitcher implements TextWatcher {

			private ViewHolder mHolder;

			public TextSwitcher(ViewHolder holder) {
				super();
				this.mHolder = holder;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The cast requires the adapter's context to be a ViewCase2Activity whenever
				// labels are editable.
				int position = (int) mHolder.labeledit.getTag();
				((ViewCase2Activity) context).saveEditData(position, s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		}
			static class ViewHolder{
			ImageView pic;
			TextView labeltext ;
			EditText labeledit;
		}
	}
