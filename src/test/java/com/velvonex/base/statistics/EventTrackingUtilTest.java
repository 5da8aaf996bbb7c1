/*
 * Checks that tracking events are saved to the local EventDao table, uploaded to the test backend,
 * and deleted only once the backend has them. setUp drops the EventTrackingUtil singleton through
 * reflection, resets the backend and empties the stored events. The helpers look up events by
 * their who name, either in the local table (stored) or in what the backend received (received).
 * Both tests poll these helpers with ScreensEnv.waitFor.
 */
package com.velvonex.base.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;
import com.velvonex.base.bean.User;
import com.velvonex.base.db.EventDao;
import com.velvonex.base.db.UserDao;
import com.velvonex.screens.ScreensEnv;
import com.velvonex.base.utils.AppManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class EventTrackingUtilTest {
    static {
        // Runs once when the class loads, before any setUp or test touches the backend.
        Backend.use();
    }

    @Before
    public void setUp() throws Exception {
        // an upload whose answer an earlier test never ran would keep the old instance busy
        java.lang.reflect.Field instance = EventTrackingUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        BackendServer.resetSettings();
        BackendServer.events().clear();
        BackendServer.requests().clear();
        // Deletes by the ids currently stored, which leaves the table empty.
        EventDao.getInstance().delete(idsOfStoredEvents());
    }

    @After
    public void tearDown() {
        BackendServer.resetSettings();
    }

    private static java.util.List<Integer> idsOfStoredEvents() {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (EventBean bean : EventDao.getInstance().queryEventData()) {
            ids.add(bean.getId());
        }
        return ids;
    }

    private static boolean stored(String who) {
        for (EventBean bean : EventDao.getInstance().queryEventData()) {
            // Matches against the raw event JSON text, so it finds an event only while that event
            // is still in the local table.
            if (bean.getEvent().contains("\"who\":\"" + who + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject received(String who) {
        // Holds the list's lock while iterating over the events the backend collected.
        synchronized (BackendServer.events()) {
            for (JsonObject event : BackendServer.events()) {
                if (who.equals(event.getAsJsonObject("center").get("who").getAsString())) {
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    public void savedEventIsUploadedWithUidAndThenDeleted() {
        User user = new User();
        user.setUserId("u-42");
        // Saving a user first gives the upload a uid to attach, so the event must arrive with uid
        // u-42.
        UserDao.getInstance().saveUser(user);

        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.addOrderResult("VX00000001", 1));

        // Waits for both sides: the backend has the event, and the local copy is gone.
        ScreensEnv.waitFor(() -> received("addOrderResult") != null && !stored("addOrderResult"));
        JsonObject event = received("addOrderResult");
        assertEquals("u-42", event.getAsJsonObject("data").get("uid").getAsString());
        JsonObject custom = event.getAsJsonObject("custom_field");
        assertEquals("agentsdk_pay", custom.get("module").getAsString());
        assertEquals("VX00000001", custom.get("game_order_id").getAsString());
        assertEquals(1, custom.get("result").getAsInt());
    }

    @Test
    public void eventsStayStoredUntilTheServerTakesThem() throws Exception {
        // the event host is down: the upload fails and the event is kept
        BackendServer.settings().addProperty("primary_down", true);
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.exitResult(3));
        // Waits until an upload to a path ending in /report has been attempted while the event is
        // still stored. After settle, the event must still be there, which shows that a failed
        // upload keeps it.
        ScreensEnv.waitFor(() -> BackendServer.requests().stream().anyMatch(r -> r.get("path").getAsString().endsWith("/report"))
                && stored("exitResult"));
        ScreensEnv.settle();
        assertTrue(stored("exitResult"));

        BackendServer.resetSettings();
        // Once the host is back, saving a new event starts an upload that must also deliver the
        // kept exitResult. Both events must then leave the table.
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.permissionsClick());
        ScreensEnv.waitFor(() -> received("exitResult") != null && received("permissionsClick") != null
                && !stored("exitResult") && !stored("permissionsClick"));
    }
}
