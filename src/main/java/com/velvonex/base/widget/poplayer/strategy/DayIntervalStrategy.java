/*
 * Decides whether a pop layer may show under an "every N days, at most M times" rule read as JSON
 * from the layer. The first allowed show stores a window end of day × 24 h from now and a count of
 * 1. Calls inside the window raise the count until it reaches times, then refuse. Once the window
 * has passed, the next call opens a fresh one.
 */
package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.poplayer.PopLayer;
import com.velvonex.base.widget.poplayer.PopLayerTask;

import org.json.JSONObject;

public class DayIntervalStrategy extends PopupIntervalStrategy {

    public DayIntervalStrategy(PopLayer popLayer) {
        super(popLayer);
    }

    @Override
    public boolean judgeShow(Context context) {
        // The stored state of the other strategies for this layer is dropped.
        clearOtherIntervalCache(context, PopLayerTask.POP_LAYER_DAY);
        String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
        int popLayerFrequency = mPopLayer.getPopLayerFrequency();
        String dayIntervalData = mPopLayer.getPopLayerDayInterval();
        // No JSON at all means no limit, so the layer always shows.
        if (!TextUtils.isEmpty(dayIntervalData)) {
            JSONObject object;
            int day;
            int times;
            try {
                object = new JSONObject(dayIntervalData);
                day = object.optInt("day");
                times = object.optInt("times");
            } catch (Exception e) {
                e.printStackTrace();
                // JSON that fails to parse lets the layer show rather than block it.
                return true;
            }
            // optInt returns 0 for a missing key, so day 0 means no limit, while a nonzero day
            // with times 0 blocks every call.
            if (day != 0) {
                if (times == 0) {
                    return false;
                }
                long windowEnd = SharedPreferencesHelper.getLong(getLimitDayCacheKey(context, popLayerFrequency, popLayerId));
                long now = System.currentTimeMillis();
                // A stored end of 0 (never set, or cleared by another strategy) or one already
                // passed opens a new window.
                if (windowEnd > 0L && now < windowEnd) {
                    int shownTimes = SharedPreferencesHelper.getInt(getDayIntervalCacheKey(context, popLayerFrequency, popLayerId));
                    // With times 3, the opening call stores 1, the next two raise it to 2 and 3,
                    // and the fourth returns false: three shows per window.
                    if (shownTimes < times) {
                        SharedPreferencesHelper.save(getDayIntervalCacheKey(context, popLayerFrequency, popLayerId), shownTimes + 1);
                    } else {
                        return false;
                    }
                } else {
                    // For example, day 2 puts the end 172,800,000 ms after now.
                    long newWindowEnd = day * DateUtils.DAY_IN_MILLIS + now;
                    SharedPreferencesHelper.save(getLimitDayCacheKey(context, popLayerFrequency, popLayerId), newWindowEnd);
                    SharedPreferencesHelper.save(getDayIntervalCacheKey(context, popLayerFrequency, popLayerId), 1);
                }
            }
        }
        return true;
    }
}
