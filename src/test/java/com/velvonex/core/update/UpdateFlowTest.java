/*
 * Drives UpdateAction.checkUpdate against the backend's app-init answer. serverSays edits the
 * update_info settings and reloads the config. check() runs the update check and builds whichever
 * tip activity it started, and the tests then click that screen's buttons. The finished counter
 * records listener calls, meaning the game may go on, and downloadQueued looks for the download id
 * in the SDK's shared preferences. A soft update can be skipped, downloaded in the background or
 * muted, while a force update never calls the listener.
 */
package com.velvonex.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.velvonex.base.utils.ResourceUtils;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.screens.ScreensEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {
    private Activity game;
    private final AtomicInteger finished = new AtomicInteger();
    /**
     * UpdateListener has a single method, and each call increments finished.
     */
    private final UpdateListener listener = finished::incrementAndGet;

    @Before
    public void setUp() {
        game = ScreensEnv.start();
    }

    private void serverSays(boolean update, boolean force) {
        ScreensEnv.setting("update_info", "update", update);
        ScreensEnv.setting("update_info", "force_update", force);
        // Runs app init again so the SDK reads the changed settings; without it, checkUpdate would
        // see the config loaded by start().
        ScreensEnv.appInit(game);
    }

    /** Runs checkUpdate and opens the screen it starts (null when none). */
    private Activity check() {
        UpdateAction.getInstance().checkUpdate(game, listener);
        // getNextStartedActivity removes the intent it returns, so each check sees only what it
        // started itself.
        Intent intent = shadowOf(game).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        // The started class name selects which activity to build with that intent; any name not
        // ending in SoftUpdateTipActivity is built as the force screen.
        Class<? extends Activity> screen = intent.getComponent().getClassName().endsWith("SoftUpdateTipActivity")
                ? SoftUpdateTipActivity.class : ForceUpdateTipActivity.class;
        // setup() takes the screen through create, start and resume, so its views exist for the
        // clicks.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** DownLoadManager stores the system download's id when it enqueues one. */
    private boolean downloadQueued() {
        // Mode 0 is MODE_PRIVATE, the same file name the SDK writes to.
        return game.getSharedPreferences("velvonex_sdk_sp", 0).contains("UPDATE_DOWNLOAD_ID");
    }

    private static void click(Activity screen, String id) {
        screen.findViewById(ResourceUtils.getId(id)).performClick();
    }

    @Test
    public void noUpdateGoesOn() {
        // With unchanged settings no screen starts, and the listener is called once.
        assertNull(check());
        assertEquals(1, finished.get());
    }

    @Test
    public void softUpdateNextTimeGoesOn() {
        serverSays(true, false);
        Activity tip = check();
        assertTrue(tip instanceof SoftUpdateTipActivity);
        // The 2.0MB size comes from the backend's update settings, which this test leaves as they
        // are.
        assertTrue(((TextView) tip.findViewById(ResourceUtils.getId("tv_update_tips"))).getText().toString().contains("2.0MB"));
        assertEquals(0, finished.get());
        click(tip, "btn_next_time");
        assertEquals(1, finished.get());
        assertTrue(tip.isFinishing());
        assertTrue(!downloadQueued());
    }

    @Test
    public void softUpdateNowDownloadsInBackground() {
        serverSays(true, false);
        Activity tip = check();
        click(tip, "btn_update");
        assertEquals(1, finished.get());
        assertTrue(tip.isFinishing());
        assertTrue(downloadQueued());
    }

    @Test
    public void softUpdateNoNoticeIsNeverAskedAgain() {
        serverSays(true, false);
        click(check(), "tv_no_notice");
        assertEquals(1, finished.get());
        // The stored SOFT_UPDATE_NOTIFY flag makes the next check skip the tip screen and call the
        // listener at once.
        assertTrue(SharedPreferencesHelper.getBoolean("SOFT_UPDATE_NOTIFY"));
        assertNull(check());
        assertEquals(2, finished.get());
    }

    @Test
    public void forceUpdateDownloadsAndNeverGoesOn() {
        serverSays(true, true);
        Activity tip = check();
        assertTrue(tip instanceof ForceUpdateTipActivity);
        assertEquals("2.0MB", ((TextView) tip.findViewById(ResourceUtils.getId("jh_package_size"))).getText().toString());
        // Back is ignored on the force screen, so it stays open.
        tip.onBackPressed();
        assertTrue(!tip.isFinishing());
        click(tip, "jh_confirm");
        assertTrue(downloadQueued());
        // Confirming starts the progress screen with the package size as an extra and closes the
        // tip, but the listener is still not called.
        Intent progress = shadowOf(tip).getNextStartedActivity();
        assertEquals(ForceUpdateProcessActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("2.0MB", progress.getStringExtra("PACKAGE_SIZE"));
        assertTrue(tip.isFinishing());
        assertEquals(0, finished.get());
    }
}
