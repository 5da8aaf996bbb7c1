/*
 * A strategy that decides from the context whether a pop-up shows this time.
 */
package com.velvonex.base.widget.poplayer.strategy;

import android.content.Context;

/**
 * 弹窗频率策略，决定本次是否展示
 */
public interface IIntervalStrategy {
    boolean judgeShow(Context context);
}
