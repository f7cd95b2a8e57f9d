package com.ralroren.ralroren.view;

/**
 * Told when a WheelView's current item changes, with the items before and after.
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
