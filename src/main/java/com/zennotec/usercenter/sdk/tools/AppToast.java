package com.zennotec.usercenter.sdk.tools;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts over the application context given to init. Each call makes its own Toast, so
 * several messages in a row are shown one after another.
 */
public class AppToast {

    private static Context mContext;

    public static void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public static void showToast(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId) {
        Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
    }
}
