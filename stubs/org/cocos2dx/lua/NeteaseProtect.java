// Stand-in for the game's wrapper of the outside anti-cheat protection service (NetEase Yidun).
// There is no protection service here: init starts a "session" once per process and logs it.
package org.cocos2dx.lua;

import android.content.Context;
import android.util.Log;

public class NeteaseProtect {
    private static final String TAG = "NeteaseProtect(stand-in)";
    private static boolean started;

    /** Called on each login; starts protection the first time, later calls only log. */
    public static synchronized void init(Context context) {
        if (started) {
            Log.d(TAG, "protection already running for " + context.getPackageName());
            return;
        }
        started = true;
        Log.d(TAG, "protection started for " + context.getPackageName());
    }
}
