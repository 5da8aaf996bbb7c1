/*
 * Reads JSON config files from the app's assets under "xc_jh_sdk/" and caches what it reads in
 * static fields. Each getter loads its file on first use through getConfigJson, which logs any
 * read or parse failure and returns an empty object instead of throwing. The version getters
 * reload while their cached value is empty, so a missing file or "version" key, for which
 * optString returns "", causes a fresh read on every call. getParamsConfig, by contrast, keeps
 * even an empty object and never retries.
 */
package com.velvonex.base.utils;

import android.text.TextUtils;

import com.velvonex.base.channel.ChannelConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * 联运版的渠道信息相关配置文件的解析
 */
public class ChannelConfigUtil {

    private static final String CONFIG_FILE_DIR = "xc_jh_sdk" + File.separator;

    private static String mMiddlewareVersion;

    private static String mChannelVersion;

    private static JSONObject mParamsConfig;

    private static JSONObject getConfigJson(String fileName) {
        JSONObject jsonObject;
        // Needs the AppManager context; a missing context or asset surfaces as an exception caught
        // below, not as a crash.
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(AppManager.getInstance().getContext().getAssets().open(fileName)))) {
            String line;
            StringBuilder builder = new StringBuilder();
            // Line breaks are dropped when joining, which leaves JSON meaning unchanged since raw
            // newlines can only be whitespace between tokens.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            jsonObject = new JSONObject(builder.toString());

        } catch (Exception e) {
            jsonObject = new JSONObject();
            Log.e("getConfigJson, JSONException. error=" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 联运版中间件的版本号的获取
     */
    public static String getMiddlewareVersion() {

        if (TextUtils.isEmpty(mMiddlewareVersion)) {
            JSONObject config = getConfigJson(CONFIG_FILE_DIR + "mkt_middleware_info.json");
            // optString returns "" when the key is absent, which keeps the isEmpty check above
            // true.
            mMiddlewareVersion = config.optString("version");
        }
        return mMiddlewareVersion;
    }

    /**
     * 获取默认渠道的版本号
     */
    public static String getChannelVersion() {

        if (TextUtils.isEmpty(mChannelVersion)) {
            JSONObject config = getConfigJson(CONFIG_FILE_DIR + "channel_config.json");
            mChannelVersion = config.optString("version");
        }
        return mChannelVersion;
    }

    /**
     * 获取参数配置文件内的参数
     */
    public static JSONObject getParamsConfig() {

        if (mParamsConfig == null) {
            // Cached even when empty after a failed read.
            mParamsConfig = getConfigJson(CONFIG_FILE_DIR + "params_config.json");
        }

        return mParamsConfig;
    }


    public static boolean isXingchenChannel() {
        return ChannelConfig.XC_CHANNEL_ID.equals(MetaInfo.getChannelId());
    }

}
