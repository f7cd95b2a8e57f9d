package com.view.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a SwipeMenuCreator puts behind one row, in the order they were added; a button's
 * index in this list is the index the menu item listener gets.
 */
public class SwipeMenu
{

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item)
	{
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems()
	{
		return mItems;
	}
}
