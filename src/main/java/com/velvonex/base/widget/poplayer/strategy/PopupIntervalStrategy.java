/*
 * Base for the pop layer strategies: holds the layer, builds the preference keys they count under,
 * and removes the keys of strategy types other than the caller's. Keys are the frequency followed
 * by the layer id, plus the latest logged-in user's id once the SDK lifecycle reaches
 * LIFECYCLE_LOGGED. As a result, counts kept before login and for each user live apart.
 */
package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;

import com.velvonex.base.bean.User;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.utils.SdkStatusManager;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.poplayer.PopLayer;
import com.velvonex.base.widget.poplayer.PopLayerTask;

public abstract class PopupIntervalStrategy implements IIntervalStrategy {

    /**
     * Supplies the id, frequency and rule values that each subclass reads in judgeShow.
     */
    protected PopLayer mPopLayer;

    public PopupIntervalStrategy(PopLayer popLayer){
        this.mPopLayer = popLayer;
    }
    /**
     * 清空其他缓存
     */
    protected  void clearOtherIntervalCache(Context context, int type) {
        // Each removal rebuilds the key with the type constant in the frequency slot. So it
        // matches a stored key only where the layer's frequency equals that constant.
        if (type != PopLayerTask.POP_LAYER_ONCE) {
            String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
            SharedPreferencesHelper.removeValue(getOnceCacheKey(context, PopLayerTask.POP_LAYER_ONCE, popLayerId));
        }
        if (type != PopLayerTask.POP_LAYER_INTERVAL) {
            String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
            SharedPreferencesHelper.removeValue(getIntervalCacheKey(context, PopLayerTask.POP_LAYER_INTERVAL, popLayerId));
        }
        if (type != PopLayerTask.POP_LAYER_DAY) {
            String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
            SharedPreferencesHelper.removeValue(getLimitDayCacheKey(context, PopLayerTask.POP_LAYER_DAY, popLayerId));
            SharedPreferencesHelper.removeValue(getDayIntervalCacheKey(context,PopLayerTask.POP_LAYER_DAY,popLayerId));
        }
    }
    /**
     * 每回合出现一次
     */
    protected String getOnceCacheKey(Context context, int popLayerFrequency, String popLayerId) {
        // Before login, frequency 2 and id "15" give the key "215".
        if (SdkStatusManager.getInstance().getSdkLifecycle() < SdkStatusManager.LIFECYCLE_LOGGED) {
            return popLayerFrequency + popLayerId;
        } else {
            // After login the user id is appended, so the same layer keeps separate state for each
            // user.
            User latestUser = UserDao.getInstance().getLatestLoginUser(0);
            String userId = latestUser.getUserId();
            return popLayerFrequency + popLayerId + userId;
        }
    }
    /**
     * Builds the same string as getDayIntervalCacheKey, so only the frequency prefix keeps their
     * counts apart.
     */
    protected String getIntervalCacheKey(Context context, int popLayerFrequency, String popLayerId) {
        if (SdkStatusManager.getInstance().getSdkLifecycle() < SdkStatusManager.LIFECYCLE_LOGGED) {
            return popLayerFrequency + popLayerId;
        } else {
            User latestUser = UserDao.getInstance().getLatestLoginUser(0);
            String userId = latestUser.getUserId();
            return popLayerFrequency + popLayerId + userId;
        }
    }

    /**
     * 每天限制出现次数
     */
    protected String getLimitDayCacheKey(Context context, int popLayerFrequency, String popLayerId) {
        if (SdkStatusManager.getInstance().getSdkLifecycle() < SdkStatusManager.LIFECYCLE_LOGGED) {
            // The "LD" prefix keeps the stored window end apart from the count stored under the
            // same frequency and id.
            return "LD" + popLayerFrequency + popLayerId;
        } else {
            User latestUser = UserDao.getInstance().getLatestLoginUser(0);
            String userId = latestUser.getUserId();
            return "LD" + popLayerFrequency + popLayerId + userId;
        }
    }
    /**
     * 每天按时间间隔出现
     */
    protected String getDayIntervalCacheKey(Context context, int popLayerFrequency, String popLayerId) {
        if (SdkStatusManager.getInstance().getSdkLifecycle() < SdkStatusManager.LIFECYCLE_LOGGED) {
            return popLayerFrequency + popLayerId;
        } else {
            User latestUser = UserDao.getInstance().getLatestLoginUser(0);
            String userId = latestUser.getUserId();
            return popLayerFrequency + popLayerId + userId;
        }
    }
}
