package com.ralroren.ralroren.util;

import android.app.AlertDialog;
import android.content.Context;

import com.ralroren.ralroren.R;

/**
 * Shows a message, such as a request's error text, in a dialog with a single button that closes
 * it.
 */
public class AlertDialogUtils {

    public static void showDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.alert_title)
                .setMessage(msg)
                .setPositiveButton(R.string.alert_positive, null)
                .show();
    }
}
