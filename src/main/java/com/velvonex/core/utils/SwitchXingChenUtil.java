/*
 * Connects the app to an optional SDK module. It loads that module's class by name at runtime and
 * calls its public methods through reflection, so the core runs whether or not the module is
 * packaged. One shared instance caches three things: the loaded Class, a single object built with
 * the class's no-arg constructor, and a flag saying whether the class was found. Only
 * getXingChenClass sets that flag, and only initXingChen, pay, onResume and uploadRoleInfo call
 * it. Every other forwarding method checks the flag alone, so it does nothing until one of those
 * four has run and found the class.
 */
package com.velvonex.core.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.velvonex.base.bean.LoginInfo;
import com.velvonex.base.bean.Order;
import com.velvonex.base.bean.Role;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.utils.Log;
import com.velvonex.core.callback.CallBackListener;
import com.velvonex.core.callback.ExitListener;
import com.velvonex.core.callback.InitListener;
import com.velvonex.core.callback.LogoutListener;
import com.velvonex.core.callback.PayListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SwitchXingChenUtil {

    /**
     * Fully qualified name handed to Class.forName. If it does not match a class on the classpath
     * exactly, the lookup fails and every forwarding method stays inactive.
     */
    private static final String XINGCHEN_CLASS = "com.velvonex.xingchen.XingChenSDK";
    /**
     * Cached lookup result, null until a lookup succeeds. The flag-only methods read it directly
     * rather than through getXingChenClass, which is why the flag must be true before they touch
     * it.
     */
    private Class<?> mXingChenSDKClass;
    /**
     * Created on the first getInstance call and returned on every later one. The private
     * constructor leaves getInstance as the only way to obtain an instance.
     */
    private static SwitchXingChenUtil mSwitchXingChenUtil;
    /**
     * Single target object for every reflective invoke. It is created once by getXingChenInstance
     * and then reused.
     */
    private static Object mXingChenSDK;

    /**
     * True only after getXingChenClass has found the class. It starts false, so a flag-only method
     * called first, such as onCreate before initXingChen, silently returns.
     */
    boolean isInitSucceed = false;

    private SwitchXingChenUtil() {
    }

    public static SwitchXingChenUtil getInstance() {
        if (mSwitchXingChenUtil == null) {
            mSwitchXingChenUtil = new SwitchXingChenUtil();
        }
        return mSwitchXingChenUtil;
    }


    // 获得星辰class
    private Class<?> getXingChenClass() {
        // Once a class is cached, this path sets the flag back to true on each call and skips the
        // lookup.
        if (mXingChenSDKClass != null) {
            isInitSucceed = true;
            return mXingChenSDKClass;
        }
        try {
            // Throws ClassNotFoundException when the module is not packaged. That is the normal
            // absent case, not an error the caller sees.
            mXingChenSDKClass = Class.forName(XINGCHEN_CLASS);
            isInitSucceed = true;
        } catch (ClassNotFoundException e) {
            // The failure is logged and null is returned. The four methods that call this then see
            // null and return without calling into the module.
            Log.s(this + ":星辰SDK实例化异常 或 不包含星辰SDK模块:\n" + Log.getExceptionMessage(e));
            isInitSucceed = false;
        }
        return mXingChenSDKClass;
    }

    // 获取星辰SDKInstance
    private Object getXingChenInstance() {
        // Later calls get the same object, so state the module keeps between calls, such as
        // listeners set earlier, stays on one instance.
        if (mXingChenSDK != null) {
            return mXingChenSDK;
        }
        try {
            // Without a found class there is nothing to construct, so callers receive null.
            if (!isInitSucceed) {
                return null;
            }
            // Needs an accessible no-arg constructor. If construction fails, the field stays null,
            // the method returns null, and the next call tries again.
            mXingChenSDK = getXingChenClass().newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            Log.s(this + ":创建星辰SDK实例异常:\n" + Log.getExceptionMessage(e));
        }

        return mXingChenSDK;
    }

    public void setLogoutListener(LogoutListener logoutListener) {
        Log.d(this + ":调用setLogoutListener");
        try {
            if (!isInitSucceed) return;
            // getMethod matches public methods by name and exact parameter types, and the lookup
            // is repeated on every call because nothing is cached.
            Method setLogoutListener = mXingChenSDKClass.getMethod("setLogoutListener", LogoutListener.class);
            setLogoutListener.invoke(getXingChenInstance(), logoutListener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK setLogoutListener接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    //=========================================SDK中对应实现的接口==================================================//
    public void initXingChen(Context context, InitListener initListener) {
        Log.d(this + ":调用initXingChen");
        try {
            // Performs the class lookup, so calling this first turns the flag on for every
            // flag-only method. When the module is absent it returns without calling initListener.
            if (getXingChenClass() == null) return;
            // An SDK method declared with different parameter types, even subtypes, will not
            // match. NoSuchMethodException is then logged and nothing is called.
            Method initXingChen = mXingChenSDKClass.getMethod("init", Context.class, InitListener.class);
            initXingChen.invoke(getXingChenInstance(), context, initListener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK init接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void login(final Context context, final CallBackListener<LoginInfo> callBackListener) {
        Log.d(this + ":调用XingChenLogin");
        try {
            // Flag-only check. If no lookup has succeeded yet, it returns and callBackListener is
            // never called.
            if (!isInitSucceed) return;
            Method login = mXingChenSDKClass.getMethod("login", Context.class, CallBackListener.class);
            login.invoke(getXingChenInstance(), context, callBackListener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK Login接口异常:\n" + Log.getExceptionMessage(e));
        }
    }


    public void logout(Context context, LogoutListener logoutListener) {
        Log.d(this + ":调用XingChenLogout");
        try {
            // Same flag-only check as login, so logoutListener gets no callback while the module
            // is inactive.
            if (!isInitSucceed) return;
            Method logout = mXingChenSDKClass.getMethod("logout", Context.class, LogoutListener.class);
            logout.invoke(getXingChenInstance(), context, logoutListener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK Logout接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onLoginResponse(Context context, UserInfo user) {
        Log.d(this + ":调用XingChenOnLoginResponse");
        try {
            // The user passed in is forwarded unchanged. It is silently dropped when the flag is
            // false.
            if (!isInitSucceed) return;
            Method loginResponse = mXingChenSDKClass.getMethod("onLoginResponse", Context.class, UserInfo.class);
            loginResponse.invoke(getXingChenInstance(), context, user);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK OnLoginResponse接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void pay(Context context, UserInfo user, Order order, PayListener payListener) {
        Log.d(this + ":调用XingChenPay");
        try {
            // Does its own class lookup instead of relying on the flag, so pay can reach the
            // module even if initXingChen was never called.
            if (getXingChenClass() == null) return;
            Method pay = mXingChenSDKClass.getMethod("pay", Context.class, UserInfo.class, Order.class, PayListener.class);
            pay.invoke(getXingChenInstance(), context, user, order, payListener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK Pay接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onResume(Context context) {
        Log.d(this + ":调用XingChenOnResume");
        try {
            // Also does its own lookup, so a resume arriving before initXingChen can still
            // activate the bridge and set the flag for later calls.
            if (getXingChenClass() == null) return;
            Method resume = mXingChenSDKClass.getMethod("onResume", Context.class);
            resume.invoke(getXingChenInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onResume接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(this + ":调用XingChenOnActivityResult");
        try {
            if (!isInitSucceed) return;
            // int.class matches primitive int parameters. invoke boxes requestCode and resultCode
            // into Integer and the reflection layer unboxes them back to int.
            Method activityResult = mXingChenSDKClass.getMethod("onActivityResult", Activity.class, int.class, int.class, Intent.class);
            activityResult.invoke(getXingChenInstance(), activity, requestCode, resultCode, data);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onActivityResult接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void exit(Context context, ExitListener exitListener) {
        Log.d(this + ":调用XingChenExit");
        try {
            // While the module is inactive this returns without calling exitListener, so a caller
            // waiting on that listener gets no callback from here.
            if (!isInitSucceed) return;
            Method exit = mXingChenSDKClass.getMethod("exit", Context.class, ExitListener.class);
            exit.invoke(getXingChenInstance(), context, exitListener);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK exit接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void uploadRoleInfo(Context context, int type, Role role) {
        Log.d(this + ":调用uploadRoleInfo");
        try {
            if (getXingChenClass() == null) return;
            // Looks up the class itself, like pay. The int type is boxed for invoke; for example,
            // type 2 is passed as Integer 2 and arrives as int 2.
            Method uploadRoleInfo = mXingChenSDKClass.getMethod("uploadRoleInfo", Context.class, int.class, Role.class);
            uploadRoleInfo.invoke(getXingChenInstance(), context, type, role);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK uploadRoleInfo接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onCreate(Context context) {
        Log.d(this + ":调用onCreate");
        try {
            // Flag-only. An onCreate that runs before any of the four lookup methods is skipped
            // and not replayed later.
            if (!isInitSucceed) return;
            Method onCreate = mXingChenSDKClass.getMethod("onCreate", Context.class);
            onCreate.invoke(getXingChenInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onCreate接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onPause(Context context) {
        Log.d(this + ":调用onPause");
        try {
            if (!isInitSucceed) return;
            // Forwards the pause with the same flag guard as the other lifecycle calls.
            Method onPause = mXingChenSDKClass.getMethod("onPause", Context.class);
            onPause.invoke(getXingChenInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onPause接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onStop(Context context) {
        Log.d(this + ":调用onStop");
        try {
            if (!isInitSucceed) return;
            // Skipped with no log entry of its own beyond the debug line when the flag is false.
            Method onStop = mXingChenSDKClass.getMethod("onStop", Context.class);
            onStop.invoke(getXingChenInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onStop接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onRestart(Context context) {
        Log.d(this + ":调用onRestart");
        try {
            if (!isInitSucceed) return;
            // Looks up a method taking only Context, so an SDK onRestart with any other signature
            // causes a logged NoSuchMethodException.
            Method onRestart = mXingChenSDKClass.getMethod("onRestart", Context.class);
            onRestart.invoke(getXingChenInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onRestart接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onDestroy(Context context) {
        Log.d(this + ":调用onDestroy");
        try {
            if (!isInitSucceed) return;
            Method onDestroy = mXingChenSDKClass.getMethod("onDestroy", Context.class);
            // The cached SDK object and class remain after this call, so later calls on this
            // bridge still reach the same object.
            onDestroy.invoke(getXingChenInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onDestroy接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onStart(Context context) {
        Log.d(this + ":调用onStart");
        try {
            if (!isInitSucceed) return;
            Method onStart = mXingChenSDKClass.getMethod("onStart", Context.class);
            // Uses the same cached target object as onCreate and onStop, so lifecycle calls reach
            // one SDK instance.
            onStart.invoke(getXingChenInstance(), context);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onStart接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onNewIntent(Context context, Intent intent) {
        Log.d(this + ":调用onNewIntent");
        try {
            if (!isInitSucceed) return;
            // intent is passed through as is, and may be null if the caller passes null.
            Method onNewIntent = mXingChenSDKClass.getMethod("onNewIntent", Context.class, Intent.class);
            onNewIntent.invoke(getXingChenInstance(), context, intent);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onNewIntent接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        Log.d(this + ":调用onRequestPermissionsResult");
        try {
            if (!isInitSucceed) return;
            // String[].class and int[].class name the array parameter types exactly. Because
            // invoke receives five arguments, each array travels as one argument rather than being
            // spread out.
            Method onRequestPermissionsResult = mXingChenSDKClass.getMethod("onRequestPermissionsResult", Context.class, int.class, String[].class, int[].class);
            onRequestPermissionsResult.invoke(getXingChenInstance(), context, requestCode, permissions, grantResults);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onRequestPermissionsResult接口异常:\n" + Log.getExceptionMessage(e));
        }
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
        Log.d(this + ":调用onConfigurationChanged");
        try {
            if (!isInitSucceed) return;
            // Last lifecycle forwarder. Like the others, it hands newConfig to the cached SDK
            // object only when the flag is true.
            Method onConfigurationChanged = mXingChenSDKClass.getMethod("onConfigurationChanged", Context.class, Configuration.class);
            onConfigurationChanged.invoke(getXingChenInstance(), context, newConfig);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            Log.s(this + ":调用星辰SDK onConfigurationChanged接口异常:\n" + Log.getExceptionMessage(e));
        }
    }
}
