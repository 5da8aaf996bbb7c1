/*
 * Singleton that tracks the SDK lifecycle stage (the LIFECYCLE_ constants, starting at 0,
 * LIFECYCLE_INIT) and can undo the last change once.
 */
package com.velvonex.base.utils;

public class SdkStatusManager {

    public static final int LIFECYCLE_INIT = 0;
    public static final int LIFECYCLE_INITED = 1;
    public static final int LIFECYCLE_LOGIN = 2;
    public static final int LIFECYCLE_LOGGED = 3;
    public static final int LIFECYCLE_PAY = 4;

    private int sdkLifecycle;

    /**
     * -1 means there is no stage to fall back to.
     */
    private int oldLifecycle = -1;

    private volatile static SdkStatusManager mSdkStatusManager = null;

    private SdkStatusManager() {
    }

    public static SdkStatusManager getInstance() {
        if (mSdkStatusManager == null) {
            synchronized (SdkStatusManager.class) {
                if (null == mSdkStatusManager) {
                    mSdkStatusManager = new SdkStatusManager();
                }
            }
        }
        return mSdkStatusManager;
    }

    /**
     * Example: from stage 1, setSdkLifecycle(2) stores 1 as the old stage. fallbackLifecycle then
     * restores 1 and clears the old stage to -1, so a second fallback changes nothing.
     */
    public void setSdkLifecycle(int status) {
        oldLifecycle = sdkLifecycle;
        sdkLifecycle = status;
    }

    public int getSdkLifecycle() {
        return sdkLifecycle;
    }

    public void fallbackLifecycle() {
        if (oldLifecycle != -1) {
            sdkLifecycle = oldLifecycle;
        }
        oldLifecycle = -1;
    }
}
