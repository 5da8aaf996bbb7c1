/*
 * Sets up the process at startup. It passes the application context to AppManager and reads the
 * log level. It then gives WebView a data directory suffix for each process on Android P and
 * later, and pre-initializes the share module by reflection when that module is packaged.
 * initTbsSettings is called on its own and only passes two boolean flags to QbSdk.
 */
package com.velvonex.base.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.tencent.smtt.sdk.QbSdk;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class EnvironmentUtil {

    /**
     * 初始化环境
     *
     * @param context 上下文
     */
    public static void initEnvironment(Context context) {
        //初始化context上下文
        AppManager.getInstance().setContext(context.getApplicationContext());
        //读取日志级别
        Log.getLogLevel();
        //设置WebViewDataDirectorySuffix
        setWebView();
        //预加载分享，只调用SDK打包时附带的分享channel的预加载
        preInitShare(context);

    }

    /**
     * 腾讯X5内核加速属性配置
     */
    public static void initTbsSettings() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    /**
     * 设置WebView
     */
    private static void setWebView() {
        // Application.getProcessName exists only from API 28, so older devices keep the default
        // WebView data directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            try {
                // The suffix must be set before the process creates any WebView; if one already
                // exists the call throws, and the catch below only logs it.
                WebView.setDataDirectorySuffix(processName);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("WebView 已初始化");
            }
        }
    }

    /**
     * 只针对SDK自带的Channel进行预加载
     *
     * @param context
     */
    private static void preInitShare(Context context) {
        try {
            // The class is looked up by name so the share module stays optional: if it is not in
            // the build, ClassNotFoundException is caught and logged and startup goes on.
            Class<?> clz = Class.forName("com.velvonex.core.social.ShareAction");
            Constructor c = clz.getDeclaredConstructor();
            c.setAccessible(true);
            // An object built through the declared no-arg constructor is the receiver for
            // getInstance, and preInit with the caller's context is then invoked on that call's
            // result.
            Object shareObject = c.newInstance();
            Method getInstance = clz.getMethod("getInstance");
            Object instance = getInstance.invoke(shareObject);
            Method preInit = clz.getMethod("preInit", Context.class);
            preInit.invoke(instance, context);

        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
            Log.s(EnvironmentUtil.class + ":调用ShareAction preInit异常:\n" + Log.getExceptionMessage(e));
        }
    }

}
