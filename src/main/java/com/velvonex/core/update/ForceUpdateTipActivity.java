/*
 * Shows a forced-update prompt with the package size from the launching intent and logs a show
 * event. The button press logs a click, starts downloading the package URL, hands off to
 * ForceUpdateProcessActivity and closes this screen. initView reads mPackageUrl and packageSize,
 * so it relies on initVariable having run first.
 */
package com.velvonex.core.update;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvonex.base.statistics.EventTrackingUtil;
import com.velvonex.base.utils.PackageInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.core.base.BaseActivity;

public class ForceUpdateTipActivity extends BaseActivity {
    /**
     * UpdateAction fills these keys before launching this screen, and reuses PACKAGE_SIZE when it
     * opens ForceUpdateProcessActivity directly.
     */
    public static final String PACKAGE_URL = "PACKAGE_URL";
    public static final String PACKAGE_SIZE = "PACKAGE_SIZE";

    private TextView mPackageSize;
    private Button mConfirm;
    private String mPackageUrl;
    private String packageSize;

    @Override
    public void initVariable() {
        mConfirm = findViewById(ResourceUtils.getId("jh_confirm"));
        mPackageSize = findViewById(ResourceUtils.getId("jh_package_size"));
        // getExtras() returns null for an intent without extras, which would throw here;
        // UpdateAction.forceUpdate always adds both URL and size on this path.
        mPackageUrl = getIntent().getExtras().getString(PACKAGE_URL);
        packageSize = getIntent().getExtras().getString(PACKAGE_SIZE);
    }

    @Override
    public void initListener() {
        mConfirm.setOnClickListener(this);
    }

    @Override
    public void initView() {
        mPackageSize.setText(getIntent().getExtras().getString(PACKAGE_SIZE));
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.showForceUpdate(mPackageUrl, packageSize));
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_activity_force_update_tip");
    }

    @Override
    public void onClick(View v) {
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.onClickForceUpdate());
        DownLoadManager.getInstance().startDownload(PackageInfo.getApkPackageName(), mPackageUrl);
        Intent intent = new Intent();
        // Only the size goes on, under the same key UpdateAction uses when a download is already
        // running.
        intent.putExtra(PACKAGE_SIZE, getIntent().getExtras().getString(PACKAGE_SIZE));
        intent.setClass(mContext, ForceUpdateProcessActivity.class);
        startActivity(intent);
        // With this screen finished, Back from the progress screen does not return to the prompt.
        finish();
    }
}
