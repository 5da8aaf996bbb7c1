/*
 * Defines what every channel must provide for login, payment, logout and exit, plus optional hooks
 * named after Android activity callbacks. init stores the Context that showPrivacy later hands to
 * the agreement dialog, so init has to run first. onLoginResponse keeps the user info and
 * setLogoutListener keeps a listener, both as protected fields for subclasses. Only pay, login,
 * logout and exit must be written; every other member does nothing or returns stored state unless
 * overridden.
 */
package com.velvonex.core.parse.channel;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.core.agreement.AgreementAction;
import com.velvonex.core.agreement.AgreementListener;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

import java.util.List;

/**
 * Base class for channel implementations; lifecycle hooks are empty by default.
 */

public abstract class Channel {
    protected Context mContext;
    /**
     * getAge returns -1 unless a subclass assigns a value.
     */
    protected int mAge = -1;
    protected LogoutListener mLogoutListener;
    protected UserInfo mUserInfo;

    /**
     * The base ignores initListener and never calls it; an override should still store mContext,
     * for example by calling super, or showPrivacy gets null.
     */
    public void init(Context context,InitListener initListener){
        mContext=context;
    }

    public void onLoginResponse(UserInfo userInfo){
        this.mUserInfo=userInfo;
    }

    public abstract void pay(Order order, PayListener payListener);

    public abstract void login(CallBackListener<LoginInfo> callBackListener);

    /**
     * The base class only stores the listener and never invokes it.
     */
    public void setLogoutListener(LogoutListener logoutListener) {
        this.mLogoutListener = logoutListener;
    }

    public abstract void logout();

    public abstract void exit(Context context,ExitListener exitListener);

    public void uploadRoleInfo(int type,Role role) {
    }

    public void showPrivacy() {
        // Passes mContext, which is null if init has not run; agree is empty, so accepting has no
        // further effect here.
        AgreementAction.getInstance().dealAgreement(mContext, new AgreementListener() {
            @Override
            public void agree() {
            }
        }, true);
    }

    public int getAge() {
        return mAge;
    }

    /**
     * The base never calls callBackListener, so a caller gets no result unless a subclass
     * overrides this.
     */
    public void obtainOwnedPurchases(CallBackListener<List<String>> callBackListener){

    }

    public void onCreate(Context context) {
    }

    public void onStart(Context context) {
    }

    public void onResume(Context context) {
    }

    public void onPause(Context context) {
    }

    public void onStop(Context context) {
    }

    public void onRestart(Context context) {
    }

    public void onDestroy(Context context) {
    }

    public void onNewIntent(Context context, Intent intent) {
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onWindowFocusChanged(Context context, boolean hasFocus) {
    }

    public void onSaveInstanceState(Context context, Bundle outState) {
    }


    public void openForumPage(){

    }

}
