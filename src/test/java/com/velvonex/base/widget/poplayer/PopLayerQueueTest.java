/*
 * Exercises PopLayerManager's queueing of web pop-ups. It covers the frequency rules that decide
 * whether a pop-up shows again and the order of queued pop-ups. It also covers a user-limit page
 * that interrupts a running queue and then resumes it, the calls a queue makes to its listener,
 * and moving pop-ups and the exit dialog to a newer activity. Pop-ups arrive as JSON arrays tagged
 * with a PopLayerType and appear after ScreensEnv.idle(). They are closed through the page
 * bridge's closeCurrentView, which lets the manager show the next one. One test reaches the
 * manager's private dispatcher by reflection.
 */
package com.velvonex.base.widget.poplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.velvonex.base.utils.StateManager;
import com.velvonex.base.webview.BaseJsImpl;
import com.velvonex.base.widget.dialog.DialogUtils;
import com.velvonex.base.widget.dialog.ExitDialog;
import com.velvonex.screens.ScreensEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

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
        // PopLayerManager keeps its first context while that activity lives; each test starts a new one
        Field instance = PopLayerManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** The pop-up showing now, or null. */
    private static PopLayerDialog showing() {
        // ScreensEnv.dialog() is the latest dialog, which may already be dismissed; the isShowing
        // check filters that out.
        Dialog dialog = ScreensEnv.dialog();
        return dialog instanceof PopLayerDialog && dialog.isShowing() ? (PopLayerDialog) dialog : null;
    }

    private static String page(Dialog dialog) {
        // The URL last loaded into the pop-up's WebView, including any query the manager added.
        return shadowOf(ScreensEnv.find(dialog.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    /** The page closes its pop-up. */
    private static void close(Dialog dialog) {
        ((BaseJsImpl) ScreensEnv.js(dialog)).closeCurrentView();
        // Idling lets the manager dismiss this pop-up and show the next queued one before the
        // caller looks.
        ScreensEnv.idle();
    }

    private static JSONObject popup(String page, int id, int frequency) throws Exception {
        // Carries both an interval of 1 and a day rule of 2 times per day; the frequency value
        // chooses which rule the manager applies.
        return new JSONObject().put("url", "http://127.0.0.1/pages/" + page).put("form", 1)
                .put("popup_id", id).put("frequency", frequency).put("interval", 1)
                .put("frequency_day", "{\"day\":1,\"times\":2}");
    }

    /** Shows one pop-up with this frequency rule three times; true where it appeared. */
    private List<Boolean> threeTimes(int frequency) throws Exception {
        List<Boolean> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Each round queues a fresh entry with the same id, 90 + frequency (93 for rule 3, 94
            // for rule 4), so the rule sees repeated shows of one pop-up.
            PopLayerManager.getInstance(activity).addAndShow(PopLayerType.LOGIN_AFTER.getTag(),
                    new JSONArray().put(popup("rule.html", 90 + frequency, frequency)), null);
            ScreensEnv.idle();
            PopLayerDialog dialog = showing();
            shown.add(dialog != null);
            if (dialog != null) {
                // Closed so the next round is not blocked by a pop-up still on screen.
                close(dialog);
            }
        }
        return shown;
    }

    @Test
    public void loginPopupFromServerShownOnceThenNeverAgain() throws Exception {
        // Edits the live server settings: the first pop-up under key "1" gets frequency 2, which
        // this test expects to show only once.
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
        // The callback waits for the queue to end, so it is still unset while the pop-up shows.
        assertEquals(null, result.get());
        close(dialog);
        // Closing the only pop-up ends the queue, and the callback reports true.
        assertTrue(result.get());

        result.set(null);
        new RequestPopLayerHelper().request(activity, PopLayerType.LOGIN_AFTER, "", result::set);
        ScreensEnv.waitFor(() -> result.get() != null);
        // The same request answers again, but no new dialog appeared: the latest dialog is still
        // the one closed above.
        assertTrue(dialog == ScreensEnv.dialog());
        // Login state lives in a singleton, so it is reset for later tests.
        StateManager.getInstance().setLogin(false);
    }

    @Test
    public void intervalStrategySkipsIntervalShows() throws Exception {
        // Rule 3 with interval 1: each show is followed by one skipped request, so rounds 1 and 3
        // show.
        assertEquals(List.of(true, false, true), threeTimes(3));
    }

    @Test
    public void dayStrategyAllowsTimesPerDay() throws Exception {
        // Rule 4 with 2 times per day: the first two rounds show, and the third on the same day
        // does not.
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

        // A USER_LIMIT entry is a bare URL string, not a pop-up object; queuing it does not
        // replace the pop-up on screen.
        manager.addAndShow(PopLayerType.USER_LIMIT.getTag(), new JSONArray().put("http://127.0.0.1/pages/limit.html"), null);
        ScreensEnv.idle();
        assertTrue(first == showing());

        // Only when the current pop-up closes does the limit page take over; after it, the login
        // queue resumes with b.
        close(first);
        PopLayerDialog limit = showing();
        assertTrue(page(limit).contains("/limit.html"));
        close(limit);
        PopLayerDialog resumed = showing();
        assertTrue(page(resumed).contains("/b.html"));
        close(resumed);
        assertEquals(null, showing());
    }

    /** Records what a queue tells its listener. */
    private static class Heard implements PopLayerQueueListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onPopLayerQueueEnd() {
            calls.add("end");
        }

        @Override
        public void onPopLayerCancel() {
            calls.add("cancel");
        }
    }

    @Test
    public void queueBookkeepingAfterRemoveInterruptAndReAdd() throws Exception {
        PopLayerManager manager = PopLayerManager.getInstance(activity);
        // The test needs the private dispatcher to call remove directly.
        Field field = PopLayerManager.class.getDeclaredField("mDispatcher");
        field.setAccessible(true);
        Dispatcher dispatcher = (Dispatcher) field.get(manager);
        String login = PopLayerType.LOGIN_AFTER.getTag();
        String pay = PopLayerType.PAY_AFTER.getTag();

        // remove with nothing showing, then for a waiting queue: that queue no longer tells the listener
        Heard waiting = new Heard();
        // Removing a queue that was never added, with nothing showing, must not throw.
        dispatcher.remove(pay, waiting);
        manager.addAndShow(login, new JSONArray().put(popup("a.html", 1, 1)).put(popup("b.html", 2, 1)), null);
        ScreensEnv.idle();
        PopLayerDialog a = showing();
        manager.addAndShow(pay, new JSONArray().put(popup("pay.html", 3, 1)), waiting);
        ScreensEnv.idle();
        // The pay queue waits behind login; removing it with its listener means that listener is
        // never called, even though pay.html still shows later.
        dispatcher.remove(pay, waiting);

        // a pop-layer already shown may be queued again while its queue still runs
        close(a);
        assertTrue(page(showing()).contains("/b.html"));
        // a.html was already shown in this run but may be queued again; it appears after b.
        manager.add(login, new JSONArray().put(popup("a.html", 1, 1)));
        ScreensEnv.idle();
        close(showing());
        assertTrue(page(showing()).contains("/a.html"));
        close(showing());
        assertTrue(page(showing()).contains("/pay.html"));
        close(showing());
        // The removed listener heard neither end nor cancel.
        assertEquals(List.of(), waiting.calls);

        // an interrupt pending when everything is closed is not carried into the next queue
        manager.addAndShow(login, new JSONArray().put(popup("c.html", 4, 1)).put(popup("d.html", 5, 1)), null);
        ScreensEnv.idle();
        manager.addAndShow(PopLayerType.USER_LIMIT.getTag(), new JSONArray().put("http://127.0.0.1/pages/limit.html"), null);
        ScreensEnv.idle();
        // Interrupts while the limit page is still pending behind c; the next queue must start
        // without it.
        manager.interrupt();
        Heard next = new Heard();
        manager.addAndShow(login, new JSONArray().put(popup("e.html", 6, 1)), next);
        ScreensEnv.idle();
        close(showing());
        // Closing e's only pop-up ends its queue, which tells its listener end exactly once and
        // never cancel.
        assertEquals(List.of("end"), next.calls);
    }

    @Test
    public void popupsAndTheExitDialogFollowANewActivity() throws Exception {
        // A separate activity that is destroyed below, so a context the manager took from it goes
        // stale.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Drops the pop-ups the server serves under key "3", so the exit dialog opens with no
        // pop-up first.
        BackendServer.settings().getAsJsonObject("popups").remove("3");
        DialogUtils.getInstance().showExitDialog(first.get());
        // Waits until the exit dialog is the latest dialog and no pop-up is showing.
        ScreensEnv.waitFor(() -> showing() == null && ScreensEnv.dialog() instanceof ExitDialog);
        Dialog exit = ScreensEnv.dialog();
        exit.dismiss();
        PopLayerManager.getInstance(first.get()).addAndShow(PopLayerType.LOGIN_AFTER.getTag(),
                new JSONArray().put(popup("a.html", 1, 1)), null);
        ScreensEnv.idle();
        close(showing());
        first.pause().stop().destroy();

        DialogUtils.getInstance().showExitDialog(activity);
        ScreensEnv.waitFor(() -> ScreensEnv.dialog() instanceof ExitDialog && ScreensEnv.dialog().isShowing());
        // The dialog's context is a wrapper; its base must be the live activity, not the destroyed
        // first one.
        assertTrue(activity == ((ContextWrapper) ScreensEnv.dialog().getContext()).getBaseContext());
        ScreensEnv.dialog().dismiss();
        PopLayerManager.getInstance(activity).addAndShow(PopLayerType.LOGIN_AFTER.getTag(),
                new JSONArray().put(popup("b.html", 2, 1)), null);
        ScreensEnv.idle();
        // The pop-up also follows the new activity, although the manager first received the old
        // one.
        assertTrue(activity == ((ContextWrapper) showing().getContext()).getBaseContext());
    }
}
