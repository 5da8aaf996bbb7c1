/*
 * Finds the ad attribution id the app was packaged with and keeps it across launches. Unless the
 * subcontract flag in MetaInfo returns "0" at once, it asks Hume, then Kuaishou, then VasDolly,
 * and the first non-empty answer wins. A found id overwrites cloneId.log in the app files
 * directory; when all sources are empty, the stored id is read back. Every lookup uses the context
 * held by AppManager, so that context must be set first.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GetCloneIdUtil {

  private GetCloneIdUtil() {
  }

  public static String getCloneId() {
    boolean isSubcontract = MetaInfo.readBooleanValue("VELVONEX_IS_CHANNEL_SUBCONTRACTED");
    if (isSubcontract) {
      Log.d("getCloneId velvonex_is_channel_subcontracted is true");
      // The subcontract flag takes precedence over every source and over the stored file, which is
      // neither read nor written on this path.
      return "0";
    }
    String adId = getHumeAdId();
    Log.d("hume adId is " + adId);
    if (TextUtils.isEmpty(adId)) {
      adId = getKuaishouAdId();
      Log.d("kuaishou adId is " + adId);
    }
    if (TextUtils.isEmpty(adId)) {
      adId = getVasdollyAdId();
      Log.d("vasdolly adId is " + adId);
    }
    File file = new File(AppManager.getInstance().getContext().getFilesDir().getAbsoluteFile(), "cloneId.log");
    if (!TextUtils.isEmpty(adId)) {
      writeAdIdToFile(file, adId);
    } else {
      // Falling back to the file keeps the id from an earlier launch when the sources give nothing
      // now. With no file the result is "", and with an empty file it is null.
      adId = readAdIdFromFile(file);
    }
    Log.d("finally, adId is " + adId);
    return adId;
  }

  private static String getHumeAdId() {
    // With channel id "2878" the third-party SDK is called directly with the context; otherwise a
    // plugin class with a static no-arg method is used. Either way, a missing class or method is
    // only logged and an empty string is returned.
    if (MetaInfo.getChannelId().equals("2878")) {
      try {
        Class<?> clazz = Class.forName("com.bytedance.hume.readapk.HumeSDK");
        Method method = clazz.getMethod("getChannel", Context.class);
        return (String) method.invoke(null, AppManager.getInstance().getContext());
      } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
        Log.s("getHumeAdId exception, error msg is " + e.getMessage());
      }
    } else {
      try {
        Class<?> clazz = Class.forName("com.velvonex.plugin.hume.HumePlugin");
        Method method = clazz.getMethod("getHumeAdId");
        return (String) method.invoke(null);
      } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
        Log.s("getHumeAdId exception, error msg is " + e.getMessage());
      }
    }
    return "";
  }

  private static String getKuaishouAdId() {
    // Uses the same branching as getHumeAdId, here against the Kuaishou SDK or plugin.
    if (MetaInfo.getChannelId().equals("2878")) {
      try {
        Class<?> clazz = Class.forName("com.kwai.monitor.payload.TurboHelper");
        Method method = clazz.getMethod("getChannel", Context.class);
        return (String) method.invoke(null, AppManager.getInstance().getContext());
      } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
        Log.s("getKuaishouAdId exception, error msg is " + e.getMessage());
      }
    } else {
      try {
        Class<?> clazz = Class.forName("com.velvonex.plugin.ksad.KsAdPlugin");
        Method method = clazz.getMethod("getAd");
        return (String) method.invoke(null);
      } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
        Log.s("getKuaishouAdId exception, error msg is " + e.getMessage());
      }
    }
    return "";
  }

  private static String getVasdollyAdId() {
    try {
      // Catching Throwable also covers errors such as NoClassDefFoundError, so a failure in this
      // source never reaches getCloneId.
      return ChannelReaderUtil.getChannel(AppManager.getInstance().getContext());
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    return "";
  }

  private static void writeAdIdToFile(File file, String adId) {
    Log.d("write adId to " + file.getAbsolutePath());
    FileOutputStream fos = null;
    try {
      // The stream is opened without append, so each found id replaces the stored one; the bytes
      // use the platform default charset.
      fos = new FileOutputStream(file);
      fos.write(adId.getBytes());
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (fos != null) {
          fos.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  private static String readAdIdFromFile(File file) {
    Log.d("read adId from " + file.getAbsolutePath());
    BufferedReader reader = null;
    try {
      reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
      // Only the first line is read, which matches the single id written above; an empty file
      // makes readLine return null.
      return reader.readLine();
    } catch (IOException e) {
      Log.s("【以下异常为SDK内部已捕获异常，不影响游戏功能，研发忽略】");
      e.printStackTrace();
    } finally {
      try {
        if (reader != null) {
          reader.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return "";
  }

}
