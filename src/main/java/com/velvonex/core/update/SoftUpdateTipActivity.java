/*
 * Offers an optional update, showing the package size and three choices: start a background
 * download, skip for now, or never be asked again. Each of those three buttons calls the
 * UpdateListener's updateFinish and then finishes, so the caller goes on whichever is chosen; they
 * differ only in what else they start or save. UpdateAction.checkUpdate must have run first, since
 * it sets the listener read here.
 */
package com.velvonex.core.update;

import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.utils.PackageInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.core.base.BaseActivity;

public class SoftUpdateTipActivity extends BaseActivity {
    /**
     * Same key strings as ForceUpdateTipActivity; UpdateAction.softUpdate fills both.
     */
    public static final String PACKAGE_URL = "PACKAGE_URL";
    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    private TextView mTvUpdateTips;
    private TextView mTvNoNotice;
    private Button mConfirm;
    private Button mNextTime;
    private String mPackageUrl;

    @Override
    public void initVariable() {
        mTvUpdateTips = findViewById(ResourceUtils.getId("tv_update_tips"));
        mConfirm = findViewById(ResourceUtils.getId("btn_update"));
        mNextTime = findViewById(ResourceUtils.getId("btn_next_time"));
        mTvNoNotice = findViewById(ResourceUtils.getId("tv_no_notice"));
        // Only the URL is kept; the size is read again from the extras in initView.
        mPackageUrl = getIntent().getExtras().getString(PACKAGE_URL);
    }

    @Override
    public void initListener() {
        mTvUpdateTips.setOnClickListener(this);
        mConfirm.setOnClickListener(this);
        mNextTime.setOnClickListener(this);
        mTvNoNotice.setOnClickListener(this);
    }

    @Override
    public void initView() {
        // The size extra is placed in the message as given, with nothing added to it.
        mTvUpdateTips.setText(String.format("检测到游戏有更新，本次包大小约%s，\n是否开启后台更新？\n下载完成后下次进入游戏安装.",
                getIntent().getExtras().getString(PACKAGE_SIZE)));
        // setFlags replaces the paint's whole flag set with the underline bit alone.
        mTvNoNotice.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_activity_soft_update_tip");
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == mConfirm.getId()) {
            // Once the download runs, DownLoadManager.checkStatus reports progress or success, so
            // a later soft check skips straight on or opens the install prompt.
            DownLoadManager.getInstance().startDownload(PackageInfo.getApkPackageName(), mPackageUrl);
            UpdateAction.getInstance().getUpdateListener().updateFinish();
            finish();
        } else if (v.getId() == mTvNoNotice.getId()) {
            // With this flag true, UpdateAction.softUpdate calls updateFinish at once on every
            // later check; the forced flow never reads it.
            SharedPreferencesHelper.save("SOFT_UPDATE_NOTIFY", true);
            UpdateAction.getInstance().getUpdateListener().updateFinish();
            finish();
        } else if (v.getId() == mNextTime.getId()) {
            // Nothing is saved, so the same prompt returns on the next check.
            UpdateAction.getInstance().getUpdateListener().updateFinish();
            finish();
        }
    }
}
