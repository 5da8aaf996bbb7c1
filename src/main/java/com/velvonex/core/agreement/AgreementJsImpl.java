/*
 * Serves the agreement web page's JavaScript calls. getAgreeUrl returns a JSON string with the
 * call scene and the agreement URLs enabled by the stored switches. Both agree methods save the
 * current privacy URL and the agreed flag, then report consent on the UI thread through
 * AgreementAction's inner listener.
 */
package com.velvonex.core.agreement;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.ThreadPoolUtil;
import com.velvonex.base.webview.BaseJsImpl;

public class AgreementJsImpl extends BaseJsImpl {


    //调用这个接口的场景，为了区分是SDK内部调用还是用户主动调用的URL
    private final int mCallScene;

    public AgreementJsImpl(Context context, int callScene) {
        super(context);
        this.mCallScene = callScene;
    }

    @JavascriptInterface
    public String getAgreeUrl() {

        Log.d("AgreementJsImpl getAgreeUrl was called");

        ConfigInfo.UrlInfo urlInfo = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class);
        ConfigInfo.SwitchInfo switchInfo = SharedPreferencesHelper.getObject(ConfigInfo.SwitchInfo.class);

        JsonObject data = new JsonObject();
        // Example result with only the privacy switch on:
        // {"scene":1,"privacy_agreement_url":"<stored privacy url>"}; scene is always present.
        data.addProperty("scene", mCallScene);

        if (urlInfo != null) {

            if (switchInfo.isShowUserProtocol()) {
                data.addProperty("user_agreement_url", urlInfo.getRegisterUrl());
            }

            // The privacy URL is also sent when only re-show is enabled, so update scenes still
            // link it.
            if (switchInfo.isShowPrivacy() || switchInfo.isReShowPrivacy()) {
                data.addProperty("privacy_agreement_url", urlInfo.getPrivacyUrl());
            }

            if (switchInfo.isShowPermissionAgreement()) {
                data.addProperty("permission_agreement_url", urlInfo.getPermissionAgreementUrl());
            }

        }

        Log.d("AgreementJsImpl getAgreeUrl is " + data);
        return data.toString();
    }


    @JavascriptInterface
    public void agreeAgreement() {
        super.callExit();
        Log.d("agreeAgreement was called");

        ConfigInfo.UrlInfo urlInfo = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class);
        if(urlInfo != null) {
            // Storing the URL the user accepted lets AgreementAction later compare it with the
            // newest privacy URL to detect an update.
            SharedPreferencesHelper.save("PRIVACY_PROTOCOL", urlInfo.getPrivacyUrl());
        }

        // The saved flag lets later internal checks report consent without showing the dialog.
        SharedPreferencesHelper.save("IS_PRIVACY_AGREED", true);

        agree();
    }

    @JavascriptInterface
    public void agreeAgreementUpdate() {
        super.callExit();
        Log.d("agreeAgreementUpdate was called");

        ConfigInfo.UrlInfo urlInfo = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class);
        if(urlInfo != null) {
            SharedPreferencesHelper.save("PRIVACY_PROTOCOL", urlInfo.getPrivacyUrl());
        }

        SharedPreferencesHelper.save("IS_PRIVACY_AGREED", true);

        agree();
    }

    private void agree() {
        // JavascriptInterface methods run on a WebView background thread, so the callback is
        // posted to the UI thread.
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AgreementAction.getInstance().getAgreementListener().agree();
            }
        });
    }
}
