/*
 * A single callback fired when the ad platform reports that it initialized successfully.
 */
package com.velvonex.core.ad;

/**
 * 广告平台初始化回调
 */
public interface JhAdInitListener {
    void onInitSuccess();
}
