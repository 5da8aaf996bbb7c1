/*
 * Reacts to the system's download-complete broadcast by checking the saved update download rather
 * than the id carried in the intent, and opens InstallTipActivity when that download is at 100 and
 * the update is forced. Any other finished download also triggers this check but passes only if
 * the saved update has reached 100.
 */
package com.velvonex.core.update;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;

public class DownloadCompleteBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("DownloadCompleteBroadcastReceiver, onReceive");
        Log.d("intent action: " + intent.getAction());
        if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            Log.d("android.intent.action.DOWNLOAD_COMPLETE");
            Log.d("start InstallTipActivity to install apk");
            long downloadId = SharedPreferencesHelper.getLong("UPDATE_DOWNLOAD_ID");
            int progress = DownLoadManager.getInstance().queryDownloadProgress(downloadId);
            if (progress == 100 && UpdateAction.getInstance().getUpdateApkInfo().isForceUpdate()){
                Intent i = new Intent(context, InstallTipActivity.class);
                // The receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }
}
