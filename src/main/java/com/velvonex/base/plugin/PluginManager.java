package com.velvonex.base.plugin;

import android.content.Context;

import com.velvonex.base.bean.Order;
import com.velvonex.base.utils.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 加载随包附带的插件（如广告归因插件），并把支付结果转发给插件
 */
public class PluginManager {
    private static final String[] PLUGIN_CLASSES = {
            "com.velvonex.plugin.hume.HumePlugin",
            "com.velvonex.plugin.ksad.KsAdPlugin"
    };
    private static volatile PluginManager mInstance;
    private final List<Class<?>> mPlugins = new ArrayList<>();

    private PluginManager() {
    }

    public static PluginManager getInstance() {
        if (mInstance == null) {
            synchronized (PluginManager.class) {
                if (mInstance == null) {
                    mInstance = new PluginManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 查找包内存在的插件，不存在的跳过
     */
    public static void init() {
        PluginManager manager = getInstance();
        manager.mPlugins.clear();
        for (String className : PLUGIN_CLASSES) {
            try {
                manager.mPlugins.add(Class.forName(className));
                Log.d("PluginManager load plugin " + className);
            } catch (ClassNotFoundException e) {
                Log.d("PluginManager plugin not found: " + className);
            }
        }
    }

    public void onPaySuccess(Context context, Order order) {
        Log.d("PluginManager onPaySuccess " + order.getVelvonexOrderId());
        dispatch("onPaySuccess", context, order);
    }

    public void onPayFail(Context context, Order order) {
        Log.d("PluginManager onPayFail " + order.getVelvonexOrderId());
        dispatch("onPayFail", context, order);
    }

    /**
     * 调用插件的同名静态方法（Context, Order），插件没有该方法时跳过
     */
    private void dispatch(String methodName, Context context, Order order) {
        for (Class<?> plugin : mPlugins) {
            try {
                Method method = plugin.getMethod(methodName, Context.class, Order.class);
                method.invoke(null, context, order);
            } catch (NoSuchMethodException e) {
                Log.d("PluginManager " + plugin.getName() + " has no " + methodName);
            } catch (Exception e) {
                Log.s("PluginManager " + methodName + " error:\n" + Log.getExceptionMessage(e));
            }
        }
    }
}
