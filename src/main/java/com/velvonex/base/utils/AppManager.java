/*
 * Holds one process-wide Context in a lazily created singleton. Several utilities in this package
 * read it through getInstance().getContext(), so setContext must run before they are used; until
 * then getContext returns null.
 */
package com.velvonex.base.utils;

import android.content.Context;

/**
 * 持有应用 Context
 */
public class AppManager {
    /**
     * volatile, together with the second null check inside the lock, lets only one instance be
     * created and lets other threads see it fully built.
     */
    private static volatile AppManager mInstance;
    private Context mContext;

    private AppManager() {
    }

    public static AppManager getInstance() {
        if (mInstance == null) {
            synchronized (AppManager.class) {
                if (mInstance == null) {
                    mInstance = new AppManager();
                }
            }
        }
        return mInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
