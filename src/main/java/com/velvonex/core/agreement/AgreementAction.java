/*
 * Decides whether the user must see the agreement dialog and reports consent through a listener.
 * dealAgreement stores the caller's listener, then either shows AgreementDialog or calls agree()
 * at once. When the web page confirms, AgreementJsImpl calls back through the inner listener,
 * which forwards to that stored listener. Consent state lives in shared preferences under
 * IS_PRIVACY_AGREED and PRIVACY_PROTOCOL.
 */
package com.velvonex.core.agreement;

import android.content.Context;
import android.content.res.Configuration;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.utils.SharedPreferencesHelper;


public class AgreementAction {
    private static AgreementAction mInstance;
    private AgreementListener mAgreementListener;
    private AgreementDialog mDialog;
    private int mCallScene; //调用场景

    //SDK内部协议层
    private AgreementListener mInnerListener = new AgreementListener() {

        // Clearing mDialog after forwarding makes later onConfigurationChanged calls return early.
        @Override
        public void agree() {
            mAgreementListener.agree();
            mDialog = null;
        }
    };

    private AgreementAction() {

    }

    public static AgreementAction getInstance() {

        if(mInstance == null) {
            mInstance = new AgreementAction();
        }

        return mInstance;
    }

    AgreementListener getAgreementListener() {
        return mInnerListener;
    }

    //屏幕旋转的时候用
    public void onConfigurationChanged(Configuration newConfig) {
        if(mDialog == null) {
            return;
        }

        if(mDialog.isShowing()) {
            mDialog.onConfigurationChanged(newConfig);
        }
    }

    //处理用户协议相关逻辑
    public void dealAgreement(Context context, AgreementListener agreementListener, boolean isActiveCall) {

        this.mAgreementListener = agreementListener;
        //isActiveCall 主动调用，需要弹出页面
        this.mCallScene = isActiveCall ? 3 : 1;//场景 1SDK内部 2协议有更新，需要重新弹出 3游戏主动调用sdk

        // An active call resets the stored consent, so a later internal check with the confirm
        // switch on shows the dialog again unless the user agrees.
        if(isActiveCall) {
            SharedPreferencesHelper.save("IS_PRIVACY_AGREED", false);
            showAgreementDialog(context, false);
            return;
        }

        ConfigInfo.SwitchInfo switchInfo = SharedPreferencesHelper.getObject(ConfigInfo.SwitchInfo.class);
        String newestPrivacyUrl = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class).getPrivacyUrl(); //最新隐私协议
        String lastPrivacyUrl = SharedPreferencesHelper.getString("PRIVACY_PROTOCOL"); //用户点击同意的隐私协议

        //最新和同意的协议不一致 并且 配置有重新弹出
        if(!lastPrivacyUrl.isEmpty() && !newestPrivacyUrl.equals(lastPrivacyUrl) && switchInfo != null && switchInfo.isReShowPrivacy()) {
            this.mCallScene = 2;
            showAgreementDialog(context, true);
            return;
        }

        if(switchInfo != null && switchInfo.isShowAgreementConfirm()) {
            boolean hasConfirmAgreement = SharedPreferencesHelper.getBoolean("IS_PRIVACY_AGREED");
            if(hasConfirmAgreement) {  //之前点击过同意了
                mAgreementListener.agree();
                return;
            }

            showAgreementDialog(context, false);
            return;
        }

        // Reached when the switch info is missing or the confirm switch is off: consent is
        // reported without any dialog.
        mAgreementListener.agree();
    }

    //显示协议对话框
    private void showAgreementDialog(Context context, boolean isAgreementUpdate) {

        // Each call replaces mDialog with a fresh dialog that carries the current scene.
        mDialog = new AgreementDialog(context, isAgreementUpdate);
        mDialog.setCallScene(mCallScene);
        mDialog.show();
    }


}
