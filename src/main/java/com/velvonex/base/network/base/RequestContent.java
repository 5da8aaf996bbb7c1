/*
 * Holds one request's url, params and two header values, and derives the Base64 client JSON and
 * the MD5 signature sent with them. getClientParams must run before getAuthorizationParams: it
 * stores the encoded JSON in encodeClientJson, which the signature reads. Called the other way
 * round, the signature hashes the text "null" in its place. Instances come only from
 * RequestContentBuilder.
 */
package com.velvonex.base.network.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvonex.base.utils.Base64;
import com.velvonex.base.utils.DeviceInfo;
import com.velvonex.base.utils.ExtraParamsUtil;
import com.velvonex.base.utils.MD5Util;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.PackageInfo;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.ShellAdbUtil;
import com.velvonex.base.utils.TimeUtil;

import java.util.Map;

public class RequestContent {
    /**
     * Result of the last getClientParams call. Each call rebuilds it, and its timestamp fields
     * make it differ from call to call.
     */
    private String encodeClientJson;
    private final String mRequestUrl;
    private final Object mParams;
    private final String mCodeHeader;
    private final String mValidationHeader;

    private RequestContent(RequestContentBuilder builder) {
        mRequestUrl = builder.mRequestUrl;
        mParams = builder.mParams;
        mCodeHeader = builder.mCodeHeader;
        mValidationHeader = builder.mValidationHeader;
    }

    public String getRequestUrl() {
        return mRequestUrl;
    }

    public Object getParams() {
        return mParams;
    }

    public String getClientParams() {
        JsonObject clientJson = new JsonObject();
        String appid = MetaInfo.getAppId();
        // A non-empty appid must be numeric, since Integer.valueOf throws otherwise; an empty one
        // leaves the field out.
        if (!appid.isEmpty()) {
            clientJson.addProperty("appid", Integer.valueOf(appid));
        }
        clientJson.addProperty("os", "2");
        clientJson.addProperty("sdkversion", PackageInfo.getSDKVersion());
        clientJson.addProperty("adid", PackageInfo.getAdId());
        clientJson.addProperty("middlewareversion", PackageInfo.getMiddlewareVersion());
        // For the init url, only the base fields plus a clientid holding the current unix time are
        // sent; every other url gets the full device and package description.
        if (!isInitInterface()) {
            clientJson.addProperty("clientid", DeviceInfo.getClientId());
            clientJson.addProperty("timestamp", TimeUtil.unixTime());
            clientJson.addProperty("packagename", PackageInfo.getApkPackageName());
            clientJson.addProperty("brand", DeviceInfo.getBrand());
            clientJson.addProperty("devicename", DeviceInfo.getDeviceName());
            clientJson.addProperty("systemversion", DeviceInfo.getSystemVersion());
            clientJson.addProperty("appversion", PackageInfo.getGameVersionCode());
            // Width and height are joined with a pipe, so 1080 and 2400 give "1080|2400".
            clientJson.addProperty("screensize",
                    DeviceInfo.getScreenWidth() + "|" + DeviceInfo.getScreenHeight());
            clientJson.addProperty("op", DeviceInfo.getNetworkOperatorName());
            clientJson.addProperty("net", DeviceInfo.getNetType());
            clientJson.addProperty("wn", "");
            clientJson.addProperty("ua", DeviceInfo.getUserAgent());
            clientJson.addProperty("emulator", DeviceInfo.checkIsEmulator());
            clientJson.addProperty("root", ShellAdbUtil.isRoot() ? 1 : 0);
            clientJson.addProperty("idfv", "");
            clientJson.addProperty("androidid", DeviceInfo.getAndroidId());
            clientJson.addProperty("imei", DeviceInfo.getIMEI());
            clientJson.addProperty("oaid", SharedPreferencesHelper.getString("android_oaid"));
            clientJson.addProperty("vaid", SharedPreferencesHelper.getString("android_vaid"));
            clientJson.addProperty("aaid", SharedPreferencesHelper.getString("android_aaid"));
            clientJson.addProperty("udid", DeviceInfo.getUd());
            clientJson.addProperty("cpu_model", DeviceInfo.getCpuModel());
            clientJson.addProperty("cpu_amount", "" + Runtime.getRuntime().availableProcessors());
            clientJson.addProperty("rom_size", DeviceInfo.getRomSize());
            clientJson.addProperty("ram_size", DeviceInfo.getRamSize());
            // extra is Base64 of the extra-params string's bytes, which is then nested inside JSON
            // that is itself Base64-encoded below.
            clientJson.addProperty("extra",
                    Base64.encode(ExtraParamsUtil.getExtraParams().getBytes()));
        } else {
            clientJson.addProperty("clientid", TimeUtil.unixTime());
        }
        // getBytes() uses the platform default charset.
        encodeClientJson = Base64.encode(clientJson.toString().getBytes());
        return encodeClientJson;
    }

    private boolean isInitInterface() {
        // The test matches anywhere in the url, so any url containing "app/init" counts as the
        // init call.
        return !TextUtils.isEmpty(mRequestUrl) && mRequestUrl.contains("app/init");
    }

    public String getAuthorizationParams() {
        // The signature is MD5 of the params JSON, the encoded client JSON and the app key, joined
        // with no separator. The receiving side must serialize the params to the same JSON text
        // for the hashes to agree.
        String param = new Gson().toJson(mParams);
        String clientParams = encodeClientJson;
        String appKey = MetaInfo.getAppKey();
        return MD5Util.md5(param + clientParams + appKey);
    }

    public String getLastTimeResponseCode() {
        return mCodeHeader;
    }

    public String getValidationCode() {
        return mValidationHeader;
    }

    public static class RequestContentBuilder {
        private String mCodeHeader;
        private String mValidationHeader;
        private Object mParams;
        private String mRequestUrl;

        public RequestContentBuilder addCodeHeader(String codeHeader) {
            mCodeHeader = codeHeader;
            return this;
        }

        public RequestContentBuilder addValidationHeader(String validationHeader) {
            mValidationHeader = validationHeader;
            return this;
        }

        public RequestContentBuilder addParams(Object params) {
            mParams = params;
            return this;
        }

        /**
         * Package-private, so only classes in this package, such as HttpRequestBuilder, can set
         * the url.
         */
        RequestContentBuilder requestUrl(String requestUrl) {
            mRequestUrl = requestUrl;

            return this;
        }

        public RequestContent build() {
            return new RequestContent(this);
        }
    }


    /**
     * Serializes the map with Gson; a null map gives the text "null".
     */
    public static String getMapToJsonString(Map<String, Object> map) {
        return new Gson().toJson(map);
    }

}
