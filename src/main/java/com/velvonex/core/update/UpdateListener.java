/*
 * A single callback signalling that the update check is done.
 */
package com.velvonex.core.update;

/**
 * 更新检查结束，游戏可继续
 */
public interface UpdateListener {
    void updateFinish();
}
