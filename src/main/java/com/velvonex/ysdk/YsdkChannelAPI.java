/*
 * Adapts the YSDK channel to the game's Channel contract. init reads the currency rate and starts
 * the SDK, and login shows the SDK login UI and turns the stored login record into a LoginInfo
 * JSON for the game. Payment takes two steps: pay asks the game server for an order carrying the
 * Base64 user identity, then starts an SDK recharge whose result reaches YsdkPayListener, which on
 * success asks the server to deliver and tells the game. login stores the listener that the
 * success and failure callbacks use, so login must run before them, and mRate set in init feeds
 * every recharge amount.
 */
package com.velvonex.ysdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.callback.StatusCode;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Base64;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.TemporaryLogUtil;
import com.velvonex.base.widget.dialog.DialogUtils;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.parse.channel.Channel;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.framework.common.ePlatform;
import com.tencent.ysdk.framework.login.IYsdkLoginCallback;
import com.tencent.ysdk.framework.login.IYsdkLoginController;
import com.tencent.ysdk.framework.login.YsdkLoginConfig;
import com.tencent.ysdk.module.antiaddiction.model.AntiAddictRet;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class YsdkChannelAPI extends Channel {

    private static final String RATE = "rate";//人民币与游戏方的货币的比例

    public static final String TEXT_PRIVACY = "《隐私政策》";//隐私页面里面的跳转链接
    public static final String TEXT_SERVICE = "《用户注册服务协议》";
    public static final String TEXT_SHARED = "《第三方服务共享清单》";

    private CallBackListener<LoginInfo> mLoginListener;

    /**
     * Set on each login success: 1 when the login record's platform is QQ, 0 for any other
     * platform, including None.
     */
    private int type;//0=微信，1=QQ

    /**
     * Game-currency units per yuan; replaced in init when the params config has a rate entry, so a
     * rate of 20 doubles the coins per order.
     */
    private int mRate = 10;//默认比例

    //获取平台信息
    private ePlatform getPlatform() {
        // Reads the SDK's cached login record; when flag is not 0, None is returned and callers
        // fall into their non-QQ branches.
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);

        if (ret.flag == 0) {//0：表示成功
            return ePlatform.getEnum(ret.platform);
        }
        return ePlatform.None;
    }

    //登录成功后拿到的登录信息
    private void notifyLoginSuccess(UserLoginRet ret) {
        try {
            Log.d("YSDK login Success");

            // The type is derived from a fresh login-record read, not from the ret passed in.
            if (getPlatform() == ePlatform.QQ) {
                type = 1;
            } else {
                type = 0;
            }
            JSONObject object = new JSONObject();
            object.put("openid", ret.open_id);
            object.put("openkey", ret.getAccessToken());
            object.put("type", type);
            LoginInfo loginInfo = new LoginInfo();
            loginInfo.setLoginParams(object);
            // mLoginListener is the one saved by login; a JSONException is only printed, so the
            // game then gets no login callback.
            mLoginListener.onSuccess(loginInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void init(Context context, InitListener initListener) {
        super.init(context, initListener);
        Log.d("ysdk init");
        JSONObject paramsConfig = ChannelConfigUtil.getParamsConfig();
        // optInt keeps the current mRate, 10 by default, when the key is missing.
        mRate = paramsConfig.optInt(RATE, mRate);
        YSDKApi.init();
        YSDKApi.setSensitivePermissionSwitchStatus(true);
        // Success is reported right after YSDKApi.init returns, with no SDK callback awaited.
        initListener.initSuccess();
    }

    @Override
    public void login(CallBackListener<LoginInfo> callBackListener) {
        Log.d("ysdk login");
        mLoginListener = callBackListener;
        Log.d("YSDK login start");
        Map<String, String> hashMap = new HashMap<>();
        //设置隐私协议链接
        ConfigInfo.UrlInfo urlInfo = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class);
        YsdkLoginConfig.Builder builder = new YsdkLoginConfig.Builder();
        builder.configCouponViewShownInActivityClassName(MetaInfo.readStrValue("MAIN_ACTIVITY"));
        builder.configYsdkAutoLogin(true);

        if (urlInfo != null) {
            if (!TextUtils.isEmpty(urlInfo.getRegisterUrl())) {
                hashMap.put(TEXT_SERVICE, urlInfo.getRegisterUrl());
            }
            if (!TextUtils.isEmpty(urlInfo.getPrivacyUrl())) {
                hashMap.put(TEXT_PRIVACY, urlInfo.getPrivacyUrl());
            }

            if (!hashMap.isEmpty()) {
                builder.configPrivacyInfo(hashMap);
            }
        }

        YsdkLoginConfig config = builder.create();
        YSDKApi.loginWithUi(config, new IYsdkLoginCallback() {
            @Override
            public void onYsdkLoginSuccess(UserLoginRet userLoginRet, IYsdkLoginController iYsdkLoginController) {
                Log.d("ysdk onYsdkLoginSuccess");
                // The SDK is told the game accepted the login before the game's listener receives
                // the LoginInfo.
                iYsdkLoginController.onGameLoginSuccess();
                notifyLoginSuccess(userLoginRet);
            }

            @Override
            public boolean onYsdkLoginFail(UserLoginRet userLoginRet) {
                return false;
            }

            @Override
            public void onAntiAddictionTimeLimit(AntiAddictRet antiAddictRet) {

            }

            @Override
            public void onAntiAddictionLoginLimit(AntiAddictRet antiAddictRet) {

            }

            @Override
            public void onYsdkLoginKickOut(UserLoginRet userLoginRet) {
                Log.d("ysdk onYsdkLoginKickOut");
                // Kick-out and closing the login UI both report failure with code 0 and an empty
                // message, so the game cannot tell them apart.
                mLoginListener.onFailure(0, "");
            }

            @Override
            public void onYsdkLoginUiClose(UserLoginRet userLoginRet) {
                Log.d("ysdk onYsdkLoginUiClose");
                mLoginListener.onFailure(0, "");
            }
        });
    }

    @Override
    public void logout() {
        Log.d("ysdk logout");
        YSDKApi.logout();
        // The logout listener, inherited from Channel, is notified right after the SDK logout
        // call.
        mLogoutListener.onLogoutSuccess();
    }

    @Override
    public void pay(final Order order, final PayListener payCallBackListener) {
        Log.d("ysdk pay");
        JSONObject jsonObject = new JSONObject();
        try {
            // The same identity JSON is built again in notifyPaySuccess: type 1 for QQ, 0 for
            // WeChat, no type for other platforms, plus openid, pf, pfkey and the pay token as
            // openkey.
            UserLoginRet ret = new UserLoginRet();
            YSDKApi.getLoginRecord(ret);

            if (getPlatform() == ePlatform.QQ) {
                jsonObject.put("type", "1");
            } else if (getPlatform() == ePlatform.WX) {
                jsonObject.put("type", "0");
            }
            jsonObject.put("openid", ret.open_id);
            jsonObject.put("pf", ret.pf);
            jsonObject.put("pfkey", ret.pf_key);
            jsonObject.put("openkey", ret.getPayToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The Base64 form of this JSON is sent with the order request as the cp user info.
        String cpUserInfo = Base64.encode(jsonObject.toString().getBytes());
        HttpHelperUtils.getOrder(mUserInfo.getAccessToken(), 0, order.getVelvonexOrderId(), -1, cpUserInfo, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                // Status 1 means the server accepted the order; any other status fails the payment
                // before the SDK is involved.
                if (result.getStatusCode() == 1) {
                    // With money 600 and the default rate 10, the recharge amount is 600 / 100 *
                    // 10 = 60.
                    TemporaryLogUtil.uploadChannelPayLog("ysdk", "pay", order.getVelvonexOrderId());
                    //分区为"1"，金额由分换算为元后乘以比例得到游戏币数量，订单号作为透传信息
                    YSDKApi.recharge("1", String.valueOf(order.getMoney() / 100 * mRate), false,
                            null, order.getVelvonexOrderId(),
                            new YsdkPayListener(order.getVelvonexOrderId(), payCallBackListener));
                } else {
                    payCallBackListener.payFail();
                }
            }
        });
    }

    /**
     * Called by YsdkPayListener for a success or unknown pay state; the server reply only triggers
     * a log upload, so the game hears nothing about delivery.
     */
    private void notifyPaySuccess(final String velvonexOrderId) {
        //支付成功后通知服务器发货
        TemporaryLogUtil.uploadChannelPayLog("ysdk", "notifyPaySuccess", "");
        //用户登陆数据
        UserLoginRet ret = new UserLoginRet();
        YSDKApi.getLoginRecord(ret);
        //构造发货所需的用户信息
        JSONObject jsonObject = new JSONObject();
        try {
            if (getPlatform() == ePlatform.QQ) {
                jsonObject.put("type", "1");
            } else if (getPlatform() == ePlatform.WX) {
                jsonObject.put("type", "0");
            }
            jsonObject.put("openid", ret.open_id);
            jsonObject.put("pf", ret.pf);
            jsonObject.put("pfkey", ret.pf_key);
            jsonObject.put("openkey", ret.getPayToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        TemporaryLogUtil.uploadChannelPayLog("ysdk", "notifyPaySuccess", velvonexOrderId);
        HttpHelperUtils.notifySendProduct(mUserInfo.getAccessToken(), velvonexOrderId, Base64.encode(jsonObject.toString().getBytes()), new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                TemporaryLogUtil.uploadChannelPayLog("ysdk", "notifyPaySuccessCallback", velvonexOrderId);
            }
        });
    }

    @Override
    public void exit(Context context, ExitListener exitListener) {
        Log.d("ysdk exit");
        // The exit confirmation is handled by the shared dialog helper.
        DialogUtils.getInstance().showExitDialog(context);
    }

    @Override
    public void onDestroy(Context context) {
        // Ends the anti-addiction game session that uploadRoleInfo starts when a server is
        // entered.
        YSDKApi.setAntiAddictGameEnd();
    }

    @Override
    public void uploadRoleInfo(int roleType, Role role) {
        // Entering a server starts anti-addiction timing; entering, creating a role and levelling
        // up each report role data, and other types are ignored.
        if (roleType == StatusCode.ENTER_SERVER) {
            YSDKApi.setAntiAddictGameStart();
        }

        if (roleType == StatusCode.ENTER_SERVER || roleType == StatusCode.CREATE_ROLE || roleType == StatusCode.UPDATE_LEVEL) {
            YSDKApi.reportGameRoleInfo(role.getServerId(), role.getServerName(), role.getRoleId(), role.getRoleName(), role.getRoleCreateTime(), role.getRoleLevel(), role.getRoleUpdateTime(), null);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Logs this instance with a method name taken from the current thread's stack trace.
        Log.d(this + ":" + Thread.currentThread().getStackTrace()[2].getMethodName());
        // Forwards activity results to the SDK.
        YSDKApi.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Per-order SDK pay callback that keeps the game order id, so each result can be logged,
     * delivered and reported for that order.
     */
    private class YsdkPayListener implements com.tencent.ysdk.module.pay.PayListener {
        private final String mVelvonexOrderId;
        private final PayListener mPayListener;

        public YsdkPayListener(String velvonexOrderId, PayListener payListener) {
            mVelvonexOrderId = velvonexOrderId;
            mPayListener = payListener;
        }

        @Override
        public void OnPayNotify(PayRet payRet) {

            // When ret is 0 the outcome is read from payState; otherwise it is read from flag
            // below.
            if (payRet.ret == 0) {
                switch (payRet.payState) {
                    // An unknown state logs once more and falls through into the success case, so
                    // it also triggers delivery and paySuccess.
                    case -1://支付结果未知，按成功处理
                        TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", "PayRet.PAYSTATE_PAYUNKOWN:" + mVelvonexOrderId);
                    case 0://支付成功
                        Log.d("YSDK pay success or pay unknown");
                        TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", "PayRet.PAYSTATE_PAYSUCC:" + mVelvonexOrderId);
                        // Delivery is requested before the game is told, and paySuccess is called
                        // without waiting for the server reply.
                        notifyPaySuccess(mVelvonexOrderId);
                        mPayListener.paySuccess(mVelvonexOrderId);
                        return;
                    case 1://支付取消
                        // Cancel falls through to the error case, so both log the error line and
                        // call payFail.
                        TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", "PayRet.PAYSTATE_PAYCANCEL:" + mVelvonexOrderId);
                    case 2://支付失败
                        TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", "PayRet.PAYSTATE_PAYERROR:" + mVelvonexOrderId);

                        mPayListener.payFail();
                        return;
                    // Any other payState returns without calling the game's listener.
                    default:
                        return;
                }
            }

            switch (payRet.flag) {
                // Flag -1 gets an extra log and falls through to default, which fails the payment;
                // default sits before the later cases, but case matching is by value, so 3100,
                // 4001 and 4002 still reach their own branches.
                case -1:
                    TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", mVelvonexOrderId + ":" + "eFlag.Error");
                default://其余错误按支付异常处理
                    Log.e("YSDK 支付异常: " + payRet);

                    TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", mVelvonexOrderId + ":" + "YSDK 支付异常: " + payRet);
                    mPayListener.payFail();
                    return;
                // An expired login state logs out of the SDK and notifies the logout listener
                // before failing the payment.
                case 3100://登录态失效
                    Log.e("登陆态过期，请重新登陆：" + payRet);

                    TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", mVelvonexOrderId + ":" + "登陆态过期，请重新登陆：" + payRet);
                    YSDKApi.logout();
                    mLogoutListener.onLogoutSuccess();
                    mPayListener.payFail();
                    return;
                case 4001://用户取消
                    Log.e("YSDK 支付失败，用户取消: " + payRet);

                    TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", mVelvonexOrderId + ":" + "YSDK 支付失败，用户取消: " + payRet);
                    mPayListener.payFail();
                    return;
                case 4002://参数错误
                    Log.e("YSDK 支付失败，参数错误: " + payRet);

                    TemporaryLogUtil.uploadChannelPayLog("ysdk", "OnPayNotify", mVelvonexOrderId + ":" + "YSDK 支付失败，参数错误: " + payRet);
                    mPayListener.payFail();
                    return;
            }
        }
    }
}
