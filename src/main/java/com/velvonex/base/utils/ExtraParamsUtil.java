/*
 * Fetches a channel-specific extra parameter string and caches it in a static field. The channel
 * id from MetaInfo picks a method name. The class name is read from xc_jh_sdk/channel_config.json
 * in assets, and that class's public no-arg method is invoked by reflection with no receiver.
 */
package com.velvonex.base.utils;

import android.text.TextUtils;

import com.velvonex.base.channel.ChannelConfig;

import java.io.File;
import java.lang.reflect.Method;

import org.json.JSONObject;

/**
 * @Description 获取额外的渠道参数
 */
public class ExtraParamsUtil {

  private ExtraParamsUtil() {
  }

  private static String extraParams = "";

  public static String getExtraParams() {

    // Only a non-empty result counts as cached, so a channel with no match or a failed lookup is
    // tried again on every call.
    if (!TextUtils.isEmpty(extraParams)) {
      return extraParams;
    }

    if (currentChannel(ChannelConfig.HUAWEI_CHANNEL_ID)) {
      extraParams = invokeMethod("getHuaweiTrackInfo");
    } else if (currentChannel(ChannelConfig.BYTEDANCE_CHANNEL_ID)) {
      extraParams = invokeMethod("getOpenExtraInfo");
    } else if (currentChannel(ChannelConfig.BYTEDANCE_YUNGAME_CHANNEL_ID)) {
      extraParams = invokeMethod("getUserInfo");
    }

    if (TextUtils.isEmpty(extraParams)) {
      // A method that returns null is stored as an empty string, so callers never get null.
      extraParams = "";
    }

    return extraParams;
  }

  private static boolean currentChannel(String channelId) {
    return channelId.equals(MetaInfo.getChannelId());
  }

  private static String invokeMethod(String methodName) {
    try {
      Class<?> clazz = getChannelClass();
      Method method = clazz.getMethod(methodName);
      // Passing null as the receiver requires a static method; if getChannelClass returned null,
      // getMethod throws and the catch yields an empty string.
      return (String) method.invoke(null);
    } catch (Exception e) {
      Log.e("invokeMethod error, msg is " + e.getMessage());
    }
    return "";
  }

  private static Class<?> getChannelClass() {
    try {
      String jsonFileName = "xc_jh_sdk" + File.separator + "channel_config.json";
      String fileContent = FileUtils.readAssetsFile(jsonFileName).toString();
      JSONObject jsonObject = new JSONObject(fileContent);
      String className = jsonObject.getString("class_name");
      return Class.forName(className);
    } catch (Exception e) {
      Log.e("getClass error, msg is " + e.getMessage());
    }
    return null;
  }

}
