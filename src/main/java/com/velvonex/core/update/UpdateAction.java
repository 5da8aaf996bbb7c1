/*
 * Decides at launch which update screen, if any, to show. checkUpdate stores the Context and
 * listener in the singleton, loads the cached UpdateApkInfo from SharedPreferences, registers the
 * broadcast receiver and picks the forced or soft flow. Each flow routes on
 * DownLoadManager.checkStatus to the install prompt, the progress screen, a tip screen or straight
 * to updateFinish. The three tip screens read the Context and listener back from this singleton,
 * so checkUpdate must run before any of them opens.
 */
package com.velvonex.core.update;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.utils.SharedPreferencesHelper;

public class UpdateAction {
    private ConfigInfo.UpdateApkInfo mUpdateApkInfo;
    private Context mContext;
    private UpdateListener mUpdateListener;
    /**
     * Created on first getInstance and kept for the process, so the stored Context stays
     * referenced until the next checkUpdate replaces it.
     */
    private static UpdateAction action;

    public static UpdateAction getInstance() {
        if (null == action) {
            action = new UpdateAction();
        }
        return action;
    }

    public Context getContext() {
        return mContext;
    }

    public UpdateListener getUpdateListener() {
        return mUpdateListener;
    }

    public ConfigInfo.UpdateApkInfo getUpdateApkInfo() {
        return mUpdateApkInfo;
    }

    private void registerDownloadCompleteBroadcastReceiver(Context context) {
        // One receiver instance is registered under both filters, so it gets the download-complete
        // and the package-added broadcasts.
        DownloadCompleteBroadcastReceiver receiver = new DownloadCompleteBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE); //下载完成广播接收器
        context.registerReceiver(receiver, intentFilter);
        // 包安装完成广播带 package: 数据，需单独的过滤器
        IntentFilter packageFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED); //包安装完成广播接收器
        packageFilter.addDataScheme("package");
        context.registerReceiver(receiver, packageFilter);
    }

    /**
     * 游戏更新检查
     *
     * @param context
     * @param updateListener
     */
    public void checkUpdate(Context context, UpdateListener updateListener) {
        mContext = context;
        mUpdateListener = updateListener;
        mUpdateApkInfo = SharedPreferencesHelper.getObject(ConfigInfo.UpdateApkInfo.class);
        // No cached info, or isUpdate false: the listener finishes at once and no receiver is
        // registered.
        if (null == mUpdateApkInfo || !mUpdateApkInfo.isUpdate()) {
            updateListener.updateFinish();
            return;
        }
        registerDownloadCompleteBroadcastReceiver(context);
        if (mUpdateApkInfo.isForceUpdate()) {
            forceUpdate(mUpdateApkInfo);
        } else {
            softUpdate(mUpdateApkInfo);
        }
    }

    /**
     * 强制更新
     *
     * @param updateApkInfo
     */
    private void forceUpdate(ConfigInfo.UpdateApkInfo updateApkInfo) {
        Intent intent = new Intent();
        // DOWNLOAD_SUCCESS opens the install prompt; DOWNLOAD_PROGRESS opens the progress screen
        // with only the size, as the download is already under way; any other status opens the tip
        // screen with URL and size.
        int status = DownLoadManager.getInstance().checkStatus();
        // 1: download finished, 2: downloading
        if (status == DownLoadManager.DOWNLOAD_SUCCESS) {
            intent.setClass(mContext, InstallTipActivity.class);
        } else if (status == DownLoadManager.DOWNLOAD_PROGRESS) {
            intent.putExtra(ForceUpdateTipActivity.PACKAGE_SIZE, updateApkInfo.getPackageSize());
            intent.setClass(mContext, ForceUpdateProcessActivity.class);
        } else {
            intent.putExtra(ForceUpdateTipActivity.PACKAGE_URL, updateApkInfo.getPackageUrl());
            intent.putExtra(ForceUpdateTipActivity.PACKAGE_SIZE, updateApkInfo.getPackageSize());
            intent.setClass(mContext, ForceUpdateTipActivity.class);
        }
        mContext.startActivity(intent);
    }

    /**
     * 软更新
     *
     * @param updateApkInfo
     */
    private void softUpdate(ConfigInfo.UpdateApkInfo updateApkInfo) {
        // Checked before the download status, so after an opt-out even a finished download gets no
        // install prompt in the soft flow.
        boolean isNoNotice = SharedPreferencesHelper.getBoolean("SOFT_UPDATE_NOTIFY");
        if (isNoNotice) {
            mUpdateListener.updateFinish();
            return;
        }
        Intent intent = new Intent();
        int status = DownLoadManager.getInstance().checkStatus();
        // 1: download finished, 2: downloading
        if (status == DownLoadManager.DOWNLOAD_SUCCESS) {
            intent.setClass(mContext, InstallTipActivity.class);
            mContext.startActivity(intent);
        } else if (status == DownLoadManager.DOWNLOAD_PROGRESS) {
            // Example: update pending, not forced, no opt-out, status DOWNLOAD_PROGRESS, so no
            // screen opens and the game simply continues.
            mUpdateListener.updateFinish();
        } else {
            intent.putExtra(SoftUpdateTipActivity.PACKAGE_URL, updateApkInfo.getPackageUrl());
            intent.putExtra(SoftUpdateTipActivity.PACKAGE_SIZE, updateApkInfo.getPackageSize());
            intent.setClass(mContext, SoftUpdateTipActivity.class);
            mContext.startActivity(intent);
        }
    }
}
