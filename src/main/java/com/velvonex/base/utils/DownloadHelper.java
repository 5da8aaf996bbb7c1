/*
 * Singleton that lets only one download dialog be in use at a time. downloadState is 0 when idle
 * and 1 while busy; showDownloadDialog claims it with compareAndSet(0, 1), and a call made while
 * busy only shows a "正在下载" toast. The dialog listener passes completion or failure to the caller's
 * callback, then calls downloadFinish on complete, fail or cancel; that resets the state and drops
 * the dialog, so the next call builds a new one with fresh data. showInstallTips stands apart: it
 * shows a confirmation dialog and calls CommonUtils.installApk when the positive button is
 * pressed.
 */
package com.velvonex.base.utils;

import android.content.Context;

import com.velvonex.base.widget.dialog.DownloadDialog;
import com.velvonex.base.widget.dialog.TipsDialog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 下载弹框
 */
public class DownloadHelper {

    private volatile static DownloadHelper mDownloadHelper = null;

    /**
     * 0 means idle and 1 means a download dialog is in use; changed only through compareAndSet.
     */
    private AtomicInteger downloadState;

    /**
     * Built for the call that claimed the state and set back to null by downloadFinish.
     */
    private DownloadDialog downloadDialog;

    private DownloadHelper() {
        downloadState = new AtomicInteger(0);
    }

    public static DownloadHelper getInstance() {
        if (mDownloadHelper == null) {
            synchronized (DownloadHelper.class) {
                if (mDownloadHelper == null) {
                    mDownloadHelper = new DownloadHelper();
                }
            }
        }
        return mDownloadHelper;
    }

    public void showDownloadDialog(Context context, String url, String path, String apkName, boolean isWifiStateTip, OnDownloadCallBack onDownloadCallBack) {

        //开启防抖
        boolean isDownloadFree = downloadState.compareAndSet(0, 1);
        // Two quick calls: the first moves the state from 0 to 1 and shows the dialog, and the
        // second sees 1 and gets the toast until downloadFinish sets it back to 0.
        if (isDownloadFree) {
            // After any finish the field is null, so the dialog is rebuilt with this call's
            // context, url, path and name.
            if (downloadDialog == null) {
                downloadDialog = new DownloadDialog(context);
                downloadDialog.setDownloadData(url, path, apkName, isWifiStateTip);
                downloadDialog.setOnDownloadListener(new DownloadDialog.OnDownloadListener() {
                    @Override
                    public void onComplete(String filePath) {
                        if (onDownloadCallBack != null) {
                            onDownloadCallBack.onComplete(filePath);
                        }
                        downloadFinish();
                    }

                    @Override
                    public void onFail(String message) {
                        if (onDownloadCallBack != null) {
                            onDownloadCallBack.onFail(message);
                        }
                        downloadFinish();
                    }

                    @Override
                    public void onCancel() {
                        // A cancel does not reach the caller's callback; it only frees the state.
                        downloadFinish();
                    }
                });
            }
            downloadDialog.show();
        } else {
            ToastUtil.getInstance(context).showShortToast("正在下载");
        }

    }

    private void downloadFinish() {
        //释放下载状态
        downloadState.compareAndSet(1, 0);
        // Dropping the dialog forces the next showDownloadDialog to create a new one instead of
        // reusing old download data.
        downloadDialog = null;
    }


    public void showInstallTips(final Context context, final String apkFilePath) {

        TipsDialog tipsDialog = new TipsDialog(context);
        tipsDialog.setTips("", "确认安装应用吗?", "取消", "安装");
        tipsDialog.setOnClickListener(new TipsDialog.OnClickListener() {
            @Override

            public void onPositiveClick() {
                // The path is the one given to showInstallTips; the file is not checked here.
                CommonUtils.installApk(context, apkFilePath);
            }

            @Override
            public void onNegativeClick() {
            }
        });
        tipsDialog.show();
    }

    /**
     * 取消下载
     */
    public void cancelDownload() {
        if (downloadDialog != null) {
            // Does nothing when no dialog exists or the state is idle.
            if (downloadState.get() == 1) {
                downloadDialog.cancelDownload();
            }
        }
    }

    public interface OnDownloadCallBack {

        void onComplete(String filePath);

        void onFail(String message);
    }
}
