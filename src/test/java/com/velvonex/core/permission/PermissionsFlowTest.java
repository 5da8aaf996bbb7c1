/*
 * Checks the READ_PHONE_STATE flow of PermissionsAction. For channel 800 a tips dialog shows
 * first, and its page's confirmPermission starts the system request with code 11010. The result
 * then decides when the callback runs and whether a request time is stored. setUp starts the
 * shared screen environment and writes the channel id straight into MetaInfo's cached field;
 * tearDown clears it. The done counter tells how many times the flow let initialization go on.
 */
package com.velvonex.core.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.webview.BaseJsImpl;
import com.velvonex.screens.ScreensEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PermissionsFlowTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    private Activity activity;
    private final AtomicInteger done = new AtomicInteger();
    /**
     * Each callback call increments done; the callback does nothing else.
     */
    private final PermissionsAction.OnPermissionsCallback callback = done::incrementAndGet;

    @Before
    public void setUp() throws Exception {
        activity = ScreensEnv.start();
        channel("800");
    }

    @After
    public void tearDown() throws Exception {
        // Clears the cached channel so that MetaInfo no longer holds this test's id.
        channel(null);
    }

    /** MetaInfo caches the manifest's channel id; the Xingchen channel (800) is set here. */
    private static void channel(String id) throws Exception {
        // Writing the static field skips the manifest read; null empties the cache.
        Field field = MetaInfo.class.getDeclaredField("channelId");
        field.setAccessible(true);
        field.set(null, id);
    }

    /** Tips page shown, confirmed by the page: the system request for READ_PHONE_STATE follows. */
    private ShadowActivity.PermissionsRequest confirmTips() {
        // The tips dialog appears only after the main looper runs, hence idle() before looking for
        // it.
        PermissionsAction.getInstance().requestPermissions(activity, callback);
        ScreensEnv.idle();
        Dialog tips = ScreensEnv.dialog();
        assertTrue(tips instanceof PermissionsTipsDialog && tips.isShowing());
        assertEquals(0, done.get());
        ((BaseJsImpl) ScreensEnv.js(tips)).confirmPermission();
        ScreensEnv.idle();
        assertFalse(tips.isShowing());
        assertTrue(SharedPreferencesHelper.getBoolean("IS_PM_TIPS_SHOWED"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(11010, request.requestCode);
        assertEquals(PHONE, request.requestedPermissions[0]);
        // No callback yet, because the flow waits for the system's answer.
        assertEquals(0, done.get());
        return request;
    }

    @Test
    public void tipsThenGrantedGoesOn() {
        confirmTips();
        // The shadow application grant makes later permission checks pass, which the second
        // request relies on.
        shadowOf(activity.getApplication()).grantPermissions(PHONE);
        PermissionsAction.getInstance().onRequestPermissionsResult(11010, new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, done.get());
        // A granted result leaves the stored request time at 0.
        assertEquals(0, SharedPreferencesHelper.getInt("LAST_REQUEST_PHONE_STATUS_PERMISSION_TIME"));

        // granted: the next start goes on at once
        PermissionsAction.getInstance().requestPermissions(activity, callback);
        // Because the permission is now held, the callback runs at once, with no tips and no
        // request.
        assertEquals(2, done.get());
    }

    @Test
    public void tipsThenDeniedGoesOnAndWaitsTheInterval() {
        confirmTips();
        PermissionsAction.getInstance().onRequestPermissionsResult(11010, new String[]{PHONE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, done.get());
        // A denial stores a positive request time, which makes the next request skip asking.
        assertTrue(SharedPreferencesHelper.getInt("LAST_REQUEST_PHONE_STATUS_PERMISSION_TIME") > 0);

        // within the 48 h interval: neither tips nor a request, init goes on
        ShadowActivity.PermissionsRequest last = shadowOf(activity).getLastRequestedPermission();
        Dialog before = ScreensEnv.dialog();
        PermissionsAction.getInstance().requestPermissions(activity, callback);
        assertEquals(2, done.get());
        // The same dialog and the same last request, compared by identity, prove that nothing new
        // was shown or requested.
        assertTrue(before == ScreensEnv.dialog());
        assertTrue(last == shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void otherChannelsGoOnWithoutAsking() throws Exception {
        // Channel 2878 skips both the tips and the system request and calls back directly.
        channel("2878");
        PermissionsAction.getInstance().requestPermissions(activity, callback);
        assertEquals(1, done.get());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
