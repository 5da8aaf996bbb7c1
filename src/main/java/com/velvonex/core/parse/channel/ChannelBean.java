package com.velvonex.core.parse.channel;

import com.velvonex.base.utils.Log;

import java.lang.reflect.Method;

/**
 * assets/xc_jh_sdk/channel_config.json 的内容；class_name 是渠道实现类
 */
public class ChannelBean {

    private String class_name;

    /**
     * 优先调用静态 getInstance()，没有时用无参构造；找不到类或创建失败返回 null
     */
    public Channel invokeGetInstance() {
        Channel channel = null;
        try {
            Class<?> clazz = Class.forName(class_name);
            try {
                Method method = clazz.getDeclaredMethod("getInstance");
                method.setAccessible(true);
                channel = (Channel) method.invoke(null);
            } catch (NoSuchMethodException e) {
                channel = (Channel) clazz.newInstance();
            }
        } catch (Exception e) {
            Log.e("ChannelBean invokeGetInstance " + class_name + " fail: " + e);
        }
        return channel;
    }
}
