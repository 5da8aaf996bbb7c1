/*
 * No-op base class for ad platform adapters. Subclasses override initialization and rewarded-video
 * display, and JhAdManager reaches them through it.
 */
package com.velvonex.core.ad;

import android.app.Activity;

public class BaseAd {

    public void initAd(Activity activity, JhAdInitListener adInitListener) {

    }

    public void showRewardVideoAd(Activity activity, String adVideoPosId, JhRewardVideoAdListener rewardVideoAdListener) {

    }

}
