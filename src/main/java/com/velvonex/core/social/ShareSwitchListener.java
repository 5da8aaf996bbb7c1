/*
 * The share switch config callback: the config on success, or no details on failure.
 */
package com.velvonex.core.social;

import com.velvonex.base.bean.ShareSwitch;

/**
 * 分享开关配置回调
 */
public interface ShareSwitchListener {
    void getShareSwitchSuccess(ShareSwitch shareSwitch);

    void getShareSwitchFailed();
}
