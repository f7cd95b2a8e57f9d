package com.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: its background, width in px and title.
 */
public class SwipeMenuItem
{

	private Context mContext;
	private Drawable background;
	private int width;
	private String title;
	private int titleSize;
	private int titleColor;

	public SwipeMenuItem(Context context)
	{
		mContext = context;
	}

	public Context getContext()
	{
		return mContext;
	}

	public void setBackground(Drawable background)
	{
		this.background = background;
	}

	public Drawable getBackground()
	{
		return background;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	/**
	 * In sp.
	 */
	public void setTitleSize(int titleSize)
	{
		this.titleSize = titleSize;
	}

	public int getTitleSize()
	{
		return titleSize;
	}

	public void setTitleColor(int titleColor)
	{
		this.titleColor = titleColor;
	}

	public int getTitleColor()
	{
		return titleColor;
	}
}
