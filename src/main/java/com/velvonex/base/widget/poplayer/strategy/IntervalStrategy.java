/*
 * Shows a layer once, then skips the next N calls, where N is the layer's interval, using a
 * counter stored per layer and, after login, per user. Other strategies' stored state for the
 * layer is cleared first.
 */
package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;

import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.poplayer.PopLayer;
import com.velvonex.base.widget.poplayer.PopLayerTask;

public class IntervalStrategy extends PopupIntervalStrategy {

    public IntervalStrategy(PopLayer popLayer) {
        super(popLayer);
    }

    @Override
    public boolean judgeShow(Context context) {
        clearOtherIntervalCache(context, PopLayerTask.POP_LAYER_INTERVAL);
        String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
        int popLayerFrequency = mPopLayer.getPopLayerFrequency();
        int showTimes = SharedPreferencesHelper.getInt(getIntervalCacheKey(context, popLayerFrequency, popLayerId));
        if (showTimes != 0) {
            // With interval 2, a first call at 0 stores 1 and shows; then 1 → 2 hides, 2 → 3
            // hides, and at 3 the counter resets to 1 and shows. Interval 0 shows on every call.
            if (showTimes < mPopLayer.getPopLayerInterval() + 1) {
                SharedPreferencesHelper.save(getIntervalCacheKey(context, popLayerFrequency, popLayerId), showTimes + 1);
                return false;
            }
        }
        SharedPreferencesHelper.save(getIntervalCacheKey(context, popLayerFrequency, popLayerId), 1);
        return true;
    }
}
