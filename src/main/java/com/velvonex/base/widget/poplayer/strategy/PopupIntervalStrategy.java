package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;

import com.velvonex.base.bean.User;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.utils.SdkStatusManager;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.poplayer.PopLayer;

/**
 * Base for pop layer strategies. Subclasses keep their show state in SharedPreferences under keys
 * built here.
 */
public abstract class PopupIntervalStrategy implements IIntervalStrategy {

    protected PopLayer mPopLayer;

    public PopupIntervalStrategy(PopLayer popLayer){
        this.mPopLayer = popLayer;
    }
    /**
     * 清空其他缓存
     */
    protected  void clearOtherIntervalCache(Context context, int type) {
        if (type != 2) {
            String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
            SharedPreferencesHelper.removeValue(getOncePopLayerId(context, 2, popLayerId));
        }
        if (type != 3) {
            String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
            SharedPreferencesHelper.removeValue(getIntervalPopLayerId(context, 3, popLayerId));
        }
        if (type != 4) {
            String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
            SharedPreferencesHelper.removeValue(getLimitDayPopLayerId(context, 4, popLayerId));
            SharedPreferencesHelper.removeValue(getDayIntervalPopLayerId(context,4,popLayerId));
        }
    }
    /**
     * 每回合出现一次
     */
    protected String getOncePopLayerId(Context context, int popLayerFrequency, String popLayerId) {
        // Below lifecycle 3, keys are shared by all users; from 3, the latest login user's id is
        // appended. The int is concatenated, not added: frequency 2 and id "15" give "215".
        if (SdkStatusManager.getInstance().getSdkLifecycle() < SdkStatusManager.LIFECYCLE_LOGGED) {
            return popLayerFrequency + popLayerId;
        } else {
            // A latest login user must exist here, because the result is used without a null
            // check.
            User latestUser = UserDao.getInstance().getLatestLoginUser(0);
            String userId = latestUser.getUserId();
            return popLayerFrequency + popLayerId + userId;
        }
    }
    /**
     * Builds the same string as getDayIntervalPopLayerId, so only the frequency prefix keeps their
     * counts apart.
     */
    protected String getIntervalPopLayerId(Context context, int popLayerFrequency, String popLayerId) {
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
    protected String getLimitDayPopLayerId(Context context, int popLayerFrequency, String popLayerId) {
        if (SdkStatusManager.getInstance().getSdkLifecycle() < SdkStatusManager.LIFECYCLE_LOGGED) {
            // The "LD" prefix keeps the end-time key apart from the count key of the same
            // frequency.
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
    protected String getDayIntervalPopLayerId(Context context, int popLayerFrequency, String popLayerId) {
        if (SdkStatusManager.getInstance().getSdkLifecycle() < SdkStatusManager.LIFECYCLE_LOGGED) {
            return popLayerFrequency + popLayerId;
        } else {
            User latestUser = UserDao.getInstance().getLatestLoginUser(0);
            String userId = latestUser.getUserId();
            return popLayerFrequency + popLayerId + userId;
        }
    }
}
