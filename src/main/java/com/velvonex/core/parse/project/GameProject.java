/*
 * The concrete project hook. Its initProject only logs the channel and middleware versions read
 * from ChannelConfigUtil.
 */
package com.velvonex.core.parse.project;

import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;

/**
 * 本游戏的项目实现：初始化时记录渠道与中间件版本
 */
public class GameProject extends Project {

    @Override
    public void initProject() {
        Log.d("project init, channel version " + ChannelConfigUtil.getChannelVersion()
                + ", middleware version " + ChannelConfigUtil.getMiddlewareVersion());
    }
}
