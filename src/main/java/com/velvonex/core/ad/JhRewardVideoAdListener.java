/*
 * Reports a reward video's outcome through one success path and one failure path that carries a
 * code and message.
 */
package com.velvonex.core.ad;

/**
 * 激励视频回调：onReward 观看完成可发放奖励，onAdFail 加载或播放失败
 */
public interface JhRewardVideoAdListener {
    void onReward();

    void onAdFail(int code, String msg);
}
