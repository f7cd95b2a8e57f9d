/*
 * Shows a swipeable full-screen gallery of images whose addresses arrive in the launching intent,
 * opening at the "start" index. initData passes each address through replaceUrls, which picks the
 * original-size address when that image is already in the image loader's memory or disk cache and
 * the big address otherwise, and wraps each result in a urlWrap. The pager adapter builds one page
 * per entry, loads its image and, for entries still unchecked, asks the server for the byte sizes
 * of both versions to offer a "view original" label. Tapping the label loads the original with a
 * percentage readout. Per-image state lives in urlWrap, so it outlives pages that the pager
 * destroys and rebuilds.
 */
package com.ralroren.ralroren.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralroren.ralroren.R;
import com.ralroren.ralroren.util.HttpUtils;
import com.ralroren.ralroren.util.ImageLoaderUtils;
import com.ralroren.ralroren.util.ParamsUtils;
import com.ralroren.ralroren.util.ULog;
import com.ralroren.ralroren.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class AlertActivity extends BaseActivity {

	
	/**
	 * Mutable per-image state shared by every page built for that position: url is the address
	 * currently shown and may later be switched to the original, isSizeConfirmed turns true once
	 * both size queries have succeeded, and original_tips holds the label text, which stays empty
	 * until a size difference is found.
	 */
	static class urlWrap{
		String url;
		boolean isSizeConfirmed;
		String original_tips;
		public urlWrap(String url) {
			super();
			this.url = url;
			this.isSizeConfirmed=false;;
			this.original_tips="";
		}
	}
	private ImageView back;
	private TextView page;
	private Intent intent;
	private int start;
	private ViewPager viewpager;
	/**
	 * 图片的URL集合。
	 */
	private List<urlWrap> urlList = new ArrayList<urlWrap>();
	private ServiceViewAdapter adapter;
	//默认图片
	private Drawable defaultImage = new ColorDrawable(0xFF000000);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alert);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		intent = getIntent();
		start = intent.getIntExtra("start", 0);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		// Keeps up to three pages on each side of the current one alive, so nearby pages are not
		// re-inflated and their size queries are not re-issued on every swipe.
		viewpager.setOffscreenPageLimit(3);
		initData();
		page = (TextView) findViewById(R.id.page);
		// A single image needs no position indicator; otherwise the indicator starts at "1/N" and
		// is corrected by onPageSelected.
		if (urlList.size() == 1) {
			page.setVisibility(View.INVISIBLE);
		} else {
			page.setVisibility(View.VISIBLE);
			page.setText("1/" + urlList.size());
		}
		adapter = new ServiceViewAdapter();
		viewpager.setAdapter(adapter);
		viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				page.setText(position + 1 + "/" + urlList.size());
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The listener is registered first, so jumping to a non-zero start fires onPageSelected
		// and the indicator shows start+1. With start 0 the page does not change and the initial
		// "1/N" stays.
		viewpager.setCurrentItem(start, false);
	}

	/**
	 * 用 Intent 传入的地址初始化 Url 的值。
	 */
	private void initData() {
		// The intent is expected to carry a "urls" string list, because replaceUrls iterates it
		// directly.
		List<String> list = intent.getStringArrayListExtra("urls");
		for(String url:replaceUrls(list)){
			this.urlList.add(new urlWrap(url));	
		}
	}

	/**
	 * Returns true if the image is usable from the memory cache or present in the disk cache.
	 * Memory keys are matched by substring, since a cache key can hold more than the bare URL. A
	 * matching key whose bitmap is null or recycled stops the scan and falls through to the disk
	 * check. Because the memory cache holds weak references, this case can happen.
	 */
	private boolean isBitmapCached(String url) {
		// 首先看内存
		Collection<String> set = ImageLoader.getInstance().getMemoryCache()
				.keys();
		Iterator<String> list = set.iterator();// 得到迭代器
		while (list.hasNext()) {
			String key = list.next();
			if (key.contains(url)) {
				Bitmap bitmap = ImageLoader.getInstance().getMemoryCache()
						.get(key);
				if (bitmap != null && !bitmap.isRecycled()) {
					// 图片内存都有，硬盘就不看了
					return true;
				} else {
					// 到了这里，则可能有key，但bitmap[null]已回收
					// 如果有硬盘，直接去硬盘拿就好了
					break;
				}
			}
		}
		File file = ImageLoader.getInstance().getDiskCache().get(url);
		if (file == null)
			return false;
		return true;
	}

	/**
	 * Keeps the order of the input. For example, with two addresses where only the first image's
	 * original is cached, the result is [original of the first, big of the second].
	 */
	private List<String> replaceUrls(List<String> list) {
		List<String> listTemp = new ArrayList<String>();
		for (String s : list) {
			if (isBitmapCached(ParamsUtils.getOriginalPicUrl(s)))
				listTemp.add(ParamsUtils.getOriginalPicUrl(s));
			else
				listTemp.add(ParamsUtils.getBigPicUrl(s));
		}
		return listTemp;
	}

	/**
	 * Pages are keyed by their own root view: instantiateItem returns the inflated view, and
	 * isViewFromObject compares it with the page view.
	 */
	class ServiceViewAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			ULog.e("ServiceViewAdapter", "destroyItem   position = " + position);
			((ViewGroup) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position) {

			View acivity_alert_item = View.inflate(AlertActivity.this,
					R.layout.activity_alert_item, null);
			final PhotoView pic = (PhotoView) acivity_alert_item
					.findViewById(R.id.pic);
			final TextView count = (TextView) acivity_alert_item
					.findViewById(R.id.count);
			final TextView view_original = (TextView) acivity_alert_item
					.findViewById(R.id.view_original);
			final TextView progress = (TextView) acivity_alert_item
					.findViewById(R.id.progress);
			// Each page carries its own "position/total" text in addition to the activity-level
			// indicator.
			count.setText(position + 1 + "/" + urlList.size());
			final urlWrap url = urlList.get(position);
			ImageLoaderUtils.LoadImage(url.url, pic, defaultImage,
					defaultImage);

			view_original.setText(url.original_tips);
			
			// The size comparison is skipped for addresses ending in "o" and for entries already
			// confirmed. A failed query leaves isSizeConfirmed false, so the check runs again the
			// next time this page is built.
			if (!url.url.endsWith("o")&&!url.isSizeConfirmed) {
				// 比较原图与大图的文件大小
				HttpUtils.plainPost(Utils.getInfoUrl4Pic(ParamsUtils.getOriginalPicUrl(url.url)), null,
						new HttpUtils.HttpCallBack() {
							@Override
							public void httpFinished(Object... mParams) {
								try {
									// The response body in mParams[1] is parsed as JSON, and the
									// original's byte count is read from d.length. Only after that
									// succeeds is the second query, for the big version, sent.
									final long sizeByByteO = new JSONObject(
											mParams[1].toString())
											.getJSONObject("d").getLong(
													"length");
									HttpUtils.plainPost(Utils
											.getInfoUrl4Pic(ParamsUtils
													.getBigPicUrl(url.url)),
											null, new HttpUtils.HttpCallBack() {
												@Override
												public void httpFinished(
														Object... mParams) {
													try {
														long sizeByByteB = new JSONObject(
																mParams[1]
																		.toString())
																.getJSONObject(
																		"d")
																.getLong(
																		"length");
														String originalStr="";
														// When the two sizes match, the label stays empty
														// and nothing is offered. When they differ, the
														// label shows the original's size as formatted by
														// Utils.convertFileSize.
														if (sizeByByteB != sizeByByteO) {
															originalStr="  查看原图("+ Utils.convertFileSize(sizeByByteO) + ")  ";
														} 
														ULog.e("instantiateItem", "position :"+position+"  "+originalStr);
														url.original_tips=originalStr;
														view_original.setText(url.original_tips);
														// Only a successful second query marks the entry as
														// done. Because the text is stored in original_tips,
														// rebuilt pages show the label without querying
														// again.
														url.isSizeConfirmed=true;
													} catch (Exception e) {
														e.printStackTrace();
													}
												}

												@Override
												public void abNormal(
														Object... mParams) {
												}
											}, mParams[0]);

								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void abNormal(Object... mParams) {

							}
						}, position);
			
			}

			view_original.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The big image is fetched first and used as the placeholder while the
					// original loads.
					// Only taken from the cache, so no network fetch runs on the UI thread.
					Bitmap bitmap = isBitmapCached(ParamsUtils.getBigPicUrl(url.url)) ? ImageLoader.getInstance().loadImageSync(
							ParamsUtils.getBigPicUrl(url.url)) : null;
					DisplayImageOptions options = null;
					if (bitmap != null) {
						Drawable d = new BitmapDrawable(bitmap);
						options = ImageLoaderUtils.customDisplayImageOptions(d, d);
					} else {
						options = ImageLoaderUtils.customDisplayImageOptions(
								defaultImage, defaultImage);
					}
					ImageLoader.getInstance().displayImage(
							ParamsUtils.getOriginalPicUrl(url.url), pic,
							options, new ImageLoadingListener() {

								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									progress.setVisibility(View.VISIBLE);
									ULog.e("PicViewActivity", "onLoadingStarted");
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									progress.setVisibility(View.INVISIBLE);
									ULog.e("PicViewActivity", "onLoadingFailed");
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									// Once the original is loaded, the label is cleared and the
									// entry points at the original, so later rebuilds of this page
									// load it directly.
									progress.setVisibility(View.INVISIBLE);
									url.original_tips="";
									view_original.setText(url.original_tips);
									url.url=ParamsUtils.getOriginalPicUrl(url.url);
									ULog.e("PicViewActivity", "onLoadingComplete");
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									progress.setVisibility(View.INVISIBLE);
									ULog.e("PicViewActivity",
											"onLoadingCancelled");
								}
							}, new ImageLoadingProgressListener() {

								@Override
								public void onProgressUpdate(String imageUri,
										View view, int current, int total) {
									// The percentage is capped at 100. For example, 512 of 2048
									// bytes gives 25.0, shown as "25.0%". With the "#.0" pattern,
									// a value below 1 such as 0.5 is shown as ".5%".
									double progressInt = (current + 0f) / total
											* 100 > 100 ? 100
											: (current + 0f) / total * 100;
									DecimalFormat df = new DecimalFormat("#.0");
									progress.setText(df.format(progressInt)
											+ "%");
								}
							});
				}
			});
			((ViewPager) container).addView(acivity_alert_item, 0);
			return acivity_alert_item;
		}

	}
}
