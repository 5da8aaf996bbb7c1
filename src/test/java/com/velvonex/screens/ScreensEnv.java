/*
 * Gives the screens tests a common start. start() switches on the backend, resets its settings,
 * builds a bare host activity, hands its application context to AppManager and waits for /app/init
 * to finish. The other helpers run or wait on Robolectric's main looper, because HTTP answers
 * arrive on other threads and are handed to that looper. They also find dialogs, views and a web
 * view's JS object. setting edits the stored init answer in place, so callers must run appInit
 * again for a change to take effect.
 */
package com.velvonex.screens;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.utils.AppManager;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import server.BackendServer;
import testsupport.Backend;

/**
 * Shared set-up for the screens tests: backend stand-in, a host activity, the app-init config.
 */
public final class ScreensEnv {
    private ScreensEnv() {
    }

    /** Backend on, fresh settings, an activity as the SDK context, config loaded by /app/init. */
    public static Activity start() {
        Backend.use();
        BackendServer.resetSettings();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppManager.getInstance().setContext(activity.getApplicationContext());
        appInit(activity);
        return activity;
    }

    public static void appInit(Activity activity) {
        // Set from the callback without checking the result, so a failed init also ends the wait.
        AtomicBoolean done = new AtomicBoolean();
        HttpHelperUtils.appInit(activity, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(com.velvonex.base.network.ResponseResult<JSONObject> result) {
                done.set(true);
            }
        });
        waitFor(done::get);
    }

    /** Changes one value of the app-init answer (settings "init"), e.g. ("update_info", "update", true). */
    public static void setting(String part, String key, Object value) {
        // A missing part makes obj null, and addProperty then throws; a missing key is simply
        // added.
        com.google.gson.JsonObject obj = BackendServer.settings().getAsJsonObject("init").getAsJsonObject(part);
        // The value's runtime type picks the JSON type; anything other than Boolean or Number is
        // stored in its string form, so null becomes "null".
        if (value instanceof Boolean) {
            obj.addProperty(key, (Boolean) value);
        } else if (value instanceof Number) {
            obj.addProperty(key, (Number) value);
        } else {
            obj.addProperty(key, String.valueOf(value));
        }
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from OkHttp threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The 15 s limit is wall-clock time, so a condition that never holds fails instead of
        // hanging.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                // The short sleeps let HTTP threads post their answers between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Gives late answers from other threads a moment to arrive, then runs them. */
    public static void settle() {
        try {
            // Waits a fixed 300 ms, then runs the looper once; answers that arrive later are not
            // run.
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog dialog() {
        // The latest dialog Robolectric recorded, which may already be dismissed.
        return ShadowDialog.getLatestDialog();
    }

    public static void click(Dialog dialog, String idName) {
        View view = dialog.findViewById(com.velvonex.base.utils.ResourceUtils.getId(idName));
        view.performClick();
        // Runs whatever the click posted to the looper.
        idle();
    }

    public static String text(Dialog dialog, String idName) {
        return ((TextView) dialog.findViewById(com.velvonex.base.utils.ResourceUtils.getId(idName))).getText().toString();
    }

    /** The JS object the page sees as "unionMessage" in the dialog's web view. */
    public static Object js(Dialog dialog) {
        // Only the first WebView found under the decor view is used.
        WebView webView = find(dialog.getWindow().getDecorView(), WebView.class);
        return shadowOf(webView).getJavascriptInterface("unionMessage");
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Breadth-first search: the root is checked first, then each level's children in order;
        // null when no view has the type.
        List<View> queue = new ArrayList<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (type.isInstance(view)) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }
}
