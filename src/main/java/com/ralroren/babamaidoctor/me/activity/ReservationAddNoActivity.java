/*
 * Lets a doctor edit the morning and afternoon service slots for the coming days. On start it asks
 * the server for the slot list and pairs the entries into one grid column per day. Tapping a cell
 * marks it selected, loads that slot into the form and makes it currentNoon. Save checks the
 * address, price and count, then posts the form values with currentNoon's cycleId. On success the
 * string callback writes the same values back into currentNoon, so the grid and later form loads
 * match without reloading. The list, currentNoon and the adapter's preIndex/timeType selection are
 * shared by the adapter, the form and both callbacks.
 */
package com.ralroren.babamaidoctor.me.activity;

import android.app.AlertDialog;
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
import com.ralroren.ralroren.base.Constants;
import com.ralroren.ralroren.entity.JSONBaseEntity;
import com.ralroren.ralroren.storage.FileStorage;
import com.ralroren.ralroren.util.Utils;
import com.ralroren.babamaidoctor.R;
import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromEntity;
import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromInfo;
import com.ralroren.babamaidoctor.bean.DoctorServiceCycleFromInfo4show;
import com.ralroren.babamaidoctor.utils.PUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationAddNoActivity extends BaseActivity<JSONBaseEntity> {

	private static final String TAG = "ReservationAddNoActivityNew";

	/**
	 * Request type sent with the slot-list query; the save request uses type 0.
	 */
	private static final int REQUEST = 1;
	private LinearLayout backBtn;
	private Button saveBtn;

	private TextView visit_address;

	private LinearLayout priceSub;

	private LinearLayout priceAdd;
	private LinearLayout countSub;

	private LinearLayout countAdd;

	private EditText add_no_price;

	private EditText add_no_count;
	private RelativeLayout addressLayout;
	private GridView gridView;
	private GridViewAdapter adapter;
	/**
	 * One entry per day, each holding that day's forenoon and afternoon slot plus their selection
	 * flags.
	 */
	private List<DoctorServiceCycleFromInfo4show> list = new ArrayList<DoctorServiceCycleFromInfo4show>();
	/**
	 * The slot shown in the form; save reads its cycleId and the string callback updates its
	 * fields.
	 */
	private DoctorServiceCycleFromInfo currentNoon;
	private int priceNum = 0;

	private int countNum = 0;
	private String url = "/doctor/service/future14cyclelistbytoken";
	private String updateUrl = "/doctor/service/modifycycle";
	private Map<String, String> map;

	private EditText remarkEdt;

	private TextView visit_time;
	private ToggleButton toggleBtn;
	private TextView add_no_hint_txt;

	/**
	 * Cell background colours, read once: lightGray marks the selected half-day and white all
	 * others.
	 */
	int lightGray;
	int white;

	/**
	 * Working values for the stepper buttons; each press re-reads the field first, so typed edits
	 * are honoured.
	 */
	int price = 0;
	int count = 0;

	@Override
	public void initView() {
		super.initView();
		setContentView(R.layout.activity_reservation_addno);
		lightGray = getResources().getColor(R.color.light_gray);
		white = getResources().getColor(R.color.white);
		backBtn = (LinearLayout) findViewById(R.id.reservation_return);
		backBtn.setOnClickListener(this);
		saveBtn = (Button) findViewById(R.id.add_no_save_btn);
		saveBtn.setOnClickListener(this);
		addressLayout = (RelativeLayout) findViewById(R.id.add_no_address_layout);
		addressLayout.setOnClickListener(this);
		
		toggleBtn = (ToggleButton) findViewById(R.id.togglebtn);
		toggleBtn.setChecked(true);//默认处于开启状态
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
		remarkEdt = (EditText) findViewById(R.id.add_no_edt);// 服务描述
		add_no_hint_txt = (TextView) findViewById(R.id.add_no_hint_txt);
		// Sizes the grid to fourteen columns of 45dp each, 314dp high; for example, at a density
		// of 2 that is 90px × 14 = 1260px wide.
		int item_width = Utils.dip2px(this, 45);
		int item_height = Utils.dip2px(this, 314);
		gridView.setLayoutParams(new LinearLayout.LayoutParams(
				item_width * 14, item_height));
		adapter = new GridViewAdapter();
		gridView.setAdapter(adapter);

		// The handler, progress dialog and request queue are set up before the first
		// volleyRequest, which sends the stored token. The response is mapped to
		// DoctorServiceCycleFromEntity, and the entity callback casts it back to that type.
		initHandler();
		initLoadProgressDialog();
		initQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", FileStorage.getInstance().getValue("token"));
		volleyRequest(Constants.URL_HEAD_1 + url, PUtils.requestMapParam4Http(map),
				DoctorServiceCycleFromEntity.class, REQUEST);
	}

	@Override
	public void pressEvent(int id) {
		super.pressEvent(id);
		switch (id) {
		case R.id.reservation_return:
			finish();
			break;
		case R.id.add_no_address_layout:
			inputAddressDialog(visit_address);
			break;
		case R.id.add_no_price_sub_layout:
			// An empty field skips the parse, so the step starts from the last stepped value.
			if (!Utils.isEmpty(add_no_price.getText().toString())) {
				price = Integer.parseInt(add_no_price.getText().toString());
			} 
			price--;
			// Clamps at zero: "0" becomes -1 and then 0 again.
			if (price<0) {
				price = 0;
			}
			add_no_price.setText(price+"");
			break;
		case R.id.add_no_price_add_layout:
			if (!Utils.isEmpty(add_no_price.getText().toString())) {
				price = Integer.parseInt(add_no_price.getText().toString());
			} 
			// Increments have no upper bound.
			price++;
			add_no_price.setText(price+"");
			break;
		case R.id.add_no_count_sub_layout:
			if (!Utils.isEmpty(add_no_count.getText().toString())) {
				count = Integer.parseInt(add_no_count.getText().toString());
			} 
			count--;
			if (count<0) {
				count = 0;
			}
			add_no_count.setText(count+"");
			break;
		case R.id.add_no_count_add_layout:
			if (!Utils.isEmpty(add_no_count.getText().toString())) {
				count = Integer.parseInt(add_no_count.getText().toString());
			} 
			count++;
			add_no_count.setText(count+"");
			break;
		case R.id.add_no_save_btn:
			// The address is checked first, then price and count; each break leaves the switch
			// without sending anything.
			if (Utils.isEmpty(visit_address.getText().toString().trim())) {
				Toast.makeText(ReservationAddNoActivity.this, "请输入出诊地点", Toast.LENGTH_SHORT)
				.show();
				visit_address.requestFocus();
				break;
			}
			if (Utils.isEmpty(add_no_price.getText().toString()) || Utils.isEmpty(add_no_count.getText().toString())) {
				Toast.makeText(ReservationAddNoActivity.this, "请输入价格和数量", Toast.LENGTH_SHORT)
				.show();
				break;
			}
			Map<String, String> map = new HashMap<String, String>();
			map.put("token", FileStorage.getInstance().getValue("token"));
			map.put("price", add_no_price.getText().toString());//价格
			map.put("serviceAddress", visit_address.getText().toString().trim());//出诊地点
			map.put("serviceCycleDesc", remarkEdt.getText().toString().trim());//描述
			map.put("total", add_no_count.getText().toString());//总数量
			// Checked becomes "1" and unchecked "2", the same encoding getCycleOnOff uses.
			map.put("cycleOnOff", toggleBtn.isChecked()?"1":"2");//开启状态
			map.put("cycleId", currentNoon.getCycleId());
			// The request names no entity class. When it succeeds, onSuccessResponse(String, int)
			// applies these form values to currentNoon.
			volleyRequest(Constants.URL_HEAD_1 + updateUrl, PUtils.requestMapParam4Http(map), 0);
			break;
		}
	}

	/**
	 * Splits the date on "/" and uses the first two parts as month and day, so "3/15" shows as
	 * 3月15日. A timeType of "1" is shown as the forenoon and any other value as the afternoon. This
	 * method also sets currentNoon, which makes every later save target the slot loaded here.
	 */
	private void fillData(DoctorServiceCycleFromInfo noon) {
		String[] date = noon.getDate().split("\\/");
		visit_time.setText(date[0] + "月" + date[1] + "日" + (noon.getTimeType().equals("1") ? "上午" : "下午") + noon.getStartHour() + "-" + noon.getEndHour());
		if (!Utils.isEmpty(noon.getServiceAddress())) {
			visit_address.setText(noon.getServiceAddress());// 出诊地址
		}else {
			// An empty address clears the field and shows the required-field hint instead.
			visit_address.setText("");
			visit_address.setHint("请输入出诊地点（必填）");
		}
		add_no_price.setText(noon.getPrice() + "");//价格
		add_no_count.setText(noon.getTotal() + "");//总数
		toggleBtn.setChecked(noon.getCycleOnOff().equals("1"));//按数据的开启状态设置
		currentNoon = noon;
		// alreadyBuyCount comes from the entity callback as total minus onhand.
		int alreadyBuyCount = noon.getAlreadyBuyCount();//已购买数量
		add_no_hint_txt.setText("已有" + alreadyBuyCount +"用户购买"+ date[0] + "月" + date[1] + "日" + noon.getDayOfWeek()
				+ (noon.getTimeType().equals("1") ? "上午" : "下午") + "预约服务");
		remarkEdt.setText(noon.getCycleDesc());
	}

	/**
	 * Shows one column per day. preIndex and timeType remember the last selected cell, so a click
	 * can clear that cell's flag before setting the new one. Their starting values, day 0 and "1",
	 * match the first day's forenoon, which the entity callback selects.
	 */
	class GridViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		int preIndex;

		String timeType = "1";

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder viewHolder;
			// View-holder reuse: a fresh cell is inflated and tagged only when no recycled view is
			// given.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View
						.inflate(ReservationAddNoActivity.this,
								R.layout.reservation_addno_item_new, null);
				viewHolder.service_date = (TextView) convertView
						.findViewById(R.id.service_date);
				viewHolder.service_week = (TextView) convertView
						.findViewById(R.id.service_week);
				viewHolder.gridview_item_fore = (LinearLayout) convertView
						.findViewById(R.id.gridview_item_fore);
				viewHolder.item_fore_bg = (RelativeLayout) convertView
						.findViewById(R.id.item_fore_bg);
				viewHolder.gridview_item_img_fore = (ImageView) convertView
						.findViewById(R.id.gridview_item_img_fore);
				viewHolder.gridview_item_after = (LinearLayout) convertView
						.findViewById(R.id.gridview_item_after);
				viewHolder.item_after_bg = (RelativeLayout) convertView
						.findViewById(R.id.item_after_bg);
				viewHolder.gridview_item_img_after = (ImageView) convertView
						.findViewById(R.id.gridview_item_img_after);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			DoctorServiceCycleFromInfo4show show = list.get(position);

			viewHolder.service_date.setText(show.getForenoon().getDate());
			viewHolder.service_week.setText(show.getForenoon().getDayOfWeek());

			// The on-marker of each half-day shows only when its cycleOnOff is "1".
			viewHolder.gridview_item_img_fore.setVisibility(show.getForenoon()
					.getCycleOnOff().equals("1") ? View.VISIBLE : View.GONE);
			viewHolder.gridview_item_img_after.setVisibility(show
					.getAfternoon().getCycleOnOff().equals("1") ? View.VISIBLE
					: View.GONE);

			// The day entry is stored on the view, so the listener reads the tapped day from the
			// tag rather than from position.
			viewHolder.item_fore_bg.setTag(show);
			viewHolder.item_fore_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DoctorServiceCycleFromInfo4show fore = (DoctorServiceCycleFromInfo4show) v
							.getTag();
					currentNoon = fore.getForenoon();
					System.out.println(fore.getForenoon().getDate() + "  "
							+ fore.getForenoon().getTimeType());
					// timeType says which half of day preIndex was selected before. For example,
					// if day 3's afternoon was selected (preIndex 3, timeType "2"), tapping day
					// 5's forenoon clears day 3's afterSelect, sets day 5's foreSelect, and stores
					// preIndex 5 with timeType "1".
					if (timeType.equals("1")) {
						list.get(preIndex).setForeSelect(false);
					} else {
						list.get(preIndex).setAfterSelect(false);
					}
					fore.setForeSelect(true);
					preIndex = fore.getIndex();
					timeType = "1";
					// The grid is redrawn to move the highlight, then the form is loaded from the
					// tapped slot.
					notifyDataSetChanged();
					fillData(fore.getForenoon());
				}
			});

			viewHolder.item_after_bg.setTag(show);
			viewHolder.item_after_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DoctorServiceCycleFromInfo4show fore = (DoctorServiceCycleFromInfo4show) v
							.getTag();
					System.out.println(fore.getAfternoon().getDate() + "  "
							+ fore.getAfternoon().getTimeType());
					if (timeType.equals("1")) {
						list.get(preIndex).setForeSelect(false);
					} else {
						list.get(preIndex).setAfterSelect(false);
					}
					fore.setAfterSelect(true);
					preIndex = fore.getIndex();
					timeType = "2";
					notifyDataSetChanged();
					// Unlike the forenoon handler, this one leaves currentNoon to fillData.
					fillData(fore.getAfternoon());
				}
			});

			// Both backgrounds are set on every bind, because a recycled view may still show
			// another day's highlight.
			viewHolder.item_fore_bg
					.setBackgroundColor(show.isForeSelect() ? lightGray
							: white);

			viewHolder.item_after_bg
					.setBackgroundColor(show.isAfterSelect() ? lightGray
							: white);
			return convertView;
		}

		class ViewHolder {
			TextView service_date;
			TextView service_week;

			LinearLayout gridview_item_fore;
			RelativeLayout item_fore_bg;
			ImageView gridview_item_img_fore;

			LinearLayout gridview_item_after;
			RelativeLayout item_after_bg;
			ImageView gridview_item_img_after;
		}

	}
	/**
	 * 输入出诊地点对话框
	 */
	private void inputAddressDialog(final TextView textView) {// 填写地址对话框

		// Builds a dialog prefilled with the current address, with the cursor at the end. Confirm
		// writes the trimmed text into the given TextView and cancel discards it. A tap outside
		// does not close the dialog.
		View view = getLayoutInflater().inflate(
				R.layout.alertdialog_view_service_address, null);// 获取布局

		final EditText inputPrice = (EditText) view.findViewById(R.id.input);// 获取编辑框

		inputPrice.setText(visit_address.getText());// 赋值
		inputPrice.setSelection(visit_address.getText().toString().length());// 设置光标位置;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setView(view);

		final AlertDialog alertDialog = builder.create();

		alertDialog.setCanceledOnTouchOutside(false);// 点击外部不可取消

		TextView title = (TextView) view.findViewById(R.id.label_txt);

		TextView cancle = (TextView) view.findViewById(R.id.cancel);// 取消按钮

		title.setText("请输入出诊地点");

		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}
		});

		TextView confirm = (TextView) view.findViewById(R.id.confirm);// 确定按钮

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				textView.setText(inputPrice.getText().toString().trim());
			}
		});

		alertDialog.show();

	}

	@Override
	public boolean onSuccessResponse(String jsonString, int type) {
		
		// Copies the saved form values into currentNoon. Save already checked that price and count
		// are non-empty, so they can be parsed here.
		currentNoon.setCycleOnOff(toggleBtn.isChecked()?"1":"2");
		currentNoon.setServiceAddress(visit_address.getText().toString());
		currentNoon.setPrice(Integer.parseInt(add_no_price.getText().toString()));
		currentNoon.setTotal(Integer.parseInt(add_no_count.getText().toString()));
		currentNoon.setCycleDesc(remarkEdt.getText().toString());
		// The grid is refreshed so the on-marker reflects the new on/off state.
		adapter.notifyDataSetChanged();
		Toast.makeText(ReservationAddNoActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
		return true;
	}
	

	/**
	 * The server list alternates forenoon and afternoon entries, so j moves two entries per day
	 * while i counts days. For example, 28 entries give 14 days: i runs 0..13, j runs 0, 2, …, 26,
	 * and each afternoon is read from j+1. This needs an even, non-empty list.
	 */
	@Override
	public void onSuccessResponse(JSONBaseEntity t, int type) {
		super.onSuccessResponse(t, type);

		// 列表中上午、下午两个时段依次排列，每两项组成一天
		for (int i = 0, j = 0; j < ((DoctorServiceCycleFromEntity) t).getList()
				.size(); i++, j = j + 2) {
			DoctorServiceCycleFromInfo4show show = new DoctorServiceCycleFromInfo4show();
			show.setIndex(i);

			DoctorServiceCycleFromInfo fore = ((DoctorServiceCycleFromEntity) t)
					.getList().get(j);
			// Slots already bought equal total minus onhand; for example, a total of 10 with 7 on
			// hand gives 3.
			fore.setAlreadyBuyCount(fore.getTotal()
					- fore.getOnhand());
			DoctorServiceCycleFromInfo after = ((DoctorServiceCycleFromEntity) t)
					.getList().get(j + 1);
			after.setAlreadyBuyCount(after.getTotal()
					- after.getOnhand());

			show.setForenoon(fore);
			show.setForeClicked(fore.getCycleOnOff().equals("1"));

			show.setAfternoon(after);
			show.setAfterClicked(after.getCycleOnOff().equals("1"));
			list.add(show);
		}
		// Selects and loads the first day's forenoon, which matches the adapter's initial preIndex
		// 0 and timeType "1".
		list.get(0).setForeSelect(true);
		fillData(list.get(0).getForenoon());
		adapter.notifyDataSetChanged();
	}
	

}
