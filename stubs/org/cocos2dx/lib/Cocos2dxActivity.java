// Stand-in for the Cocos2d-x engine's game activity (org.cocos2dx.lib.Cocos2dxActivity).
// There is no GL surface or GL thread here: work meant for the GL thread runs on the main looper.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Cocos2dxActivity extends Activity {

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    /**
     * Queues r for the "GL thread", which in this stand-in is the main (UI) looper.
     */
    public void runOnGLThread(Runnable r) {
        glHandler.post(r);
    }
}
