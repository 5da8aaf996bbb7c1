/*
 * Asks whether to install a finished download. UpdateAction opens it whenever checkStatus reports
 * DOWNLOAD_SUCCESS, in both forced and soft flows. Confirm passes this Activity to
 * DownLoadManager.installApk; cancel ends the game.
 */
package com.velvonex.core.update;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.utils.PackageInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

public class InstallTipActivity extends BaseActivity {
    private TextView mInstallTip;
    private Button mCancel;
    private Button mConfirm;

    @Override
    public void initVariable() {
        mInstallTip = findViewById(ResourceUtils.getId("jh_install_tip"));
        mCancel = findViewById(ResourceUtils.getId("jh_cancel"));
        mConfirm = findViewById(ResourceUtils.getId("jh_confirm"));
    }

    @Override
    public void initListener() {
        mCancel.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The app name from PackageInfo fills the placeholder in the "download finished, install?"
        // message.
        mInstallTip.setText(String.format("%s下载已完成，是否安装?", PackageInfo.getApkName()));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_activity_install_tip");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == mCancel.getId()) {
            exitGame();
        } else if (id == mConfirm.getId()) {
            DownLoadManager.getInstance().installApk(this);
        }
    }

    private void exitGame() {
        // The cast assumes the Context given to UpdateAction.checkUpdate was an Activity; any
        // other Context throws ClassCastException here.
        Activity activity = (Activity) UpdateAction.getInstance().getContext();
        activity.finish();
        // Ends the process after finishing the host Activity, so declining the install leaves the
        // game instead of running on.
        System.exit(0);
    }
}
