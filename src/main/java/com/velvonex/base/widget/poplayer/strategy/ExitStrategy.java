/*
 * Always lets the layer show and uses the wrapped strategy only for a flag passed to the layer's
 * ExitDialog. The wrapped strategy still updates its own stored counts when it runs.
 */
package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;

import com.velvonex.base.widget.dialog.ExitDialog;
import com.velvonex.base.widget.poplayer.PopLayer;

public class ExitStrategy extends PopupIntervalStrategy {

    private final PopupIntervalStrategy mPopupIntervalStrategy;

    public ExitStrategy(PopLayer popLayer,PopupIntervalStrategy strategy) {
        super(popLayer);
        this.mPopupIntervalStrategy = strategy;
    }

    @Override
    public boolean judgeShow(Context context) {
        boolean isShowManage = false;
        // With no wrapped strategy the flag stays false.
        if (mPopupIntervalStrategy != null){
            isShowManage = mPopupIntervalStrategy.judgeShow(context);
        }

        // Any other dialog type gets no update.
        if (mPopLayer.getPopLayerDialog() instanceof ExitDialog){
            ((ExitDialog) mPopLayer.getPopLayerDialog()).updateExitContent(isShowManage);
        }
        return true;
    }
}
