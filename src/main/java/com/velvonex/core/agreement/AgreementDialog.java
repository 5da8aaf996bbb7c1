/*
 * Shows the agreement web page in a rounded dialog sized to a fraction of the screen. initView
 * embeds a BaseAndroidWebView with an AgreementJsImpl bridge that carries the call scene, then
 * loads either the update URL or the confirm URL from stored config, with the SDK version
 * appended. AgreementAction forwards rotation events so the window is resized when the orientation
 * actually changes, and dismiss releases the web view.
 */
package com.velvonex.core.agreement;

import android.content.Context;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.utils.DensityUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.PackageInfo;
import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.UiUtils;
import com.velvonex.base.webview.android.BaseAndroidWebView;
import com.velvonex.base.widget.dialog.BaseDialog;

public class AgreementDialog extends BaseDialog {

    private RelativeLayout mRlRootView;

    private int oldOrientation;
    private BaseAndroidWebView mAndroidWebView;

    private final boolean mIsAgreementUpdate;

    /**
     * Set by AgreementAction right after construction and handed to AgreementJsImpl in initView;
     * it stays 0 if never set.
     */
    private int mCallScene;

    /**
     * @param context sdk context
     * @param isAgreementUpdate 隐私协议是否有更新
     */
    protected AgreementDialog(Context context, boolean isAgreementUpdate) {
        super(context, ResourceUtils.getStyleId("jh_base_dialog_style"));
        // Remembered so onConfigurationChanged can skip events that do not change the orientation.
        oldOrientation = context.getResources().getConfiguration().orientation;
        mIsAgreementUpdate = isAgreementUpdate;
    }

    /**
     * Landscape uses 67% width by 81% height, portrait 81% by 57%; on a 1080x2340 portrait screen
     * that gives 874x1333 pixels after truncation.
     */
    private void setSize() {

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setLayout((int) (DensityUtil.getScreenWidth() * 0.67), (int) (DensityUtil.getScreenHeight() * 0.81));
        } else {
            getWindow().setLayout((int) (DensityUtil.getScreenWidth() * 0.81), (int) (DensityUtil.getScreenHeight() * 0.57));
        }
    }

    @Override
    public int getContentView() {
        return ResourceUtils.getLayoutId("jh_dialog_agreement_detail");
    }

    @Override
    public void initVariable() {
        mRlRootView = findViewById(ResourceUtils.getId("jh_rl_root"));
    }


    @Override
    public void initView() {
        setSize();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mAndroidWebView = new BaseAndroidWebView(mContext);
        //注入js调用
        AgreementJsImpl agreementJs = new AgreementJsImpl(mContext, mCallScene);
        agreementJs.setAndroidWebView(mAndroidWebView);

        mAndroidWebView.setJsImpl(agreementJs);
        mAndroidWebView.addJsInterface(this);
        mAndroidWebView.setLayoutParams(params);
        mRlRootView.addView(mAndroidWebView);

        String url;
        if (mIsAgreementUpdate) {
            url = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class).getAgreementUpdateUrl();
        } else {
            url = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class).getAgreementConfirmUrl();
        }

        // The page receives the middleware version as the sdkVersion query parameter.
        url += "?sdkVersion=" + PackageInfo.getMiddlewareVersion();

        mAndroidWebView.loadUrl(url);
        UiUtils.setRoundRect(mRlRootView);
    }


    @Override
    public void dismiss() {
        // Releases the web view whenever the dialog is dismissed; it is null only if initView
        // never ran.
        super.dismiss();
        if (mAndroidWebView != null) {
            mAndroidWebView.onDestroy();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {

        Log.d("AgreementDialog onConfigurationChanged, old orientation is " + oldOrientation);
        Log.d("AgreementDialog onConfigurationChanged, new orientation is " + newConfig.orientation);

        if (oldOrientation == newConfig.orientation) {
            return;
        }
        // The new orientation is read from the context rather than from newConfig. Equal values
        // are ignored, so repeated events for the same rotation do not resize twice.
        oldOrientation = mContext.getResources().getConfiguration().orientation;

        setSize();
    }

    public void setCallScene(int callScene) {
        mCallScene = callScene;
    }

}
