package com.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

/**
 * Wraps the caller's adapter so that each of its rows comes inside a SwipeMenuLayout; positions,
 * ids and change notices are the wrapped adapter's own.
 */
class SwipeMenuAdapter implements WrapperListAdapter
{

	private ListAdapter mAdapter;
	private Context mContext;
	private SwipeMenuXListView mListView;

	SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuXListView listView)
	{
		mContext = context;
		mAdapter = adapter;
		mListView = listView;
	}

	@Override
	public ListAdapter getWrappedAdapter()
	{
		return mAdapter;
	}

	@Override
	public int getCount()
	{
		return mAdapter.getCount();
	}

	@Override
	public Object getItem(int position)
	{
		return mAdapter.getItem(position);
	}

	@Override
	public long getItemId(int position)
	{
		return mAdapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		SwipeMenuLayout layout;
		if (convertView instanceof SwipeMenuLayout)
		{
			layout = (SwipeMenuLayout) convertView;
			layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
			layout.closeNow();
		}
		else
		{
			SwipeMenu menu = new SwipeMenu();
			if (mListView.getMenuCreator() != null)
			{
				mListView.getMenuCreator().create(menu);
			}
			layout = new SwipeMenuLayout(mContext, mAdapter.getView(position, null, parent), menu, mListView);
		}
		layout.setDirection(mListView.getSwipeDirection());
		layout.setPosition(position);
		if (mAdapter instanceof BaseSwipListAdapter)
		{
			layout.setSwipeEnable(((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position));
		}
		return layout;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return mAdapter.isEnabled(position);
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		mAdapter.unregisterDataSetObserver(observer);
	}

	@Override
	public boolean hasStableIds()
	{
		return mAdapter.hasStableIds();
	}

	@Override
	public int getItemViewType(int position)
	{
		return mAdapter.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount()
	{
		return mAdapter.getViewTypeCount();
	}

	@Override
	public boolean isEmpty()
	{
		return mAdapter.isEmpty();
	}
}
