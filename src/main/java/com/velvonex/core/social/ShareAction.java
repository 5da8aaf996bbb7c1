/*
 * Forwards social sharing calls by reflection to an optional class, com.velvonex.share.Share, so
 * the app still runs when that class is absent from the package. getShareClass loads and caches
 * the class and sets isInitSucceed, which the later calls check; getShareInstance creates one
 * shared instance on first use. Only preInit runs getShareClass before isInitSucceed is true, so
 * it must come before init, share and the lifecycle hooks, which otherwise return or fail early.
 * init fetches a ShareSwitch from the server or the cache, and share refuses to run unless that
 * switch is present and open.
 */
package com.velvonex.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.velvonex.base.bean.ShareSwitch;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ShareAction {

    /**
     * Server config; null until getShareConfigInfo caches a result or init's failure path stores a
     * closed switch, after which no new request is made.
     */
    private ShareSwitch mShareSwitch;
    private static ShareAction mInstance;
    /**
     * The single reflected Share instance; stays null while the class is missing or newInstance
     * has failed.
     */
    public static Object mShare = null;
    private Class<?> mShareClass;
    // 标记分享SDK是否初始化成功
    boolean isInitSucceed = false;

    private ShareAction() {
    }

    /**
     * Lazily creates the one ShareAction on first call.
     */
    public static ShareAction getInstance() {
        if (mInstance == null) {
            mInstance = new ShareAction();
        }
        return mInstance;
    }

    // 微信
    public static final int WECHAT = 1;
    // 微信朋友圈
    public static final int MOMENTS = 2;
    // QQ好友
    public static final int QQ = 3;
    // QQ空间
    public static final int QZONE = 4;
    // 新浪微博
    public static final int SINA = 5;
    // 保存本地
    public static final int SAVE = 6;


    /**
     * Returns the cached class when loaded; otherwise tries Class.forName, and on
     * ClassNotFoundException logs, leaves isInitSucceed false and returns null, so the next call
     * tries the lookup again.
     */
    private Class<?> getShareClass() {
        if (mShareClass != null) {
            isInitSucceed = true;
            return mShareClass;
        }
        try {
            // 反射解决包中未含分享代码情况
            mShareClass = Class.forName("com.velvonex.share.Share");
            isInitSucceed = true;
        } catch (ClassNotFoundException e) {
            Log.s(this + ":分享功能类实例化异常 或 不包含分享功能模块:" + "\n" + Log.getExceptionMessage(e));
            isInitSucceed = false;
        }
        return mShareClass;
    }

    private Object getShareInstance() {
        if (mShare != null) return mShare;
        try {
            // No instance is created before getShareClass has succeeded; once isInitSucceed is
            // true, getShareClass() below returns the cached non-null class.
            if (!isInitSucceed) {
                return null;
            }
            // Needs an accessible no-argument constructor on the loaded class; on failure mShare
            // stays null and the next call tries again.
            mShare = getShareClass().newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            Log.s(this + ":创建分享实例异常:" + "\n" + Log.getExceptionMessage(e));
        }
        return mShare;
    }

    /**
     * 预初始化
     */
    public void preInit(Context context) {
        Log.d(this + ":调用Share的preInit");
        try {
            // This call is what sets isInitSucceed; if the class is missing, preInit does nothing
            // and the later forwarding calls stay disabled.
            if (getShareClass() == null) return;

            Method method = mShareClass.getMethod("preInit", Context.class);
            method.invoke(getShareInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用分享预初始化接口异常:" + "\n" + Log.getExceptionMessage(e));
        }
    }

    /**
     * Calls the module's init only when the switch is non-null and open; on failure it caches a
     * closed switch, so share later reports failure without asking the server again.
     */
    public void init(final Context context) {
        getShareConfigInfo(
            new ShareSwitchListener() {
                @Override
                public void getShareSwitchSuccess(ShareSwitch shareSwitch) {
                    mShareSwitch = shareSwitch;

                    if (mShareSwitch == null || !mShareSwitch.isOpen()) return;
                    realShareInit(context, shareSwitch);
                }

                @Override
                public void getShareSwitchFailed() {
                    Log.e(this + ":获取分享开关失败, 分享功能关闭");
                    mShareSwitch = new ShareSwitch();
                    mShareSwitch.setOpen(false);
                }
            });
    }

    /**
     * Looks up init(Context, ShareSwitch) on the loaded class. NullPointerException is caught too,
     * which covers invoking on a null instance when newInstance failed.
     */
    private void realShareInit(Context context, ShareSwitch shareSwitch) {
        Log.d(this + ": share init");
        try {
            if (!isInitSucceed) {
                return;
            }
            Method method = mShareClass.getMethod("init", Context.class, ShareSwitch.class);
            method.invoke(getShareInstance(), context, shareSwitch);
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用分享初始化接口异常:" + "\n" + Log.getExceptionMessage(e));
        }
    }

    /**
     * Answers from the cache when a switch is held; otherwise asks the server, treats status code
     * 0 as failure, and for any other code caches the returned data as is before passing it on.
     */
    public void getShareConfigInfo(final ShareSwitchListener shareConfigListener) {
        Log.d(this + ": getShareConfigInfo");
        if (mShareSwitch != null) {
            shareConfigListener.getShareSwitchSuccess(mShareSwitch);
        } else {
            HttpHelperUtils.getShareConfigInfo(new HttpCallBack<ShareSwitch>() {

                @Override
                public void onFinished(ResponseResult<ShareSwitch> responseResult) {
                    if (responseResult.getStatusCode() == 0) {
                        shareConfigListener.getShareSwitchFailed();
                        return;
                    }
                    mShareSwitch = responseResult.getData();
                    shareConfigListener.getShareSwitchSuccess(mShareSwitch);
                }
            });
        }
    }

    /**
     * Fails through the listener when the switch is missing or closed, or the class never loaded;
     * otherwise hands off to dealCpBitmap. Any reflection error also ends in shareFailed.
     */
    public void share(Activity activity, int shareChannel, byte[] cpShareByte, ShareListener shareResultListener) {
        Log.d(this + ": call share");
        if (mShareSwitch == null || !mShareSwitch.isOpen()) {
            shareResultListener.shareFailed();
            return;
        }

        try {
            if (!isInitSucceed) {
                shareResultListener.shareFailed();
                return;
            }
            // getMethod matches parameter types exactly, so the target must declare Integer rather
            // than int for the channel; invoke boxes shareChannel to match.
            Method method = mShareClass.getMethod("dealCpBitmap",
                    Activity.class, Integer.class, byte[].class,
                    ShareListener.class);
            method.invoke(getShareInstance(), activity, shareChannel, cpShareByte, shareResultListener);
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用分享接口异常:" + "\n" + Log.getExceptionMessage(e));
            shareResultListener.shareFailed();
        }

    }

    /**
     * Each lifecycle forwarder looks up a no-argument method of the same name and only logs
     * reflection errors, so a Share class lacking one is tolerated.
     */
    public void onRestart() {
        try {
            if (!isInitSucceed) {
                return;
            }
            Method method = mShareClass.getMethod("onRestart");
            method.invoke(getShareInstance());
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s("调用分享onRestart接口异常:" + "\n" + Log.getExceptionMessage(e));
        }
    }

    public void onStop() {
        try {
            if (!isInitSucceed) {
                return;
            }
            Method method = mShareClass.getMethod("onStop");
            method.invoke(getShareInstance());
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用分享onStop接口异常:" + "\n" + Log.getExceptionMessage(e));
        }
    }

    public void onDestroy() {
        try {
            if (!isInitSucceed) {
                return;
            }
            Method method = mShareClass.getMethod("onDestroy");
            method.invoke(getShareInstance());
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用分享onDestroy接口异常:" + "\n" + Log.getExceptionMessage(e));
        }
    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        try {
            if (!isInitSucceed) {
                return;
            }
            // Here the codes are declared as int.class, so the target must take primitives, unlike
            // dealCpBitmap; invoke unboxes the arguments.
            Method method = mShareClass.getMethod("onActivityResult", Context.class, int.class, int.class, Intent.class);
            method.invoke(getShareInstance(), context, requestCode, resultCode, data);
        } catch (NullPointerException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用分享onActivityResult接口异常:" + "\n" + Log.getExceptionMessage(e));
        }
    }
}
