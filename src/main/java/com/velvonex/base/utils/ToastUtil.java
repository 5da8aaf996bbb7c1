/*
 * Shows short or long toasts through one lazily created instance that holds the application
 * context.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示（在主线程调用）
 */
public class ToastUtil {
    private static ToastUtil mInstance;
    private final Context mContext;

    private ToastUtil(Context context) {
        // Keeping the application context means the instance holds no Activity. Once the instance
        // exists, later calls to getInstance ignore their context argument.
        mContext = context.getApplicationContext();
    }

    public static ToastUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ToastUtil(context);
        }
        return mInstance;
    }

    public void showLongToast(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public void showShortToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private void show(String msg, int duration) {
        Toast.makeText(mContext, msg, duration).show();
    }
}
