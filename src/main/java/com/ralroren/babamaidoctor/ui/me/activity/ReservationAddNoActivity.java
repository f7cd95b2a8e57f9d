/*
 * Shows a grid of service slots, two per day (forenoon and afternoon), and lets the user edit the
 * selected slot's address, price, count, on/off state and remark. initView builds the views and
 * requests the slot list. The entity callback pairs the slots into day rows, selects the first
 * forenoon slot and fills the form through fillData. Grid clicks move the selection and call
 * fillData, which also stores the slot in currentNoon. Save checks the form and posts it with
 * currentNoon's cycle id, and the string callback copies the saved values back into currentNoon
 * and redraws the grid.
 */
package com.ralroren.babamaidoctor.ui.me.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.ralroren.ralroren.base.BaseActivity;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.ralroren.view.InputDialog;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromEntity;
import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromInfo;
import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromInfo4show;
import com.ralroren.babamaidoctor.utils.Common;
import com.ralroren.babamaidoctor.utils.PUtils;
import com.ralroren.babamaidoctor.utils.ScreenUtils;
import com.ralroren.babamaidoctor.utils.TopbarBuilder;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationAddNoActivity extends BaseActivity<JSONBaseEntity>
{
	private static final String TAG = "ReservationAddNoActivityNew";
	private RelativeLayout addressLayout;
	private Button saveBtn;
	private LinearLayout priceAdd,priceSub,countAdd,countSub;
	private GridView gridView;
	private TextView visit_time,visit_address,add_no_hint_txt;
	private ToggleButton toggleBtn;
	private EditText add_no_price,add_no_count,remarkEdt;
	private GridViewAdapter adapter;
	private InputDialog addressDialog;
	/**
	 * Background colours for grid cells: lightGray marks the selected half-day and white marks
	 * every other cell.
	 */
	int lightGray,white;
	/**
	 * One entry per day. Each entry holds a forenoon and an afternoon slot, and its index matches
	 * its position in the list, which the adapter uses as preIndex.
	 */
	private List<DoctorServiceCycleFromInfo4show> list = new ArrayList<DoctorServiceCycleFromInfo4show>();
	private static final int REQUEST = 1;
	/**
	 * price and count keep their last value between clicks, so when the field is empty, the +/-
	 * buttons step from the previous value rather than from zero.
	 */
	double price = 0;
	int count = 0;
	private DecimalFormat df2 = new DecimalFormat("0.0");
	private DecimalFormat df1 = new DecimalFormat("0");
	
	/**
	 * The slot the form is editing. Save needs its cycle id, and the string callback writes the
	 * saved values back into it, so it must be set before either runs.
	 */
	private DoctorServiceCycleFromInfo currentNoon;
	@Override
	public void initView()
	{
		super.initView();
		setContentView(R.layout.activity_reservation_addno);
		new TopbarBuilder.Builder(this, "预约设置").addBackFunction();
		addressDialog = new InputDialog(this);
		addressDialog.setShowComplete(true);
		addressDialog.setShowTitle(false);
		addressDialog.setShowImage(false);
		addressDialog.setNativeTxtStr("确定");
		// The address input dialog takes a third of the screen height.
		addressDialog.setHeight(ScreenUtils.getScreenHeight()/3);
		lightGray = getResources().getColor(R.color.light_gray);
		white = getResources().getColor(R.color.white);
		saveBtn = (Button) findViewById(R.id.add_no_save_btn);
		saveBtn.setOnClickListener(this);
		addressLayout = (RelativeLayout) findViewById(R.id.add_no_address_layout);
		addressLayout.setOnClickListener(this);
		
		toggleBtn = (ToggleButton) findViewById(R.id.togglebtn);
		// Defaults to on until fillData sets it from the slot's cycleOnOff.
		toggleBtn.setChecked(true);
		
		priceAdd = (LinearLayout) findViewById(R.id.add_no_price_add_layout);
		priceAdd.setOnClickListener(this);
		priceSub = (LinearLayout) findViewById(R.id.add_no_price_sub_layout);
		priceSub.setOnClickListener(this);
		countAdd = (LinearLayout) findViewById(R.id.add_no_count_add_layout);
		countAdd.setOnClickListener(this);
		countSub = (LinearLayout) findViewById(R.id.add_no_count_sub_layout);
		countSub.setOnClickListener(this);
		
		visit_time = (TextView) findViewById(R.id.visit_time);
		visit_address = (TextView) findViewById(R.id.visit_address);
		add_no_price = (EditText) findViewById(R.id.add_no_price);
		add_no_count = (EditText) findViewById(R.id.add_no_count);
		gridView = (GridView) findViewById(R.id.gridView);
		remarkEdt = (EditText) findViewById(R.id.add_no_edt);
		add_no_hint_txt = (TextView) findViewById(R.id.add_no_hint_txt);
		
		int perWidth = Utils.dip2px(this,45);//每块宽度 45dp
	    int perHeight = Utils.dip2px(this,314);
		// The grid is given a fixed size: fourteen 45dp-wide columns and a 314dp height, so it is
		// sized by these numbers rather than by its parent.
		gridView.setLayoutParams(new LinearLayout.LayoutParams(perWidth*14, perHeight));
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);
		
		initLoadProgressDialog();
		Map<String,String> map = new HashMap<String,String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		// The slot list arrives in onSuccessResponse(JSONBaseEntity, int) as a
		// DoctorServiceCycleFromEntity. The form stays empty and currentNoon stays null until
		// then.
		request(Common.OUTSERVICE,PUtils.requestMapParam4Http(map),DoctorServiceCycleFromEntity.class,REQUEST);
		
		addressDialog.setListener(new InputDialog.OnInputDialogListener()
		{
			
			@Override
			public void onInputDialogListener(String inputStr)
			{
				// A cancelled dialog leaves the address text unchanged. Only a confirmed input
				// closes the dialog and replaces visit_address.
				if(!addressDialog.isCancel())
				{
					addressDialog.dismiss();
					visit_address.setText(inputStr);
				}
			}
		});
	}

	@Override
	public void pressEvent(int id)
	{
		super.pressEvent(id);
		switch (id)
		{
		case R.id.add_no_address_layout://出诊地址
			addressDialog.creat();
			addressDialog.show();
			// Runs after creat and show so the dialog opens pre-filled with the current address.
			addressDialog.setInputReStr(visit_address.getText().toString());
			break;
			
		case R.id.add_no_price_sub_layout://价格低
			// The field text overrides the stored price only when it is not empty. For example,
			// text "0.5" gives 0.5 - 1 = -0.5, which is clamped to 0 and shown as "0".
			if(!Utils.isEmpty(add_no_price.getText().toString()))
			{
				price = Double.parseDouble(add_no_price.getText().toString());
			}
			price-=1;
			if(price<0)
			{
				price = 0.00;
			}
			// getMoney drops the ".0" for whole values, so 3 shows as "3" and 2.5 as "2.5".
			add_no_price.setText(getMoney(price));
			break;
			
		case R.id.add_no_price_add_layout://价格高
			
			if(!Utils.isEmpty(add_no_price.getText().toString()))
			{
				price = Double.parseDouble(add_no_price.getText().toString());
			}
			price+=1;
			add_no_price.setText(getMoney(price));
			break;
			
		case R.id.add_no_count_sub_layout://数量少
			
			// Same pattern as the price: text "0" gives -1, which is clamped to 0. There is no
			// upper limit on the add side.
			if(!Utils.isEmpty(add_no_count.getText().toString()))
			{
				count = Integer.parseInt(add_no_count.getText().toString());
			}
			count--;
			if(count<0)
			{
				count = 0;
			}
			add_no_count.setText(count+"");
			break;
			
		case R.id.add_no_count_add_layout://数量高
		
			if(!Utils.isEmpty(add_no_count.getText().toString()))
			{
				count = Integer.parseInt(add_no_count.getText().toString());
			}
			count++;
			add_no_count.setText(count+"");
			break;
			
		case R.id.add_no_save_btn://保存
			// Checks run in order: the address is required first, then price and count, and the
			// first failure shows a toast and stops the save.
			if(Utils.isEmpty(visit_address.getText().toString().trim()))
			{
				Toast.makeText(this, "请输入出诊地点", Toast.LENGTH_SHORT).show();
				visit_address.requestFocus();
				break;
			}
			if(Utils.isEmpty(add_no_price.getText().toString()) || Utils.isEmpty(add_no_count.getText().toString()))
			{
				Toast.makeText(this, "请输入价格和数量", Toast.LENGTH_SHORT).show();
				break;
			}
			Map<String,String> map = new HashMap<String,String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("price", add_no_price.getText().toString());
			map.put("serviceAddress", visit_address.getText().toString().trim());
			map.put("serviceCycleDesc", remarkEdt.getText().toString().trim());
			map.put("total", add_no_count.getText().toString());
			// The toggle is sent as "1" for on and "2" for off. fillData and the grid icons treat
			// only "1" as on.
			map.put("cycleOnOff", toggleBtn.isChecked()?"1":"2");
			// currentNoon is null until the schedule response has been handled; nothing to save then.
			if(currentNoon == null)
			{
				break;
			}
			// The cycle id tells the server which slot these form values belong to. No entity
			// class is passed, unlike the first request.
			map.put("cycleId", currentNoon.getCycleId());
			request(Common.UPDATESERVICE,PUtils.requestMapParam4Http(map),0);
			break;
			
		default:
			break;
		}
	}
	
	private void fillData(DoctorServiceCycleFromInfo noon)
	{
		// The date is split on "/" and its first two parts are used as month and day. For example,
		// "03/15" is shown as "03月15日", followed by the forenoon or afternoon label and the hour
		// range.
		String[] date = noon.getDate().split("\\/");
		// timeType "1" picks the forenoon label; any other value picks the afternoon label.
		visit_time.setText(date[0]+"月"+date[1]+"日"+(noon.getTimeType().equals("1")?"上午":"下午")+noon.getStartHour()+"-"+noon.getEndHour());
		if(!Utils.isEmpty(noon.getServiceAddress()))
		{
			visit_address.setText(noon.getServiceAddress());
		}
		else
		{
			visit_address.setText("");
			visit_address.setHint("请输入出诊地点（必填）");
		}
		// The price goes through getMoney, so 120.0 shows as "120".
		add_no_price.setText(getMoney(noon.getPrice()));
		add_no_count.setText(""+noon.getTotal());
		toggleBtn.setChecked("1".equals(noon.getCycleOnOff()));
		// Every selection path calls this method, so currentNoon always follows the slot shown in
		// the form.
		currentNoon = noon;
		// Uses alreadyBuyCount, which is set in the entity callback as total minus onhand.
		add_no_hint_txt.setText("已有"+noon.getAlreadyBuyCount()+"用户购买"+date[0]+"月"+date[1]+"日"+noon.getDayOfWeek()+(noon.getTimeType().equals("1")?"上午":"下午")+"预约服务");
		remarkEdt.setText(noon.getCycleDesc());
	}
	
	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type)
	{
		super.onSuccessResponse(t, type);
		
		int i = 0;
		// The list is read two items at a time: the even position is that day's forenoon and the
		// next position its afternoon. Each day row gets a running index i that matches its list
		// position.
		for(int index = 0;index<((DoctorServiceCycleFromEntity)t).getList().size();index+=2)
		{
			DoctorServiceCycleFromInfo4show d = new DoctorServiceCycleFromInfo4show();
			d.setIndex(i);
			DoctorServiceCycleFromInfo fore = ((DoctorServiceCycleFromEntity)t).getList().get(index);
			// The bought count is derived from the slot, for example total 10 and onhand 3 give 7.
			fore.setAlreadyBuyCount(fore.getTotal()-fore.getOnhand());
			DoctorServiceCycleFromInfo after = ((DoctorServiceCycleFromEntity)t).getList().get(index+1);
			after.setAlreadyBuyCount(after.getTotal()-after.getOnhand());
			
			d.setForenoon(fore);
			// The clicked flags mirror whether each slot is switched on ("1").
			d.setForeClicked(fore.getCycleOnOff().equals("1"));
			d.setAfternoon(after);
			d.setAfterClicked(after.getCycleOnOff().equals("1"));
			list.add(d);
			i++;
		}
		// Selecting the first forenoon matches the adapter's starting state (preIndex 0, timeType
		// "1"), so the first cell click clears the right flag.
		list.get(0).setForeSelect(true);
		fillData(list.get(0).getForenoon());
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onSuccessResponse(String jsonString, int type)
	{
		
		// Runs on a raw-string response. It copies the form values into currentNoon so the grid
		// icons and later fillData calls show what was saved, without refetching.
		currentNoon.setCycleOnOff(toggleBtn.isChecked()?"1":"2");
		currentNoon.setServiceAddress(visit_address.getText().toString());
		currentNoon.setPrice(Double.parseDouble(add_no_price.getText().toString()));
		currentNoon.setTotal(Integer.parseInt(add_no_count.getText().toString()));
		currentNoon.setCycleDesc(remarkEdt.getText().toString());
		adapter.notifyDataSetChanged();
		Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT).show();
	}
	
	private String getMoney(double price)
	{
		// Any fractional part selects the one-decimal format and a whole number selects the
		// integer format. For example, 12.5 gives "12.5" and 12.0 gives "12".
		return price-Math.floor(price)>0?df2.format(price):df1.format(price);
	}
	
	class GridViewAdapter extends BaseAdapter
	{
		/**
		 * Together with preIndex, records which half of which day row is selected, so the next
		 * click can clear that flag before setting the new one.
		 */
		String timeType = "1";//1上午 2下午
		int preIndex;
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself, not the day row.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			if(convertView==null)
			{
				viewHolder = new ViewHolder();
				convertView = View.inflate(ReservationAddNoActivity.this, R.layout.reservation_addno_item_new, null);
				viewHolder.service_date = (TextView) convertView.findViewById(R.id.service_date);
				viewHolder.service_week = (TextView) convertView.findViewById(R.id.service_week);
				viewHolder.gridview_item_fore = (LinearLayout) convertView.findViewById(R.id.gridview_item_fore);
				viewHolder.item_fore_bg = (RelativeLayout) convertView.findViewById(R.id.item_fore_bg);
				viewHolder.gridview_item_img_fore = (ImageView) convertView.findViewById(R.id.gridview_item_img_fore);
				viewHolder.gridview_item_after = (LinearLayout) convertView.findViewById(R.id.gridview_item_after);
				viewHolder.item_after_bg = (RelativeLayout) convertView.findViewById(R.id.item_after_bg);
				viewHolder.gridview_item_img_after = (ImageView) convertView.findViewById(R.id.gridview_item_img_after);
				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The row object is stored as the tag of both half-day cells, so a recycled view's
			// listener reads the row it currently shows instead of the row it was first created
			// for.
			final DoctorServiceCycleFromInfo4show doctorServiceCycleFromInfo4show = list.get(position);
			viewHolder.service_date.setText(doctorServiceCycleFromInfo4show.getForenoon().getDate());
			viewHolder.service_week.setText(doctorServiceCycleFromInfo4show.getForenoon().getDayOfWeek());
			// The on-marker for each half is visible only when that slot's cycleOnOff is "1".
			viewHolder.gridview_item_img_fore.setVisibility(doctorServiceCycleFromInfo4show.getForenoon().
					getCycleOnOff().equals("1")?View.VISIBLE:View.GONE);
			viewHolder.gridview_item_img_after.setVisibility(doctorServiceCycleFromInfo4show.getAfternoon().
					getCycleOnOff().equals("1")?View.VISIBLE:View.GONE);
			viewHolder.item_fore_bg.setTag(doctorServiceCycleFromInfo4show);
			viewHolder.item_fore_bg.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					DoctorServiceCycleFromInfo4show d = (DoctorServiceCycleFromInfo4show) v.getTag();
					currentNoon = d.getForenoon();
					System.out.println(d.getForenoon().getDate()+"  "+d.getForenoon().getTimeType());
					// Clears the old selection using the stored half and row index, so only one
					// cell across the grid stays highlighted.
					if(timeType.equals("1"))
					{
						list.get(preIndex).setForeSelect(false);
					}
					else
					{
						list.get(preIndex).setAfterSelect(false);
					}
					d.setForeSelect(true);
					preIndex = d.getIndex();
					timeType = "1";
					// The grid is redrawn before the form is refilled. fillData then sets
					// currentNoon to this forenoon slot again.
					adapter.notifyDataSetChanged();
					fillData(d.getForenoon());
				}
			});
			viewHolder.item_after_bg.setTag(doctorServiceCycleFromInfo4show);
			viewHolder.item_after_bg.setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					// Unlike the forenoon handler, this one does not set currentNoon directly.
					// fillData at the end sets it to the afternoon slot.
					DoctorServiceCycleFromInfo4show d = (DoctorServiceCycleFromInfo4show) v.getTag();
					System.out.println(d.getAfternoon().getDate()+"  "+d.getAfternoon().getTimeType());
					if(timeType.equals("1"))
					{
						list.get(preIndex).setForeSelect(false);
					}
					else
					{
						list.get(preIndex).setAfterSelect(false);
					}
					d.setAfterSelect(true);
					preIndex = d.getIndex();
					timeType = "2";
					adapter.notifyDataSetChanged();
					fillData(d.getAfternoon());
				}
			});
			// Backgrounds are set on every bind, so a recycled view never keeps the highlight of a
			// row it showed before.
			viewHolder.item_fore_bg.setBackgroundColor(doctorServiceCycleFromInfo4show.isForeSelect()?lightGray:white);
			viewHolder.item_after_bg.setBackgroundColor(doctorServiceCycleFromInfo4show.isAfterSelect()?lightGray:white);
			return convertView;
		}
		/**
		 * Caches each row's child views in the row's tag, so recycled rows skip findViewById.
		 */
		class ViewHolder
		{
			TextView service_date,service_week;
			LinearLayout gridview_item_fore,gridview_item_after;
			RelativeLayout item_fore_bg,item_after_bg;
			ImageView gridview_item_img_fore,gridview_item_img_after;
		}
	}

}
