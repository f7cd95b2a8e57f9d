package com.ralroren.ralroren.base;

import android.view.LayoutInflater;
import android.view.View;

/**
 * Screen set-up hooks shared by the activity and fragment bases.
 */
public interface BaseInterface {

    void initView();

    void initView(View contentView, LayoutInflater inflater);
}
