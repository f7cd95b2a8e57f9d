/*
 * Wraps an array as wheel rows. getItemsCount gives the row count, and getItem builds a new
 * centred single-line TextView for one element on every call, with no view reuse.
 */
package com.ralroren.ralroren.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Items of a WheelView from an array: one centred text row per element.
 */
public class ArrayWheelAdapter<T> {

	private static final int TEXT_SIZE_SP = 18;

	private Context mContext;
	private T[] mItems;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.mContext = context;
		this.mItems = items;
	}

	public int getItemsCount() {
		return mItems.length;
	}

	public View getItem(int index) {
		TextView textView = new TextView(mContext);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TEXT_SIZE_SP);
		textView.setSingleLine(true);
		T item = mItems[index];
		// A null element shows as an empty row rather than the text "null".
		textView.setText(item == null ? "" : item.toString());
		return textView;
	}
}
