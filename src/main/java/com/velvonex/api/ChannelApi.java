/*
 * Routes every game-facing SDK call through one lazily created instance. Each call first passes
 * mProjectDecorator, which may hand back a wrapped listener, and is then sent to the channel or to
 * SwitchXingChenUtil according to the SDKJudgeUtils flags. Init, login and pay each include an SDK
 * server request whose status code must be 1 for the flow to succeed. State is shared across calls
 * in mActivity (set by init), mUserInfo (set by onLoginResponse) and mLogoutListener (set by
 * setLogoutListener). So init must come before login, and onLoginResponse before pay,
 * uploadRoleInfo and onPayResponse, which read the stored access token; logouts reported to the
 * mLogoutListener wrapper tear down the per-login tasks that onLoginResponse started.
 */
package com.velvonex.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.callback.IOAIDGetter;
import com.velvonex.base.callback.JsLogoutListener;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Constants;
import com.velvonex.base.utils.EnvironmentUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.RoleManager;
import com.velvonex.base.utils.SDKJudgeUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.StateManager;
import com.velvonex.base.utils.TimeUtil;
import com.velvonex.base.webview.JsImplManager;
import com.velvonex.base.webview.WebImageChooserHelper;
import com.velvonex.base.widget.poplayer.PopLayerType;
import com.velvonex.base.widget.poplayer.RequestPopLayerHelper;
import com.velvonex.core.account.AccountAction;
import com.velvonex.core.agreement.AgreementAction;
import com.velvonex.core.agreement.AgreementListener;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LoginListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;
import com.velvonex.core.callback.UserInfoListener;
import com.velvonex.core.certification.UserOnAndOffLineAction;
import com.velvonex.core.heartbeat.GameTimeHeartbeatTask;
import com.velvonex.core.order.OrderAction;
import com.velvonex.core.parse.channel.Channel;
import com.velvonex.core.parse.channel.ChannelManager;
import com.velvonex.core.parse.init.InitManager;
import com.velvonex.core.parse.project.ProjectDecorator;
import com.velvonex.core.permission.PermissionsAction;
import com.velvonex.core.role.UploadRoleAction;
import com.velvonex.core.update.UpdateAction;
import com.velvonex.core.update.UpdateListener;
import com.velvonex.core.utils.SwitchXingChenUtil;

import org.json.JSONObject;

import oaid.OaidService;

/**
 * 游戏调用 SDK 的入口。初始化、登录、登出、支付、角色上报和隐私协议都经过同一个 ProjectDecorator（生命周期与未初始化检查），
 * 再交给渠道（或按 SDKJudgeUtils 切到星辰）以及 SDK 自己的各个模块。
 */
public class ChannelApi {

    /**
     * Created on the first getInstance call and then reused by every caller.
     */
    private static ChannelApi mInstance;

    /**
     * Called at the start of init, setLogoutListener, login, onLoginResponse, logout, pay,
     * uploadRoleInfo and showPrivacy; where it returns a listener, that returned listener, not the
     * game's original, receives the results.
     */
    private final ProjectDecorator mProjectDecorator = new ProjectDecorator();
    /**
     * Set only in init and used by login, onLoginResponse, logout, pay, uploadRoleInfo,
     * onPayResponse and getOAID, so those calls depend on init having run first.
     */
    private Activity mActivity;
    /**
     * Holds the UserInfo passed to the latest onLoginResponse, already stamped with its login
     * time; pay, uploadRoleInfo and onPayResponse read its access token, and the logout wrapper
     * reports it as offline.
     */
    private UserInfo mUserInfo;
    /**
     * The wrapper built by setLogoutListener; it is registered with the channel and passed
     * directly to the XingChen logout, and stays null until setLogoutListener runs.
     */
    private LogoutListener mLogoutListener;

    // 弹窗页面 changeAccount() 时走一次登出
    private final JsLogoutListener mJsLogoutListener = new JsLogoutListener() {
        @Override
        public void onLogout() {
            // Goes through the same logout() path as a logout started by the game.
            logout();
        }
    };

    /**
     * Private so instances come only from getInstance.
     */
    private ChannelApi() {
    }

    public static ChannelApi getInstance() {
        if (mInstance == null) {
            mInstance = new ChannelApi();
        }
        return mInstance;
    }

    private Channel getChannel() {
        return ChannelManager.getInstance().getChannel();
    }

    /**
     * 初始化顺序：环境 → 项目与插件 → 应用初始化请求(保存配置) → 协议 → 权限 → 更新检查 → 渠道初始化
     */
    public void init(final Activity activity, InitListener initListener) {
        // Each step of the chain starts inside the previous step's callback, so the channel is
        // initialised only after app init succeeded, the agreement was accepted, permissions were
        // handled and the update check finished; a failed app init stops the chain.
        Log.d("ChannelApi init");
        mActivity = activity;
        // Environment setup runs before the decorator check, so it repeats even when init was
        // already done.
        EnvironmentUtil.initEnvironment(activity);
        EnvironmentUtil.initTbsSettings();
        // The returned listener is the one every later step reports to, up to the channel's init
        // result.
        final InitListener listener = mProjectDecorator.init(initListener);
        if (listener == null) {
            // 已初始化成功，ProjectDecorator 已回调
            return;
        }
        // Project and plugin setup happen before the network request; the channel itself is only
        // set up later in initChannel.
        InitManager.getInstance().initProject();
        InitManager.getInstance().initPlugin();
        HttpHelperUtils.appInit(activity, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                // Status code 1 is success; any other code, e.g. 0, goes to initFail with the
                // server's code and message, and agreement, permissions, update and channel init
                // never run.
                if (result.getStatusCode() != 1) {
                    listener.initFail(result.getStatusCode(), result.getMessage());
                    return;
                }
                // Set only after a successful app init, so initChannel and the later XingChen
                // switch checks all run after it.
                SDKJudgeUtils.setSwitchSDKFlag();
                // Only agree() is handled here, so the chain goes on only when the agreement step
                // calls it.
                AgreementAction.getInstance().dealAgreement(activity, new AgreementListener() {
                    @Override
                    public void agree() {
                        PermissionsAction.getInstance().requestPermissions(activity, new PermissionsAction.OnPermissionsCallback() {
                            @Override
                            public void onCallback() {
                                UpdateAction.getInstance().checkUpdate(activity, new UpdateListener() {
                                    @Override
                                    public void updateFinish() {
                                        // Runs last with the decorator's listener, so the game's
                                        // init result comes from the channel's init.
                                        initChannel(activity, listener);
                                    }
                                });
                            }
                        });
                    }
                }, false);
            }
        });
    }

    private void initChannel(Activity activity, InitListener listener) {
        // Loads the channel through InitManager before getChannel() is used below.
        InitManager.getInstance().initChannel();
        // XingChen init starts when the pay switch is on; its success or failure is only logged
        // and does not block or change the channel init that follows.
        if (SDKJudgeUtils.whetherSwitchXingchenPay()) {
            SwitchXingChenUtil.getInstance().initXingChen(activity, new InitListener() {
                @Override
                public void initSuccess() {
                    Log.d("xingchen init success");
                }

                @Override
                public void initFail(int code, String msg) {
                    Log.e("xingchen init fail: " + msg);
                }
            });
        }
        getChannel().init(activity, listener);
    }

    public void setLogoutListener(final LogoutListener logoutListener) {
        // The game's listener is swapped for the decorator's result before it is wrapped, so the
        // wrapper forwards to that.
        final LogoutListener listener = mProjectDecorator.setLogoutListener(logoutListener);
        // 不论谁发起的登出(游戏、渠道、弹窗页面)，都停止心跳、订单轮询并上报下线
        mLogoutListener = new LogoutListener() {
            @Override
            public void onLogoutSuccess() {
                // Login state is cleared and the heartbeat and order polling stop before the game
                // hears of the logout, so its callback sees logged-out state; the offline report
                // uses the UserInfo from the latest onLoginResponse.
                StateManager.getInstance().setLogin(false);
                GameTimeHeartbeatTask.getInstance().stopGameTimeHeartbeat();
                OrderAction.getInstance().stopPolling();
                UserOnAndOffLineAction.getInstance().uploadUserInfo(mUserInfo, UserOnAndOffLineAction.OFFLINE);
                listener.onLogoutSuccess();
            }

            @Override
            public void onLogoutFail() {
                // A failed logout only forwards; heartbeat, polling and login state are left as
                // they were.
                listener.onLogoutFail();
            }
        };
        // The channel always gets the wrapper; XingChen gets it as well only when the login switch
        // is on.
        getChannel().setLogoutListener(mLogoutListener);
        if (SDKJudgeUtils.whetherSwitchXingchenLogin()) {
            SwitchXingChenUtil.getInstance().setLogoutListener(mLogoutListener);
        }
        // Makes the web page's changeAccount event reach logout().
        JsImplManager.getInstance().subscribe(mJsLogoutListener);
    }

    public void login(LoginListener loginListener) {
        // Login runs in two steps: the channel or XingChen login produces a LoginInfo, then the
        // server's third-party login exchanges it; the game gets onLoginSuccess only after both,
        // and storing the user is the separate onLoginResponse call.
        final LoginListener listener = mProjectDecorator.login(loginListener);
        CallBackListener<LoginInfo> callBackListener = new CallBackListener<LoginInfo>() {
            @Override
            public void onSuccess(LoginInfo loginInfo) {
                // 渠道登录信息换取 SDK 授权码
                HttpHelperUtils.thirdLogin(mActivity, loginInfo, new HttpCallBack<String>() {
                    @Override
                    public void onFinished(ResponseResult<String> result) {
                        // Status 1 passes the server's data string to onLoginSuccess; any other
                        // status passes the server's code and message to onLoginFail.
                        if (result.getStatusCode() == 1) {
                            listener.onLoginSuccess(result.getData());
                        } else {
                            listener.onLoginFail(result.getStatusCode(), result.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(int code, String msg) {
                // A channel-side failure keeps the channel's own code and message and makes no
                // server request.
                listener.onLoginFail(code, msg);
            }
        };
        // Login, onLoginResponse, logout, setLogoutListener and exit follow the login switch;
        // XingChen init, pay, role upload and the Activity callbacks follow the pay switch.
        if (SDKJudgeUtils.whetherSwitchXingchenLogin()) {
            SwitchXingChenUtil.getInstance().login(mActivity, callBackListener);
        } else {
            getChannel().login(callBackListener);
        }
    }

    public void onLoginResponse(final UserInfo userInfo) {
        mProjectDecorator.onLoginResponse();
        // The time is stamped before the object is stored and shared, so the channel, XingChen,
        // the saved account and the heartbeat all see the same login time.
        userInfo.setLoginTime(TimeUtil.unixTime());
        mUserInfo = userInfo;
        getChannel().onLoginResponse(userInfo);
        if (SDKJudgeUtils.whetherSwitchXingchenLogin()) {
            SwitchXingChenUtil.getInstance().onLoginResponse(mActivity, userInfo);
        }
        // Everything that needs the saved local user waits in this callback, so it runs only after
        // saveAccountInfo reports back.
        AccountAction.getInstance().saveAccountInfo(mActivity, userInfo, new UserInfoListener() {
            @Override
            public void onSaveUserInfo(User user) {
                // 用户已写入本地库，之后的心跳、上线、轮询、弹窗都读它
                StateManager.getInstance().setLogin(true);
                // A null user or a non-adult user gives 0; only an adult user gives 1.
                int isAdult = user != null && user.isAdult() ? 1 : 0;
                // The heartbeat gets the game's UserInfo, not the saved User, plus the adult flag
                // and a literal 0.
                GameTimeHeartbeatTask.getInstance().startGameTimeHeartbeat(mActivity, userInfo, isAdult, 0);
                UserOnAndOffLineAction.getInstance().uploadUserInfo(userInfo, UserOnAndOffLineAction.ONLINE);
                // Order polling starts per login and is stopped by the logout wrapper.
                OrderAction.getInstance().startPolling(mActivity, userInfo);
                new RequestPopLayerHelper().request(mActivity, PopLayerType.LOGIN_AFTER, "");
            }
        });
    }

    public void logout() {
        // XingChen logout gets mLogoutListener directly; the channel branch passes no listener and
        // relies on the one registered in setLogoutListener.
        mProjectDecorator.logout();
        if (SDKJudgeUtils.whetherSwitchXingchenLogin()) {
            SwitchXingChenUtil.getInstance().logout(mActivity, mLogoutListener);
        } else {
            getChannel().logout();
        }
    }

    public void pay(final Order order, PayListener payListener) {
        // Placing the order needs the token of the logged-in user, so pay depends on an earlier
        // onLoginResponse.
        final PayListener listener = mProjectDecorator.pay(payListener);
        HttpHelperUtils.placeOrder(mActivity, mUserInfo.getAccessToken(), order, new HttpCallBack<String>() {
            @Override
            public void onFinished(ResponseResult<String> result) {
                // Any status other than 1 ends with payFail, which carries no code or message, and
                // no payment is started.
                if (result.getStatusCode() != 1) {
                    listener.payFail();
                    return;
                }
                // The server's order id is written into the game's own Order object, so both the
                // order queued for polling and the one handed to the payment side carry it.
                order.setVelvonexOrderId(result.getData());
                // The order is queued for arrival polling before the payment starts.
                OrderAction.getInstance().addOrder(order);
                if (SDKJudgeUtils.whetherSwitchXingchenPay()) {
                    SwitchXingChenUtil.getInstance().pay(mActivity, mUserInfo, order, listener);
                } else {
                    getChannel().pay(order, listener);
                }
            }
        });
    }

    public void uploadRoleInfo(Role role, int type) {
        mProjectDecorator.uploadRoleInfo();
        // The role is remembered in RoleManager before any upload, and type is passed unchanged to
        // the channel, XingChen and the server.
        RoleManager.getInstance().setRole(role);
        getChannel().uploadRoleInfo(type, role);
        if (SDKJudgeUtils.whetherSwitchXingchenPay()) {
            SwitchXingChenUtil.getInstance().uploadRoleInfo(mActivity, type, role);
        }
        // The server upload runs on every call and uses the stored user's token.
        UploadRoleAction.getInstance().uploadPlayerData(mActivity, type, mUserInfo.getAccessToken());
    }

    /**
     * 游戏主动查询未到账订单
     */
    public void onPayResponse() {
        // Depends on mActivity and on the token of the logged-in user.
        OrderAction.getInstance().queryOrder(mActivity, mUserInfo.getAccessToken());
    }

    /**
     * Uses the Activity passed in, not mActivity.
     */
    public void exit(Activity activity, ExitListener exitListener) {
        if (SDKJudgeUtils.whetherSwitchXingchenLogin()) {
            SwitchXingChenUtil.getInstance().exit(activity, exitListener);
        } else {
            getChannel().exit(activity, exitListener);
        }
    }

    /**
     * Read from MetaInfo directly; these three getters don't touch channel or login state.
     */
    public String getChannelId() {
        return MetaInfo.getChannelId();
    }

    public String getPackageId() {
        return MetaInfo.getPackageId();
    }

    public String getAppId() {
        return MetaInfo.getAppId();
    }

    /**
     * 异步获取 OAID，保存后回调
     */
    public void getOAID(final IOAIDGetter oaidGetter) {
        // Needs mActivity from init.
        OaidService.requestOaid(mActivity, new OaidService.Callback() {
            @Override
            public void onOaid(String oaid) {
                // The id is saved under Constants.ANDROID_OAID before the caller is told, so code
                // the callback triggers can already read it; on error nothing is saved.
                SharedPreferencesHelper.save(Constants.ANDROID_OAID, oaid);
                oaidGetter.onOAIDGetComplete(oaid);
            }

            @Override
            public void onError(Exception e) {
                oaidGetter.onOAIDGetError(e);
            }
        });
    }

    public void showPrivacy() {
        // The channel's privacy page opens only when the decorator returns true.
        if (mProjectDecorator.showPrivacy()) {
            getChannel().showPrivacy();
        }
    }

    //=========================================Activity 回调==================================================//
    // 渠道在 init 完成前还未加载，此时只转给不依赖渠道的模块

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (ChannelManager.getInstance() != null && getChannel() != null) {
            getChannel().onActivityResult(activity, requestCode, resultCode, data);
        }
        // The web image chooser gets the result on every call, even before the channel exists.
        WebImageChooserHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        if (SDKJudgeUtils.whetherSwitchXingchenPay()) {
            SwitchXingChenUtil.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        // PermissionsAction is the step the init chain waits on before the update check.
        PermissionsAction.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        WebImageChooserHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (SDKJudgeUtils.whetherSwitchXingchenPay()) {
            SwitchXingChenUtil.getInstance().onRequestPermissionsResult(context, requestCode, permissions, grantResults);
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        // Only the agreement screen and XingChen hear of configuration changes; the channel does
        // not.
        AgreementAction.getInstance().onConfigurationChanged(newConfig);
        if (SDKJudgeUtils.whetherSwitchXingchenPay()) {
            SwitchXingChenUtil.getInstance().onConfigurationChanged(context, newConfig);
        }
    }

    public void onDestroy(Context context) {
        // The channel and XingChen are told; heartbeat and order polling are not stopped here.
        if (ChannelManager.getInstance() != null && getChannel() != null) {
            getChannel().onDestroy(context);
        }
        if (SDKJudgeUtils.whetherSwitchXingchenPay()) {
            SwitchXingChenUtil.getInstance().onDestroy(context);
        }
    }
}
