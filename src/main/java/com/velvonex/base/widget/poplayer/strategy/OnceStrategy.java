/*
 * Lets a layer show only on the first call for its key, then blocks it by storing the layer id.
 * Other strategies' stored state for the layer is cleared first.
 */
package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;

import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.poplayer.PopLayer;
import com.velvonex.base.widget.poplayer.PopLayerTask;

public class OnceStrategy extends PopupIntervalStrategy {

    public OnceStrategy(PopLayer popLayer) {
        super(popLayer);
    }

    @Override
    public boolean judgeShow(Context context) {
        clearOtherIntervalCache(context, PopLayerTask.POP_LAYER_ONCE);
        String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
        int popLayerFrequency = mPopLayer.getPopLayerFrequency();
        String id = SharedPreferencesHelper.getString(getOnceCacheKey(context, popLayerFrequency, popLayerId));
        // Any non-empty stored value blocks. The key includes the user id after login, so each
        // user gets their own first show.
        if (!id.isEmpty()) {
            return false;
        }
        SharedPreferencesHelper.save(getOnceCacheKey(context, popLayerFrequency, popLayerId), popLayerId);
        return true;
    }
}
