/*
 * Runs the game's AppActivity under Robolectric and drives VelvonexSDKPlatform and VoiceAssistant
 * as the Lua side would. Answers are read from Cocos2dxLuaJavaBridge.messages as JSON carrying a
 * numeric method field. Most tests first call start() or startAndLogin(), which turn off the
 * agreement prompt, set the Lua callback and wait for init, and which for login also send the game
 * server's response. Waiting steps the main looper in 50 ms slices alongside real sleeps, so HTTP
 * answers from other threads can land. Backend settings are edited before start to shape each
 * server answer.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.ysdk.api.YSDKApi;
import com.velvonex.base.db.OrderDao;
import com.velvonex.base.utils.Constants;
import com.velvonex.base.utils.RoleManager;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.StateManager;
import com.velvonex.core.agreement.AgreementDialog;
import com.velvonex.core.agreement.AgreementJsImpl;
import com.velvonex.core.order.OrderAction;
import com.velvonex.screens.ScreensEnv;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

import server.BackendServer;
import testsupport.Backend;

/**
 * The Lua jobs through VelvonexSDKPlatform, as the game calls them. Each test starts the game in
 * its own sandbox (its own instrumentedPackages name), so no SDK singleton carries over.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaBridgeTest {
    static {
        // Switches to the test backend once, when the class loads, before any test builds the
        // activity.
        Backend.use();
    }

    /**
     * Role JSON template; the %d takes actionType, which the role test varies from 1 to 4.
     */
    private static final String ROLE = "{\"sid\":\"s1\",\"serverName\":\"一区\",\"roleId\":\"r1\",\"roleName\":\"勇者\","
            + "\"roleLevel\":10,\"balance\":0,\"partyName\":\"\",\"createTime\":1700000000,\"updateTime\":1700000001,"
            + "\"rolePower\":100,\"actionType\":%d}";
    /**
     * Purchase JSON template; the %s takes the game's order id, so each buy can be matched in its
     * answer.
     */
    private static final String BUY = "{\"orderId\":\"%s\",\"realPayMoney\":600,\"productId\":\"p1\",\"productName\":\"钻石\","
            + "\"productCount\":1,\"payInfo\":\"60钻石\",\"notifyUrl\":\"http://127.0.0.1/notify\"}";

    private AppActivity game;

    @Test
    @Config(instrumentedPackages = "fresh.init")
    public void initShowsTheAgreementOnFirstRunThenSucceeds() throws Exception {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Waits up to 10 s for the agreement dialog; if none appears, the next assertion fails
        // with its message.
        Dialog agreement = waitFor(() -> ShadowDialog.getLatestDialog() instanceof AgreementDialog, 10000)
                ? ShadowDialog.getLatestDialog() : null;
        assertNotNull("agreement dialog on first run", agreement);
        // Init stays pending while the agreement is open.
        assertTrue(VelvonexSDKPlatform.isIniting());

        ((AgreementJsImpl) ScreensEnv.js(agreement)).agreeAgreement();
        // Agreeing through the page's JS object lets init finish without failing.
        assertTrue(waitFor(() -> !VelvonexSDKPlatform.isIniting(), 5000));
        assertFalse(VelvonexSDKPlatform.isInitFailed());
    }

    @Test
    @Config(instrumentedPackages = "fresh.initFail")
    public void initFailsWhenTheAppInitRequestFails() {
        // The answer must be set before the activity is built, because building it starts init.
        answer("/app/init", 500, "服务异常");
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(waitFor(VelvonexSDKPlatform::isInitFailed, 10000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.login")
    public void loginAnswersTheAuthorizeCode() {
        start();
        VelvonexSDKPlatform.login();
        JsonObject message = awaitMessage(1);
        // Only the length of the authorize code is checked: 16 characters.
        assertEquals(16, message.get("authorize_code").getAsString().length());
        assertTrue(VelvonexSDKPlatform.isLogined());
    }

    @Test
    @Config(instrumentedPackages = "fresh.loginFail")
    public void loginFailsWhenTheServerRefusesTheChannelLogin() {
        start();
        // Set after start() so that init succeeds and only the login request fails; a message with
        // method 4 then arrives.
        answer("/account/thirdLogin", 500, "登录失败");
        VelvonexSDKPlatform.login();
        awaitMessage(4);
        assertFalse(VelvonexSDKPlatform.isLogined());
    }

    @Test
    @Config(instrumentedPackages = "fresh.noPhone")
    public void accountIsSavedForAUserWithoutPhoneNumber() {
        // A JSON null phone number in the profile answer must be stored as an empty string.
        BackendServer.settings().getAsJsonObject("profile").add("phone_number", com.google.gson.JsonNull.INSTANCE);
        startAndLogin();
        assertEquals("", com.velvonex.base.db.UserDao.getInstance().getLatestLoginUser(0).getPhoneNumber());
    }

    @Test
    @Config(instrumentedPackages = "fresh.logout")
    public void logoutReachesLuaAfterOneAndAHalfSeconds() {
        startAndLogin();
        assertTrue(StateManager.getInstance().isLogin());
        // Cleared so that the next message can only come from logout.
        Cocos2dxLuaJavaBridge.messages.clear();

        VelvonexSDKPlatform.logout();
        // The logout message is posted with a delay: there is none at 1400 ms, and the
        // {"method":3} message is there by 1600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertTrue(Cocos2dxLuaJavaBridge.messages.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("{\"method\":3}", Cocos2dxLuaJavaBridge.messages.get(0));
        assertFalse(StateManager.getInstance().isLogin());
    }

    @Test
    @Config(instrumentedPackages = "fresh.buy")
    public void buyItemAnswersUnpaidUnlessTheTestMadeTheRechargePaid() {
        startAndLogin();
        VelvonexSDKPlatform.buyItem(String.format(BUY, "cp-1"));
        // Without the paid switch, the recharge answers resultCode 1 together with the game's
        // order id.
        JsonObject unpaid = awaitMessage(125);
        assertEquals(1, unpaid.get("resultCode").getAsInt());
        assertEquals("cp-1", unpaid.get("orderId").getAsString());
        // stored with the server's order number
        assertTrue(OrderDao.getInstance().getNoArrivedOrder(10).get(0).getVelvonexOrderId().startsWith("VX"));

        // From here on the YSDK recharge reports paid, so the next buy answers resultCode 0.
        YSDKApi.setRechargeAnswersPaidForTest(true);
        VelvonexSDKPlatform.buyItem(String.format(BUY, "cp-2"));
        JsonObject paid = awaitMessage(125);
        assertEquals(0, paid.get("resultCode").getAsInt());
        assertEquals("cp-2", paid.get("orderId").getAsString());
    }

    @Test
    @Config(instrumentedPackages = "fresh.role")
    public void uploadUserInfoReportsTheRoleForTypesOneToThreeAndQueriesOrdersForFour() {
        // Adds a role_popover answer to the backend settings; the loop below looks for its content
        // text.
        JsonObject popover = new JsonObject();
        popover.addProperty("limit", 0);
        popover.addProperty("title", "防沉迷提示");
        popover.addProperty("content", "请合理安排游戏时间");
        BackendServer.settings().add("role_popover", popover);
        // debuggable, so the SDK logs when the server took the delivery notice
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startAndLogin();

        // Each upload of types 1 to 3 must show the popover, and dismissing it stops shownWith
        // from finding the old dialog on the next pass.
        for (int type = 1; type <= 3; type++) {
            VelvonexSDKPlatform.uploadUserInfo(String.format(ROLE, type));
            assertTrue("popover for type " + type, waitFor(() -> shownWith("请合理安排游戏时间") != null, 5000));
            shownWith("请合理安排游戏时间").dismiss();
        }
        // RoleManager keeps the role from the last upload.
        assertEquals("r1", RoleManager.getInstance().getRole().getRoleId());

        // type 4: the game asks for its orders; with the polling stopped only that query finds the paid one
        OrderAction.getInstance().stopPolling();
        // With the recharge paid and the polling stopped, the order stays unarrived until the
        // type-4 upload queries it.
        YSDKApi.setRechargeAnswersPaidForTest(true);
        VelvonexSDKPlatform.buyItem(String.format(BUY, "cp-4"));
        awaitMessage(125);
        // The type-4 upload is sent only after this log line appears.
        assertTrue(waitFor(() -> logged("notifyPaySuccessCallback"), 5000));
        VelvonexSDKPlatform.uploadUserInfo(String.format(ROLE, 4));
        // The type-4 upload must empty the list of unarrived orders within 3 s.
        assertTrue(waitFor(() -> OrderDao.getInstance().getNoArrivedOrder(10).isEmpty(), 3000));
    }

    @Test
    @Config(instrumentedPackages = "fresh.noLogSwitch")
    public void withoutLogSwitchConfigNoRoleIsReportedAndTheAdSdkStarts() {
        // With log_switch removed from the init answer, no /log/role request may follow the
        // upload.
        BackendServer.settings().getAsJsonObject("init").remove("log_switch");
        startAndLogin();
        // Requests are compared from this index, so those sent during init and login are ignored.
        int before = BackendServer.requests().size();
        VelvonexSDKPlatform.uploadUserInfo(String.format(ROLE, 1));
        settle(500);
        assertTrue(BackendServer.requests().subList(before, BackendServer.requests().size()).stream()
                .noneMatch(request -> request.get("path").getAsString().equals("/log/role")));
        // The reward video still plays, answering method 126 with resultCode 0.
        VelvonexSDKPlatform.playRewardVideo("enc-n", "0");
        assertEquals(0, awaitMessage(126).get("resultCode").getAsInt());
    }

    @Test
    @Config(instrumentedPackages = "fresh.rate")
    public void rechargeKeepsTheDefaultRateWhenTheConfigHasNone() throws Exception {
        // Replaces ChannelConfigUtil's static params config with an empty JSON object before
        // start, so the config holds no rate entry.
        java.lang.reflect.Field params = com.velvonex.base.utils.ChannelConfigUtil.class.getDeclaredField("mParamsConfig");
        params.setAccessible(true);
        params.set(null, new org.json.JSONObject());
        startAndLogin();
        VelvonexSDKPlatform.buyItem(String.format(BUY, "cp-r"));
        awaitMessage(125);
        // 600 fen is 6 yuan, at the default rate of 10
        assertTrue(logged("recharge zone=1 value=60 "));
    }

    /**
     * No sandbox name is set here, because this test builds no activity.
     */
    @Test
    public void sdPathIsEmptyWithoutMountedStorage() {
        // Unmounted storage gives an empty path, while mounted storage gives the path of the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals("", VelvonexSDKPlatform.getSDPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().toString(), VelvonexSDKPlatform.getSDPath());
    }

    @Test
    @Config(instrumentedPackages = "fresh.exit")
    public void exitShowsTheExitPopup() {
        start();
        // Counted before exit, so only a dialog shown by exit passes the wait.
        int shown = ShadowDialog.getShownDialogs().size();
        VelvonexSDKPlatform.exit();
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().size() > shown, 5000));
        WebView page = ScreensEnv.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The exit dialog's web view loads the exit page.
        assertTrue(page.getUrl().contains("/pages/exit.html"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.ids")
    public void idsComeFromTheManifestAndTheOaid() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        start();
        // The OAID is stored asynchronously, and getUniqueID must return exactly that stored
        // value.
        assertTrue(waitFor(() -> !SharedPreferencesHelper.getString(Constants.ANDROID_OAID).isEmpty(), 3000));
        assertEquals("2878", VelvonexSDKPlatform.getChannelId());
        assertEquals("3001", VelvonexSDKPlatform.getGameChannelId());
        assertEquals("10086", VelvonexSDKPlatform.getJHAppID());
        assertEquals(SharedPreferencesHelper.getString(Constants.ANDROID_OAID), VelvonexSDKPlatform.getUniqueID());
    }

    @Test
    @Config(instrumentedPackages = "fresh.orientation")
    public void savedOrientationWinsOverTheManifestDefault() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // With nothing saved, the orientation reads 0 and the activity asks for sensor landscape.
        assertEquals(0, VelvonexSDKPlatform.getScreenOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());

        // The saved value is read when the next AppActivity is built: 1 gives portrait, and
        // getOrientation reports 1 as well.
        VelvonexSDKPlatform.setScreenOrientation(1);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertEquals(1, VelvonexSDKPlatform.getScreenOrientation());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        assertEquals(1, VelvonexSDKPlatform.getOrientation());
    }

    @Test
    @Config(instrumentedPackages = "fresh.ad")
    public void rewardVideoUsesTheConfiguredPositionForZeroOneOrBlank() {
        // a debuggable build, so the SDK logs which position the ad platform was given
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        startAndLogin();
        // A role is uploaded before the ad calls, and settle lets its requests finish.
        VelvonexSDKPlatform.uploadUserInfo(String.format(ROLE, 1));
        settle(500);

        // A position of "0" is replaced by the configured ysdk_reward_1001, while "pos-9" is
        // passed on as given, as the two log checks show.
        VelvonexSDKPlatform.playRewardVideo("enc-1", "0");
        assertEquals("enc-1", awaitMessage(126).get("encodeId").getAsString());
        VelvonexSDKPlatform.playRewardVideo("enc-2", "pos-9");
        assertEquals(0, awaitMessage(126).get("resultCode").getAsInt());
        assertTrue(logged("posId=ysdk_reward_1001"));
        assertTrue(logged("posId=pos-9"));
    }

    @Test
    @Config(instrumentedPackages = "fresh.voice")
    public void voiceRecordUploadAndSpeechToText() {
        start();
        // The recording goes to the activity's cache directory.
        String path = new File(game.getCacheDir(), "v1.pcm").getPath();
        VoiceAssistant.initAudio("1400000000", "player-1", "key-1");
        VoiceAssistant.startRecording(path);
        // Records for three seconds of real time, which the speech text later reports as 3
        // seconds.
        settle(3000);
        VoiceAssistant.stopRecording();
        // Each voice answer arrives only after audioPoll; voice() checks that both the outer
        // resultCode and the inner result are 0.
        VoiceAssistant.audioPoll();
        assertEquals(path, voice(1001).get("file_path").getAsString());

        VoiceAssistant.uploadRecordedFile(path);
        VoiceAssistant.audioPoll();
        // The file id from the upload answer feeds speechToText.
        String fileId = voice(1002).get("file_id").getAsString();
        VoiceAssistant.speechToText(fileId);
        VoiceAssistant.audioPoll();
        assertEquals("语音消息 3 秒", voice(1003).get("text").getAsString());
    }

    // ---- the host's part ----

    /** Starts the game with the agreement already accepted and waits for init. */
    private void start() {
        // With the agreement confirm turned off, init finishes without a dialog.
        ScreensEnv.setting("switch_info", "show_agreement_confirm", false);
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        VelvonexSDKPlatform.setCallbackLuaFunc(7);
        assertTrue("init", waitFor(() -> !VelvonexSDKPlatform.isIniting(), 10000));
        assertFalse(VelvonexSDKPlatform.isInitFailed());
    }

    /** Starts, logs in and answers the login as the game server would. */
    private void startAndLogin() {
        start();
        VelvonexSDKPlatform.login();
        awaitMessage(1);
        // The game server's answer to the login; the account counts as logged in only after it.
        VelvonexSDKPlatform.onLoginResponse("{\"accessToken\":\"tok-1\",\"uid\":\"u-1\",\"unique_id\":\"uq-1\"}");
        assertTrue("account saved", waitFor(() -> StateManager.getInstance().isLogin(), 5000));
    }

    private static void answer(String path, int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        // Makes the backend answer this path with the given code and message.
        BackendServer.settings().getAsJsonObject("answers").add(path, answer);
    }

    private static JsonObject awaitMessage(int method) {
        // A one-element array lets the lambda hand the match back.
        JsonObject[] found = new JsonObject[1];
        waitFor(() -> {
            // Locked while scanning and removing; removing inside the loop is only allowed because
            // the loop returns right after.
            synchronized (Cocos2dxLuaJavaBridge.messages) {
                for (String m : Cocos2dxLuaJavaBridge.messages) {
                    JsonObject json = JsonParser.parseString(m).getAsJsonObject();
                    if (json.get("method").getAsInt() == method) {
                        // Only the first match is removed, so two messages with the same method
                        // need two waits.
                        Cocos2dxLuaJavaBridge.messages.remove(m);
                        found[0] = json;
                        return true;
                    }
                }
            }
            return false;
        }, 10000);
        assertNotNull("lua message " + method, found[0]);
        return found[0];
    }

    private static JsonObject voice(int method) {
        JsonObject message = awaitMessage(method);
        assertEquals(0, message.get("resultCode").getAsInt());
        // The voice answer nests a JSON string in message, so it is parsed again to check the
        // inner result.
        JsonObject inner = JsonParser.parseString(message.get("message").getAsString()).getAsJsonObject();
        assertEquals(0, inner.get("result").getAsInt());
        return inner;
    }

    /** Runs the main looper; its clock moves no faster than real time, so requests answer in time. */
    private static boolean waitFor(java.util.function.BooleanSupplier done, long millis) {
        // Checks every 50 ms up to the limit, then once more, so a condition met at the last step
        // still counts; 5000 ms gives 100 steps.
        for (long t = 0; t < millis; t += 50) {
            if (done.getAsBoolean()) {
                return true;
            }
            settle(50);
        }
        return done.getAsBoolean();
    }

    private static void settle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            // Each step moves the looper clock 50 ms and sleeps 50 ms of real time, so delayed
            // posts and other threads both progress; 500 ms makes 10 steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static boolean logged(String text) {
        // Searches every captured log message for the text as a substring.
        return ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains(text));
    }

    private static Dialog shownWith(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, so dismissed ones with the same text are skipped.
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    private static String texts(View view) {
        // Joins the texts of all TextViews under the view depth first with '|', so contains() can
        // match text in any child.
        StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append('|').append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
