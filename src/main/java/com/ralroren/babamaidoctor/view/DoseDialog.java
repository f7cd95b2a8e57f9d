/*
 * Shows the activity_rx_dose layout in a dialog using the transparent dialog style, which closes
 * when the user touches outside it; none of the layout's views are wired up here.
 */
package com.ralroren.babamaidoctor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralroren.babamaidoctor.R;

public class DoseDialog extends Dialog {

	private Context context;
	private EditText editText;
	private TextView ok;

	public DoseDialog(Context context) {
		super(context, R.style.dialogTransparent);
		this.context = context;

		setContentView(View.inflate(context, R.layout.activity_rx_dose, null));
		
		getWindow();

		setCanceledOnTouchOutside(true);//触摸对话框以外，对话框消失
	}

}
