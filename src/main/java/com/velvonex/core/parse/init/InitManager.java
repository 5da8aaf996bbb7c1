/*
 * Lazily created singleton that starts channel, project and plugin setup and holds an init flag.
 * The flag changes only through setInitState.
 */
package com.velvonex.core.parse.init;

import android.content.Context;

import com.velvonex.base.plugin.PluginManager;
import com.velvonex.core.parse.channel.ChannelManager;
import com.velvonex.core.parse.project.ProjectManager;

public class InitManager {

    private static InitManager mInitManager;

    private InitManager() {
    }

    public static InitManager getInstance() {
        if (mInitManager == null) {
            mInitManager = new InitManager();
        }
        return mInitManager;
    }

    public void initChannel() {
        // ChannelManager.init parses the config only the first time, but loadChannel runs on every
        // call.
        ChannelManager.init().loadChannel();
    }

    public void initProject() {
        ProjectManager.init().loadProject();
    }

    public void initPlugin() {
        PluginManager.init();
    }

    public void initSharePlugin(Context context) {

    }

    private boolean initState = false;

    public boolean getInitState() {
        return initState;
    }

    public void setInitState(boolean initState) {
        this.initState = initState;
    }

}
