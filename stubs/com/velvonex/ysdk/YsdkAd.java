// Stand-in for the YSDK channel's ad platform (the BaseAd subclass ThirdAdType.YSDKAD names).
// There is no ad network here: init succeeds, and a reward video "plays" for VIDEO_MILLIS on the
// main looper, then grants the reward.
package com.velvonex.ysdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.velvonex.base.utils.Log;
import com.velvonex.core.ad.BaseAd;
import com.velvonex.core.ad.JhAdInitListener;
import com.velvonex.core.ad.JhRewardVideoAdListener;

public class YsdkAd extends BaseAd {
    private static final long VIDEO_MILLIS = 1000;
    private static final int ERR_NOT_INIT = 1;
    private static final int ERR_NO_POS_ID = 2;
    private static final int ERR_PLAYING = 3;

    private static YsdkAd instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean inited;
    private boolean playing;

    private YsdkAd() {
    }

    static synchronized YsdkAd getInstance() {
        if (instance == null) {
            instance = new YsdkAd();
        }
        return instance;
    }

    @Override
    public void initAd(Activity activity, final JhAdInitListener adInitListener) {
        Log.d("YsdkAd initAd");
        handler.post(new Runnable() {
            @Override
            public void run() {
                inited = true;
                adInitListener.onInitSuccess();
            }
        });
    }

    @Override
    public void showRewardVideoAd(Activity activity, final String adVideoPosId, final JhRewardVideoAdListener listener) {
        Log.d("YsdkAd showRewardVideoAd posId=" + adVideoPosId);
        if (!inited) {
            listener.onAdFail(ERR_NOT_INIT, "ad sdk not initialised");
            return;
        }
        if (TextUtils.isEmpty(adVideoPosId)) {
            listener.onAdFail(ERR_NO_POS_ID, "no ad position id");
            return;
        }
        if (playing) {
            listener.onAdFail(ERR_PLAYING, "a video is already playing");
            return;
        }
        playing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                playing = false;
                Log.d("YsdkAd video finished posId=" + adVideoPosId);
                listener.onReward();
            }
        }, VIDEO_MILLIS);
    }
}
