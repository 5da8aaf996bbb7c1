/*
 * Bridges the ad manager and the Lua side. initAdSdk starts the ad platform and only logs success.
 * playRewardVideo shows a rewarded video and turns its outcome into a JSON message sent through
 * VelvonexSDKPlatform.callLuaFunc. The encodeId the caller passes in travels unchanged inside that
 * message, so Lua can match each result to its request.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.util.Log;

import com.velvonex.base.bean.Role;
import com.velvonex.core.ad.JhAdInitListener;
import com.velvonex.core.ad.JhAdManager;
import com.velvonex.core.ad.JhRewardVideoAdListener;

import org.json.JSONObject;

/**
 * 游戏侧广告入口：进服时初始化广告平台，播放激励视频并把结果发给 Lua
 */
public class AdHelper {
    private static final String TAG = "AdHelper";

    // 激励视频结果 {"method":126,"resultCode":0 奖励 | 1 失败,"encodeId":...}
    private static final int REWARD_VIDEO_RESULT = 126;

    static void initAdSdk(Activity activity, Role role) {
        JhAdManager.getInstance().initAd(activity, new JhAdInitListener() {
            @Override
            public void onInitSuccess() {
                Log.d(TAG, "ad init success");
            }
        });
    }

    /**
     * adParam 是广告位 id（空、"1"、"0" 时用 params_config.json 的 ad_video_pos_id），encodeId 原样回给 Lua
     */
    static void playRewardVideo(Activity activity, final String encodeId, String adParam) {
        // Each of the two callbacks ends in one sendResult call: a reward sends 0 and a failure
        // sends 1.
        JhAdManager.getInstance().showRewardVideoAd(activity, adParam, new JhRewardVideoAdListener() {
            @Override
            public void onReward() {
                sendResult(encodeId, 0);
            }

            @Override
            public void onAdFail(int code, String msg) {
                Log.d(TAG, "reward video fail: " + code + " " + msg);
                sendResult(encodeId, 1);
            }
        });
    }

    /**
     * For a reward with encodeId abc, the message is
     * {"method":126,"resultCode":0,"encodeId":"abc"}. If building the JSON throws, the error is
     * printed and nothing reaches Lua.
     */
    private static void sendResult(String encodeId, int resultCode) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("method", REWARD_VIDEO_RESULT);
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("encodeId", encodeId);
            VelvonexSDKPlatform.callLuaFunc(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
