/*
 * Reads the H5 resource manifest xc_jh_sdk/h5_res_version.json from assets and exposes its CDN
 * base URL and its map from resource path to version. The file text is loaded once into a static
 * field, but each call parses it into a new JSONObject. Bundled resources are opened from
 * xc_jh_sdk/h5_res/, and a helper takes the file extension from a URL that has a query string.
 */
package com.velvonex.base.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameResourceUtil {

    private static final String JH_ASSETS_PATH = "xc_jh_sdk/";
    //渠道H5资源路径
    private static final String H5_RES_PATH = "xc_jh_sdk/h5_res/";
    private static final String H5_RES_VERSION_FILE_NAME = "h5_res_version.json";
    private static StringBuilder h5ResVersionContent;

    private GameResourceUtil() {
    }

    public static JSONObject getResJSONObject() {
        try {
            // A null or empty read leaves the field empty, so the asset is read again on the next
            // call; a null read or a parse failure ends in an empty JSONObject, not an exception.
            if (TextUtils.isEmpty(h5ResVersionContent)) {
                h5ResVersionContent = FileUtils.readAssetsFile(JH_ASSETS_PATH + H5_RES_VERSION_FILE_NAME);
            }
            return new JSONObject(h5ResVersionContent.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * 获取CDN地址
     *
     * @return
     */
    public static String getBaseCDNUrl() {
        return getResJSONObject().optString("jh_sdk_base_cdn_url");
    }

    /**
     * 获取所有H5资源文件及其版本号
     *
     * @return {资源路径: 版本号, ......}
     */
    public static JSONObject getGameResObject() {
        // Returns null when the manifest has no jh_sdk_res object, a case the map conversion below
        // handles by returning an empty map.
        return getResJSONObject().optJSONObject("jh_sdk_res");
    }

    /**
     * 获取内置游戏H5资源文件转换成Map
     *
     * @return {资源路径: 版本号, ......}
     */
    public static Map<String, String> gameResObjectToHashMap() {
        JSONObject gameResObject = getGameResObject();
        HashMap<String, String> gameResHashMap = new HashMap<>();
        if (gameResObject == null) {
            return gameResHashMap;
        }
        Iterator<String> iterator = gameResObject.keys();
        while (iterator.hasNext()) {
            // 获取key     url
            String key = iterator.next();
            String version = null;
            try {
                // Values of any JSON type become strings, so a version stored as the number 3 is
                // kept as "3".
                version = String.valueOf(gameResObject.get(key));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            gameResHashMap.put(key, version);
        }
        return gameResHashMap;
    }

    /**
     * 获取比较版本
     *
     * @param gameResHashMap
     * @param url            用于遍历匹配GameRes中对应的版本
     * @return version
     */
    public static String getGameResVersion(Map<String, String> gameResHashMap, String url) {
        return gameResHashMap.get(url);
    }


    /**
     * 读取本地assets内置资源
     */
    public static InputStream getLocalGameRes(String resLocalUrl) {
        String localFileUrl = H5_RES_PATH + resLocalUrl;
        try {
            return AppManager.getInstance().getContext().getAssets().open(localFileUrl);
        } catch (IOException e) {
            e.printStackTrace();
            // The IOException is rethrown unchecked, so a missing asset stops the caller; on
            // success the caller owns the stream and must close it.
            throw new RuntimeException("LocalGameRes is invalid");
        }
    }

    /**
     * 获取URL对应资源的类型（文件扩展名）
     *
     * @param url
     * @return
     */
    public static String getResTypeWithURL(String url) {
        if (null != url && url.contains("?")) {
            String[] sp = url.split("\\?");
            if (sp.length == 2) {
                // For "js/main.js?v=2" the split gives "js/main.js" and "v=2", and the text after
                // the last dot is "js". A URL with no '?' or with two returns ""; a path with no
                // dot is returned whole because lastIndexOf gives -1.
                return sp[0].substring(sp[0].lastIndexOf(".") + 1);
            }
        }
        return "";
    }


}
