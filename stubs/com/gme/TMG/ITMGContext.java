// Stand-in for the voice service's context (com.gme.TMG.ITMGContext), voice messages only.
// Events from the ITMGPTT stand-in are queued and reach the delegate only when Poll() runs,
// on the thread that calls it.
package com.gme.TMG;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ITMGContext {
    static final String TAG = "ITMGContext(stand-in)";

    private static ITMGContext instance;

    private final File storeDir;
    private final ITMGPTT ptt;
    private final List<Object[]> events = new ArrayList<>();
    private ITMGDelegate delegate;
    private String appId;
    private String openId;

    private ITMGContext(Context context) {
        // The "server" side: uploaded voice files are kept in the app's cache dir by file id.
        storeDir = new File(context.getApplicationContext().getCacheDir(), "gme_ptt_store");
        ptt = new ITMGPTT(this);
    }

    public static synchronized ITMGContext GetInstance(Context context) {
        if (instance == null) {
            instance = new ITMGContext(context);
        }
        return instance;
    }

    /** Starts a session for the app and user; 0 on success. */
    public synchronized int Init(String appId, String openId) {
        if (appId == null || appId.isEmpty() || openId == null || openId.isEmpty()) {
            return ITMGPTT.ERR_PARAM;
        }
        this.appId = appId;
        this.openId = openId;
        Log.d(TAG, "Init appId=" + appId + " openId=" + openId);
        return 0;
    }

    /** Ends the session: pending events, recording, playback and auth are dropped. */
    public synchronized int Uninit() {
        appId = null;
        openId = null;
        events.clear();
        ptt.reset();
        Log.d(TAG, "Uninit");
        return 0;
    }

    public ITMGPTT GetPTT() {
        return ptt;
    }

    public synchronized void SetTMGDelegate(ITMGDelegate delegate) {
        this.delegate = delegate;
    }

    /** Delivers the queued events, oldest first, to the delegate. */
    public int Poll() {
        ptt.checkPlayback();
        List<Object[]> due;
        ITMGDelegate target;
        synchronized (this) {
            due = new ArrayList<>(events);
            events.clear();
            target = delegate;
        }
        if (target != null) {
            for (Object[] event : due) {
                target.OnEvent((ITMG_MAIN_EVENT_TYPE) event[0], (Intent) event[1]);
            }
        }
        return 0;
    }

    synchronized void queue(ITMG_MAIN_EVENT_TYPE type, Intent data) {
        events.add(new Object[]{type, data});
    }

    synchronized boolean isInited() {
        return appId != null;
    }

    synchronized String getAppId() {
        return appId;
    }

    synchronized String getOpenId() {
        return openId;
    }

    File getStoreDir() {
        return storeDir;
    }

    /** Receives the events that Poll delivers; override OnEvent. */
    public static abstract class ITMGDelegate {
        public void OnEvent(ITMG_MAIN_EVENT_TYPE type, Intent data) {
            Log.d(TAG, "event " + type + " result=" + data.getIntExtra("result", -1));
        }
    }

    public enum ITMG_MAIN_EVENT_TYPE {
        ITMG_MAIN_EVNET_TYPE_PTT_RECORD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_UPLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_SPEECH2TEXT_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_DOWNLOAD_COMPLETE,
        ITMG_MAIN_EVNET_TYPE_PTT_PLAY_COMPLETE
    }
}
