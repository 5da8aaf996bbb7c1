/*
 * Drives the JavaScript bridge of a pop-up page directly, calling the PopLayerJsImpl methods a
 * page would invoke. It checks their effects: data handed to the page, scripts evaluated back into
 * the WebView, toasts, started intents, downloads and dialogs. setUp saves a logged-in user,
 * resets the PopLayerManager singleton, queues one after-login pop-up and captures its dialog,
 * bridge object and WebView. Every test therefore starts with that pop-up showing. Answers the
 * bridge sends back are read from the shadow WebView's last evaluated script.
 */
package com.velvonex.base.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;

import com.velvonex.base.bean.User;
import com.velvonex.base.callback.UserActionListener;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.widget.dialog.DownloadDialog;
import com.velvonex.base.widget.dialog.TipsDialog;
import com.velvonex.base.widget.poplayer.PopLayerDialog;
import com.velvonex.base.widget.poplayer.PopLayerJsImpl;
import com.velvonex.base.widget.poplayer.PopLayerManager;
import com.velvonex.base.widget.poplayer.PopLayerType;
import com.velvonex.screens.ScreensEnv;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/** The calls a pop-up page makes on window.unionMessage. */
@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    private Activity activity;
    private String base;
    private PopLayerDialog dialog;
    private PopLayerJsImpl js;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        activity = ScreensEnv.start();
        base = testsupport.Backend.use();
        User user = new User();
        user.setUserId("5001");
        user.setUserName("星辰玩家");
        user.setAccessToken("token-5001");
        UserDao.getInstance().saveUser(user);

        // Cleared by reflection so the manager is rebuilt around this test's activity rather than
        // one from an earlier test.
        Field instance = PopLayerManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Shaped as the server would send a pop-up; popup_id 101 and the title come back through
        // getPopInfo.
        JSONObject popup = new JSONObject().put("url", base + "/pages/notice.html").put("form", 1)
                .put("popup_id", 101).put("title", "游戏公告").put("frequency", 1);
        PopLayerManager.getInstance(activity).addAndShow(PopLayerType.LOGIN_AFTER.getTag(), new JSONArray().put(popup), null);
        // Runs the main looper so the queued pop-up is actually shown before it is looked up.
        ScreensEnv.idle();
        dialog = (PopLayerDialog) ScreensEnv.dialog();
        js = (PopLayerJsImpl) ScreensEnv.js(dialog);
        page = ScreensEnv.find(dialog.getWindow().getDecorView(), WebView.class);
    }

    @Test
    public void pageReadsPopupAndRoleInfo() throws Exception {
        // getPopInfo returns a JSON string in which popup_id is exposed to the page under the key
        // id.
        JSONObject info = new JSONObject(js.getPopInfo());
        assertEquals(101, info.getInt("id"));
        assertEquals("游戏公告", info.getString("title"));
        JSONObject role = new JSONObject(js.getRoleInfo());
        // sdkUserId comes from the user saved in setUp.
        assertEquals("5001", role.getString("sdkUserId"));
        assertEquals("10086", role.getString("sdkCGame"));
    }

    @Test
    public void realNameRequestAnswersThePageAndCloses() throws Exception {
        // close 1 asks the bridge to dismiss the pop-up after answering; the body object goes to
        // the server with the request.
        js.sendRequestByH5(new JSONObject().put("uri", "/profile/auth").put("callback", "onAuth").put("close", 1)
                .put("body", new JSONObject().put("real_name", "张三").put("id_card", "110101199001011234")).toString());
        // The request goes to the local backend on another thread, so the test waits for the
        // dismissal instead of idling once.
        ScreensEnv.waitFor(() -> !dialog.isShowing());
        String script = shadowOf(page).getLastEvaluatedJavascript();
        // The answer is delivered by evaluating callback(json) in the page; the
        // certification_status field shows that the server payload was passed through.
        assertTrue(script.startsWith("onAuth(") && script.contains("certification_status"));
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
        User user = UserDao.getInstance().getLatestLoginUser(0);
        assertEquals(1, user.getCertificationStatus());
        // The stored real name is masked, with its first character replaced by an asterisk.
        assertEquals("*三", user.getRealName());
    }

    @Test
    public void requestWithoutBodyIsSentAndAnswered() throws Exception {
        // There is no body key at all, yet the request must still be sent and its answer passed to
        // the callback.
        js.sendRequestByH5(new JSONObject().put("uri", "/profile/auth").put("callback", "onAuth").toString());
        ScreensEnv.waitFor(() -> shadowOf(page).getLastEvaluatedJavascript() != null);
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().startsWith("onAuth("));
    }

    @Test
    public void malformedRequestFromThePageIsIgnored() {
        // This is not valid JSON: the bridge must swallow it, keep the pop-up open and evaluate no
        // script.
        js.sendRequestByH5("{uri: /profile/auth");
        ScreensEnv.idle();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void jumpsOpenTheBrowser() {
        // jump_type 2 opens jump_path unchanged in an ACTION_VIEW intent.
        js.JumpToOther("{\"jump_type\":2,\"jump_path\":\"https://example.com/news\"}");
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/news", browser.getDataString());

        // jump_type 4 appends the saved user's access token as a query parameter before opening.
        js.JumpToOther("{\"jump_type\":4,\"jump_path\":\"https://example.com/vip\"}");
        assertEquals("https://example.com/vip?access_token=token-5001",
                shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void missingAppIsDownloaded() throws Exception {
        // With activity checking on, starting an intent that nothing can handle throws, so the
        // bridge finds the other app missing.
        shadowOf(activity.getApplication()).checkActivities(true);
        js.openOtherAppByH5(new JSONObject().put("jump_path", "otherapp://open")
                .put("download_url", base + "/download/gift.apk").toString());
        // the download runs to its end (however fast) and offers the install
        ScreensEnv.waitFor(() -> ScreensEnv.dialog() instanceof TipsDialog);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownloadDialog));
        assertEquals("确认安装应用吗?", ScreensEnv.text(ScreensEnv.dialog(), "jh_tv_content"));
        // The download is saved as other_app.apk, not under the URL's file name, and holds the
        // whole 524288-byte file.
        assertEquals(524288, new File(activity.getExternalFilesDir(null), "other_app.apk").length());
    }

    @Test
    public void couponFunctionClosesThePopupAndOpensCoupons() {
        AtomicInteger coupons = new AtomicInteger();
        // UserActionListener is used as a one-method interface; each coupon action bumps the
        // counter.
        UserActionListener listener = coupons::incrementAndGet;
        JsImplManager.getInstance().subscribe(listener);
        // The bridge routes this link to the coupon function, which must both close the pop-up and
        // notify subscribers.
        js.jumpToFunctionByUrl("velvonex://sdk/usercenter/coupon?from=popup");
        ScreensEnv.idle();
        // Unsubscribed before asserting, so the listener cannot stay in the JsImplManager
        // singleton for other tests.
        JsImplManager.getInstance().unSubscribe(listener);
        assertFalse(dialog.isShowing());
        assertEquals(1, coupons.get());
    }

    @Test
    public void giftPageOffersTheGiftAppDownload() {
        // gift_id 77 goes to the backend, whose answer leads to a tips dialog offering the helper
        // app download.
        js.getGift("{\"gift_id\":\"77\"}");
        ScreensEnv.waitFor(() -> ScreensEnv.dialog() instanceof TipsDialog);
        Dialog tips = ScreensEnv.dialog();
        assertEquals("下载礼包助手领取礼包", ScreensEnv.text(tips, "jh_tv_content"));
        assertEquals("下载", ScreensEnv.text(tips, "btn_positive"));
        ScreensEnv.click(tips, "btn_positive");
        // downloaded, then the install is offered
        ScreensEnv.waitFor(() -> ScreensEnv.dialog() != tips && ScreensEnv.dialog() instanceof TipsDialog);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DownloadDialog));
        assertEquals("确认安装应用吗?", ScreensEnv.text(ScreensEnv.dialog(), "jh_tv_content"));
    }
}
