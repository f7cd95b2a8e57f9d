package com.ralroren.ralroren.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.ralroren.ralroren.R;

/**
 * Shown when a permission was refused for good: says what is missing and offers to open this
 * app's page in the system settings, where it can be granted.
 */
public class PermissionDialog extends AlertDialog {

	public PermissionDialog(final Context context, String message) {
		super(context);
		setTitle(R.string.alert_title);
		setMessage(message);
		setButton(BUTTON_POSITIVE, "去设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", context.getPackageName(), null));
				if (!(context instanceof Activity)) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
			}
		});
		// A button without a listener just closes the dialog.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}
}
