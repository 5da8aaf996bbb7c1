package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;
import android.text.TextUtils;

import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.poplayer.PopLayer;

import org.json.JSONObject;

/**
 * Allows up to "times" shows within each window of "day" days. The window is counted from the
 * first show in it.
 */
public class DayIntervalStrategy extends PopupIntervalStrategy {

    public DayIntervalStrategy(PopLayer popLayer) {
        super(popLayer);
    }

    @Override
    public boolean judgeShow(Context context) {
        // 4 is this strategy's type, so the stored state of the other strategies for this layer is
        // dropped.
        clearOtherIntervalCache(context, 4);
        String popLayerId = String.valueOf(mPopLayer.getPopLayerId());
        int popLayerFrequency = mPopLayer.getPopLayerFrequency();
        String dayIntervalData = mPopLayer.getPopLayerDayInterval();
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
                // Malformed JSON does not block the layer; it then shows without a limit.
                return true;
            }
            // A day value of 0 or a missing day means no limit applies.
            if (day != 0) {
                // A times value of 0 blocks the layer completely.
                if (times == 0) {
                    return false;
                }
                long limitDays = SharedPreferencesHelper.getLong(getLimitDayPopLayerId(context, popLayerFrequency, popLayerId));
                long now = System.currentTimeMillis();
                // A stored end time in the future means the current window is still open.
                if (limitDays > 0L && now < limitDays) {
                    int intervalTimes = SharedPreferencesHelper.getInt(getDayIntervalPopLayerId(context, popLayerFrequency, popLayerId));
                    if (intervalTimes < times) {
                        SharedPreferencesHelper.save(getDayIntervalPopLayerId(context, popLayerFrequency, popLayerId), intervalTimes + 1);
                    } else {
                        return false;
                    }
                } else {
                    // The long cast keeps the product from overflowing int. For example, day 2
                    // puts the end 172,800,000 ms after now.
                    long showTime = (long) day * 24L * 60L * 60L * 1000L + now;
                    SharedPreferencesHelper.save(getLimitDayPopLayerId(context, popLayerFrequency, popLayerId), showTime);
                    // This show counts as the first of the new window.
                    SharedPreferencesHelper.save(getDayIntervalPopLayerId(context, popLayerFrequency, popLayerId), 1);
                }
            }
        }
        return true;
    }
}
