package com.ralroren.ralroren.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts for prompts such as a missing field.
 */
public class ToastUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
