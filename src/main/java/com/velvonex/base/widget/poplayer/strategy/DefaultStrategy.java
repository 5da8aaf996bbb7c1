/*
 * Strategy with no limit: judgeShow returns true on every call and touches no stored state.
 */
package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;

import com.velvonex.base.widget.poplayer.PopLayer;

public class DefaultStrategy extends PopupIntervalStrategy {

    public DefaultStrategy(PopLayer popLayer) {
        super(popLayer);
    }

    @Override
    public boolean judgeShow(Context context) {
        return true;
    }
}
