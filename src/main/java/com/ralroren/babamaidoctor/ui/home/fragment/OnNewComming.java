/*
 * Lets the host notify a page of new items and ask it to refresh.
 */
package com.ralroren.babamaidoctor.ui.home.fragment;

public interface OnNewComming {
	void onNewComming();
	void setNeedRefresh(boolean flag);
	boolean needRefresh();
	void onRefresh();

}
