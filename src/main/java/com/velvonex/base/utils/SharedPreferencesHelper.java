/*
 * Stores strings, flags, numbers and Gson-serialized objects in one private preferences file,
 * reached through AppManager's Context on every call. Each write changes one key with apply, which
 * returns before the disk write finishes. Getters return fixed defaults ("", false, 0) for missing
 * keys, so a stored default cannot be told apart from an absent key.
 */
package com.velvonex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * SDK 本地存储，使用 AppManager 的 Context
 */
public class SharedPreferencesHelper {
    private static final String SP_NAME = "velvonex_sdk_sp";

    /**
     * getSharedPreferences returns the same cached instance for a given name within a process, so
     * calling it on every access does not reopen the file.
     */
    private static SharedPreferences getSp() {
        return AppManager.getInstance().getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void save(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static void save(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }

    public static void save(String key, int value) {
        getSp().edit().putInt(key, value).apply();
    }

    public static void save(String key, long value) {
        getSp().edit().putLong(key, value).apply();
    }

    /**
     * 以类名为 key 保存对象的 JSON
     */
    public static void saveObject(Object value) {
        // The key is the runtime class's full name. An object saved from a subclass is therefore
        // not found by getObject with the parent class.
        save(value.getClass().getName(), new Gson().toJson(value));
    }

    /**
     * 读取 saveObject 保存的对象，不存在时返回 null
     */
    public static <T> T getObject(Class<T> clazz) {
        String json = getSp().getString(clazz.getName(), null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Gson builds a new instance from the stored JSON; text that cannot be mapped to clazz
        // makes fromJson throw.
        return new Gson().fromJson(json, clazz);
    }

    public static String getString(String key) {
        return getSp().getString(key, "");
    }

    public static boolean getBoolean(String key) {
        return getSp().getBoolean(key, false);
    }

    /**
     * Reading a key that was saved with a different type, for example getInt on a string, throws
     * ClassCastException.
     */
    public static int getInt(String key) {
        return getSp().getInt(key, 0);
    }

    public static long getLong(String key) {
        return getSp().getLong(key, 0L);
    }

    public static void removeValue(String key) {
        getSp().edit().remove(key).apply();
    }
}
