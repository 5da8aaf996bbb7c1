package com.velvonex.base.widget.poplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.velvonex.base.utils.StateManager;
import com.velvonex.base.webview.BaseJsImpl;
import com.velvonex.screens.ScreensEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PopLayerQueueTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        activity = ScreensEnv.start();
        // PopLayerManager keeps its first context for the process; each test starts a new one
        Field instance = PopLayerManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The pop-up showing now, or null. */
    private static PopLayerDialog showing() {
        Dialog dialog = ScreensEnv.dialog();
        return dialog instanceof PopLayerDialog && dialog.isShowing() ? (PopLayerDialog) dialog : null;
    }

    private static String page(Dialog dialog) {
        return shadowOf(ScreensEnv.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** The page closes its pop-up. */
    private static void close(Dialog dialog) {
        ((BaseJsImpl) ScreensEnv.js(dialog)).closeCurrentView();
        ScreensEnv.idle();
    }

    private static JSONObject popup(String page, int id, int frequency) throws Exception {
        return new JSONObject().put("url", "http://127.0.0.1/pages/" + page).put("form", 1)
                .put("popup_id", id).put("frequency", frequency).put("interval", 1)
                .put("frequency_day", "{\"day\":1,\"times\":2}");
    }

    /** Shows one pop-up with this frequency rule three times; true where it appeared. */
    private List<Boolean> threeTimes(int frequency) throws Exception {
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            PopLayerManager.getInstance(activity).addAndShow(PopLayerType.LOGIN_AFTER.getTag(),
                    new JSONArray().put(popup("rule.html", 90 + frequency, frequency)), null);
            ScreensEnv.idle();
            PopLayerDialog dialog = showing();
            shown.add(dialog != null);
            if (dialog != null) {
                close(dialog);
            }
        }
        return shown;
    }

    @Test
    public void loginPopupFromServerShownOnceThenNeverAgain() throws Exception {
        JsonObject notice = BackendServer.settings().getAsJsonObject("popups").getAsJsonArray("1").get(0).getAsJsonObject();
        notice.addProperty("frequency", 2);
        AtomicReference<Boolean> result = new AtomicReference<>();

        // not logged in: after-login pop-ups are not shown
        new RequestPopLayerHelper().request(activity, PopLayerType.LOGIN_AFTER, "", result::set);
        ScreensEnv.waitFor(() -> result.get() != null);
        assertFalse(result.get());

        StateManager.getInstance().setLogin(true);
        result.set(null);
        new RequestPopLayerHelper().request(activity, PopLayerType.LOGIN_AFTER, "", result::set);
        ScreensEnv.waitFor(() -> showing() != null);
        PopLayerDialog dialog = showing();
        assertTrue(page(dialog).contains("/pages/notice.html?app_id=10086"));
        assertEquals(null, result.get());
        close(dialog);
        assertTrue(result.get());

        result.set(null);
        new RequestPopLayerHelper().request(activity, PopLayerType.LOGIN_AFTER, "", result::set);
        ScreensEnv.waitFor(() -> result.get() != null);
        assertTrue(dialog == ScreensEnv.dialog());
        StateManager.getInstance().setLogin(false);
    }

    @Test
    public void intervalStrategySkipsIntervalShows() throws Exception {
        assertEquals(List.of(true, false, true), threeTimes(3));
    }

    @Test
    public void dayStrategyAllowsTimesPerDay() throws Exception {
        assertEquals(List.of(true, true, false), threeTimes(4));
    }

    @Test
    public void userLimitInterruptsTheRunningQueue() throws Exception {
        PopLayerManager manager = PopLayerManager.getInstance(activity);
        manager.addAndShow(PopLayerType.LOGIN_AFTER.getTag(),
                new JSONArray().put(popup("a.html", 1, 1)).put(popup("b.html", 2, 1)), null);
        ScreensEnv.idle();
        PopLayerDialog first = showing();
        assertTrue(page(first).contains("/a.html"));

        manager.addAndShow(PopLayerType.USER_LIMIT.getTag(), new JSONArray().put("http://127.0.0.1/pages/limit.html"), null);
        ScreensEnv.idle();
        assertTrue(first == showing());

        close(first);
        PopLayerDialog limit = showing();
        assertTrue(page(limit).contains("/limit.html"));
        close(limit);
        PopLayerDialog resumed = showing();
        assertTrue(page(resumed).contains("/b.html"));
        close(resumed);
        assertEquals(null, showing());
    }
}
