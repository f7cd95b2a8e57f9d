/*
 * Adapter base whose per-position swipe flag defaults to enabled, so subclasses override only to
 * disable rows.
 */
package com.view.swipemenulistview;

import android.widget.BaseAdapter;

/**
 * 
 * 继承自BaseAdapter,重写getSwipEnableByPosition(int position)，决定item的SwipEnable.
 * 
 */
public abstract class BaseSwipListAdapter extends BaseAdapter
{

	public boolean getSwipEnableByPosition(int position)
	{
		return true;
	}
}
