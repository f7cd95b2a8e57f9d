package com.view.swipemenulistview;

/**
 * Fills the menu of each row the list builds.
 */
public interface SwipeMenuCreator
{

	void create(SwipeMenu menu);
}
