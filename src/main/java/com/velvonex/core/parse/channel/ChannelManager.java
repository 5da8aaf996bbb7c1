/*
 * Reads a JSON channel configuration from the app assets and turns it into one Channel instance
 * through ChannelBean. init creates the singleton and parses the file only on its first call.
 * getInstance returns null until init has run, and getChannel returns null until loadChannel has
 * run.
 */
package com.velvonex.core.parse.channel;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.base.utils.FileUtils;
import com.velvonex.base.utils.Log;

import java.io.File;

public class ChannelManager {
    /**
     * The path is relative to the assets root; channel_config.json is appended to it in parse.
     */
    private final String configFileDir = "xc_jh_sdk" + File.separator;

    private static ChannelManager mChannelManager;
    private ChannelBean mChannelBean;
    private Channel mChannel;

    private ChannelManager() {
        parse();
    }


    public static ChannelManager init() {
        if (mChannelManager == null) {
            mChannelManager = new ChannelManager();
        }
        return mChannelManager;
    }

    public static ChannelManager getInstance() {
        return mChannelManager;
    }

    private void parse() {
        String configFile = configFileDir + "channel_config.json";
        StringBuilder stringBuilder = FileUtils.readAssetsFile(configFile);
        // If the file is blank or Gson throws, mChannelBean stays null, and a later loadChannel
        // call dereferences null.
        if (!TextUtils.isEmpty(stringBuilder.toString())) {
            try {
                mChannelBean = new Gson().fromJson(stringBuilder.toString(), ChannelBean.class);
            } catch (Exception e) {
                Log.e(configFile + " parse exception: " + e);
            }
        } else {
            Log.e(configFile + " parse is blank.");
        }
    }

    public void loadChannel() {
        // Each call replaces the previous channel with the instance ChannelBean returns.
        mChannel = mChannelBean.invokeGetInstance();
    }

    public Channel getChannel() {
        return mChannel;
    }
}
