/*
 * Shows one shared, non-cancelable loading dialog at a time, guarded by showState: 0 means idle,
 * and 1 means a show is requested or on screen. showLoadingDialog claims the state, builds a new
 * dialog, shows it after 500 ms if it was not dismissed in between, and schedules an auto-dismiss
 * 6 s later. dismissLoadingDialog resets the state and drops the dialog if it is showing.
 */
package com.velvonex.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class LoadingDialog {
    private static Dialog loadingDialog;
    private static AtomicInteger showState = new AtomicInteger(0);
    private static Timer timer ;

    private LoadingDialog() {
    }

    private static void initLoadingDialog(Context context) {
        int style = ResourceUtils.getStyleId("jh_base_dialog_style");
        loadingDialog = new Dialog(context, style);

        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);

        int layoutId = ResourceUtils.getLayoutId("jh_base_webview_loading");
        loadingDialog.setContentView(layoutId);
    }

    public static void showLoadingDialog(Context context) {
        try {
            //是否show过
            if (!showState.compareAndSet(0, 1)) {
                return;
            }
            initLoadingDialog(context);
            Handler handler = new Handler(Looper.getMainLooper());
            // Because of the 500 ms delay, a dismiss within that time leaves showState at 0, so
            // the dialog never appears. The check runs on the main looper.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        //是否dismiss
                        if (showState.get() == 1) {
                            realShow();
                        }
                    }
                }
            }, 500);
            cancelProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void realShow() {
        try {
            loadingDialog.show();
        } catch (Exception e) {
            //回滚到原始状态，保证下次能够正常show
            showState.compareAndSet(1, 0);
            e.printStackTrace();
        }
    }

    public static void dismissLoadingDialog() {
        try {
            showState.compareAndSet(1, 0);
            // If the delayed show has not happened yet, the unshown dialog is left in place; the
            // next show builds a fresh one anyway.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 6秒后自动关闭加载框
     */
    private static void cancelProgressDialog() {
        // One Timer is created lazily and reused for every auto-dismiss task.
        if (timer == null) {
            timer = new Timer();
        }
        // Each task closes only the dialog of the show that scheduled it.
        final Dialog dialog = loadingDialog;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog == dialog) {
                    if (loadingDialog.isShowing()) {
                        dismissLoadingDialog();
                    }
                }
                this.cancel();
            }
        }, 6000);
    }
}
