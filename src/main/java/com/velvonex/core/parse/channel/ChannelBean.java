/*
 * Holds the class name read from the channel config and turns it into an instance by reflection.
 * The static factory method is shared with ProjectBean.
 */
package com.velvonex.core.parse.channel;

import com.velvonex.base.utils.Log;

import java.lang.reflect.Method;

/**
 * assets/xc_jh_sdk/channel_config.json 的内容；class_name 是渠道实现类
 */
public class ChannelBean {

    private String class_name;

    /**
     * Returns null whenever the static factory does, including when class_name was never filled
     * in.
     */
    public Channel invokeGetInstance() {
        return invokeGetInstance(class_name, Channel.class);
    }

    /**
     * 优先调用静态 getInstance()，没有时用无参构造；找不到类、类型不符或创建失败返回 null
     */
    public static <T> T invokeGetInstance(String className, Class<T> type) {
        try {
            Class<?> clazz = Class.forName(className);
            try {
                // getDeclaredMethod finds only a method declared on the class itself, not an
                // inherited one. setAccessible lets a private getInstance be called, and
                // invoke(null) requires that method to be static.
                Method method = clazz.getDeclaredMethod("getInstance");
                method.setAccessible(true);
                return type.cast(method.invoke(null));
            } catch (NoSuchMethodException e) {
                // Without a getInstance method, the class needs a no-arg constructor that
                // newInstance can reach.
                return type.cast(clazz.newInstance());
            }
        } catch (Exception e) {
            // Every failure ends here and returns null. That includes a null or unknown class
            // name, an instance of the wrong type, or a getInstance that is not static.
            Log.e("invokeGetInstance " + className + " fail: " + e);
        }
        return null;
    }
}
