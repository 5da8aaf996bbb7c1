/*
 * Checks the game-time heartbeat for a minor. startGameTimeHeartbeat posts to /log/online, and the
 * backend is set to answer with a time-limit pop-up. The test waits until that beat is logged and
 * the pop-up scene has switched to the heartbeat scene, then checks the beat's sign and reported
 * play duration.
 */
package com.velvonex.core.heartbeat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvonex.base.bean.User;
import com.velvonex.base.bean.UserInfo;
import com.velvonex.base.db.UserDao;
import com.velvonex.screens.ScreensEnv;
import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.MD5Util;
import com.velvonex.base.widget.poplayer.PopLayerSceneHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.BackendServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class GameTimeHeartbeatTaskTest {
    static {
        // Runs once when the class loads, so the backend is set up before any test.
        Backend.use();
    }

    @After
    public void tearDown() {
        // The task is a singleton: stopping it keeps beats from leaking into other tests, and
        // resetSettings undoes the answer override.
        GameTimeHeartbeatTask.getInstance().stopGameTimeHeartbeat();
        BackendServer.resetSettings();
    }

    private static JsonObject beat() {
        for (JsonObject request : BackendServer.requests()) {
            // Picks this test's beat by its token among the logged requests.
            if ("/log/online".equals(request.get("path").getAsString())
                    && request.get("body").getAsString().contains("token-m")) {
                return request;
            }
        }
        return null;
    }

    @Test
    public void minorsBeatIsSignedAndItsLimitPopupIsShownInTheHeartbeatScene() {
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        BackendServer.requests().clear();
        // Overrides the /log/online answer with code 201 and a pop-up list, which leads to the
        // limit pop-up.
        BackendServer.settings().add("answers", JsonParser.parseString(
                "{\"/log/online\":{\"code\":201,\"popup\":[\"{base}/pages/time_limit.html\"]}}"));
        User user = new User();
        user.setUserId("u-minor");
        user.setAccessToken("token-m");
        user.setAge(15);
        user.setInterval(30);
        UserDao.getInstance().saveUser(user);
        UserInfo userInfo = new UserInfo();
        userInfo.setAccessToken("token-m");
        userInfo.setLoginTime(1700000000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // Stops any earlier run first, so only the run started below posts beats.
        GameTimeHeartbeatTask.getInstance().stopGameTimeHeartbeat();
        // The last two arguments are 1 and 120; the beat is expected to carry 120 as
        // player_duration.
        GameTimeHeartbeatTask.getInstance().startGameTimeHeartbeat(activity, userInfo, 1, 120);

        ScreensEnv.waitFor(() -> beat() != null && "SCENE_HEARTBEAT".equals(PopLayerSceneHelper.getInstance().getLastScene()));
        JsonObject body = JsonParser.parseString(beat().get("body").getAsString()).getAsJsonObject();
        // sign is the MD5 of the token followed by the login time, md5("token-m" + "1700000000").
        assertEquals(MD5Util.md5("token-m1700000000"), body.get("sign").getAsString());
        assertEquals(120, body.get("player_duration").getAsInt());
    }
}
