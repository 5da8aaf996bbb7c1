/*
 * A share callback that reports only failure.
 */
package com.velvonex.core.social;

/**
 * 分享结果回调
 */
public interface ShareListener {
    void shareFailed();
}
