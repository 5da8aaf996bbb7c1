package com.velvonex.base.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示，总在主线程弹出
 */
public class ToastUtil {
    private static ToastUtil mInstance;
    private final Context mContext;

    private ToastUtil(Context context) {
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

    private void show(final String msg, final int duration) {
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, duration).show();
            }
        });
    }
}
