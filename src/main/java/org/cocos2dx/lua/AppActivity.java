/*
 * The main game Activity. On creation it starts the SDK, applies the orientation from
 * VelvonexSDKPlatform.getScreenOrientation and starts the voice helper. After that it forwards
 * activity results, permission results, configuration changes and destruction to ChannelApi so the
 * channel can react to each one.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.velvonex.api.ChannelApi;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * 游戏主界面：启动 SDK 与语音，按保存的方向设置屏幕，并把 Activity 回调转给 SDK
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Runnable runs when SDK init finishes and only logs. onCreate does not wait for it
        // before setting the orientation.
        VelvonexSDKPlatform.init(this, new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "sdk init finished, game goes on");
            }
        });
        VelvonexSDKPlatform.setOrientation(VelvonexSDKPlatform.getScreenOrientation(this));
        VoiceAssistant.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each forwarder calls super first and then passes the same arguments, plus this Activity,
        // to ChannelApi.
        super.onActivityResult(requestCode, resultCode, data);
        ChannelApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ChannelApi.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ChannelApi.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    protected void onDestroy() {
        // ChannelApi is told before super.onDestroy, while the Activity is still fully alive.
        ChannelApi.getInstance().onDestroy(this);
        super.onDestroy();
    }
}
