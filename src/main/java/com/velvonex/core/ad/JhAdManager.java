/*
 * Picks one ad platform adapter at runtime and forwards ad calls to it. When getInstance first
 * runs, the constructor walks ThirdAdType in declaration order, loads each named class by
 * reflection, and keeps the first one that yields a BaseAd. Later initAd and showRewardVideoAd
 * calls go to that adapter, and do nothing if none was found.
 */
package com.velvonex.core.ad;

import android.app.Activity;
import android.text.TextUtils;

import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;

import java.lang.reflect.Method;

public class JhAdManager {

    private static JhAdManager instance;

    private BaseAd mBaseAd;
    private ThirdAdType mThirdAdType; // 是哪个广告平台

    private JhAdManager() {

        init();
    }


    public static JhAdManager getInstance() {
        if (instance == null) {
            instance = new JhAdManager();
        }
        return instance;
    }

    /**
     * The first match wins: if both the Oppo and Vivo adapter classes are on the classpath, Oppo
     * is used because it is declared earlier.
     */
    private void init() {
        for (ThirdAdType adType : ThirdAdType.values()) {

            String className = adType.getClassName();

            BaseAd baseAd = invokeGetInstance(className);
            if (baseAd != null) {
                mBaseAd = baseAd;
                mThirdAdType = adType;

                Log.d("JhAdManager invokeGetInstance success:" + mThirdAdType.getName());
                return;
            }

        }
    }

    private BaseAd invokeGetInstance(String className) {

        Class<?> clazz = null;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            Log.d("JhAdManager ClassNotFoundException: " + e);
        }

        BaseAd baseAd = null;

        // Prefers a static getInstance on the adapter and falls back to its no-arg constructor. If
        // Class.forName failed, clazz is null, the exception ends in the last catch, and null is
        // returned.
        try {

            Method method = clazz.getDeclaredMethod("getInstance");
            method.setAccessible(true);
            baseAd = (BaseAd) method.invoke(null);
        } catch (NoSuchMethodException e) {

            // 上面获取不到就执行下面
            try {
                baseAd = (BaseAd) clazz.newInstance();
            } catch (Exception ignored) {
            }
        } catch (Exception ignored) {
        }

        if (baseAd == null) {
            Log.e(className + " is empty.");
        }

        return baseAd;
    }

    public void initAd(Activity activity, JhAdInitListener adInitListener) {
        if (mBaseAd != null) {
            mBaseAd.initAd(activity, adInitListener);
        }
    }

    // 传入的视频广告位id为空、"1"或"0"时，使用渠道配置里的视频广告位id
    public void showRewardVideoAd(Activity activity, String adVideoPosId, JhRewardVideoAdListener rewardVideoAdListener) {

        if (mBaseAd != null) {
            String tempAdVideoPosId = ChannelConfigUtil.getParamsConfig().optString("ad_video_pos_id");
            // For example, "abc" is used as given, while null, "", "0" or "1" keep the channel
            // config value.
            if (!TextUtils.isEmpty(adVideoPosId) && !"1".equals(adVideoPosId) && !"0".equals(adVideoPosId)) {
                tempAdVideoPosId = adVideoPosId;
            }
            mBaseAd.showRewardVideoAd(activity, tempAdVideoPosId, rewardVideoAdListener);
        }
    }


}
