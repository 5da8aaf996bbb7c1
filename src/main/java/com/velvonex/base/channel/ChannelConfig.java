/*
 * Channel identifiers kept as numeric strings, so callers must compare them as strings, not ints.
 */
package com.velvonex.base.channel;

public class ChannelConfig {

    // 华为渠道号
    public static final String HUAWEI_CHANNEL_ID = "807";

    public static final String XC_CHANNEL_ID = "800";

    // yungame渠道号
    public static final String BYTEDANCE_YUNGAME_CHANNEL_ID = "2818";
    public static final String BYTEDANCE_CHANNEL_ID = "882";
}
