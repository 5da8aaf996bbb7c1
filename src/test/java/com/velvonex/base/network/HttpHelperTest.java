/*
 * Exercises the HTTP layer against a local test backend. Each test triggers a request, waits for
 * the callback to fill an AtomicReference, and then checks the result along with what the backend
 * recorded: path, headers, body and the spare flag. It also checks the state left behind in
 * preferences, the HTTP cache and Url.useSpareUrl. setUp and tearDown reset that shared state, so
 * no test sees another test's leftovers. The last test skips the backend and feeds the callback a
 * cut-off response from a raw socket.
 */
package com.velvonex.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.bean.Role;
import com.velvonex.base.network.base.HttpCallback;
import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.RoleManager;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.screens.ScreensEnv;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest {
    /**
     * BASE is the address string that Backend.use() returns. The appInit test compares the stored
     * privacy URL against it.
     */
    private static final String BASE = Backend.use();

    @Before
    public void setUp() {
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        BackendServer.resetSettings();
        BackendServer.requests().clear();
        // Tests that switch to the spare host leave this static flag set to true, so it is cleared
        // before every test.
        Url.useSpareUrl = false;
        // The loop runs until getCache returns null, so the later null and non-null checks on the
        // cache start from an empty state.
        while (HttpCacheManager.getInstance().getCache() != null) {
            // 清空上一个用例留下的缓存
        }
    }

    @After
    public void tearDown() {
        Url.useSpareUrl = false;
        BackendServer.resetSettings();
    }

    /**
     * Blocks in ScreensEnv.waitFor until the callback has stored a result, then returns that
     * result. Callers can read the same reference again afterwards.
     */
    private static <T> ResponseResult<T> await(AtomicReference<ResponseResult<T>> ref) {
        ScreensEnv.waitFor(() -> ref.get() != null);
        return ref.get();
    }

    /**
     * Scans the backend log from newest to oldest, so a resent request wins over the first one.
     * Returns null when no request hit the path.
     */
    static JsonObject lastRequest(String path) {
        List<JsonObject> requests = BackendServer.requests();
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).get("path").getAsString().equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    @Test
    public void appInitSignsRequestAndStoresConfigParts() {
        AtomicReference<ResponseResult<JSONObject>> result = new AtomicReference<>();
        HttpHelperUtils.appInit(RuntimeEnvironment.getApplication(), result::set);

        // Status code 1 marks success. The config parts are then read back from SharedPreferences,
        // for example order polling of 10 times at an interval of 5.
        assertEquals(1, await(result).getStatusCode());
        ConfigInfo.PayConfigInfo payConfig = SharedPreferencesHelper.getObject(ConfigInfo.PayConfigInfo.class);
        assertEquals(10, payConfig.getOrderPollingTimes());
        assertEquals(5, payConfig.getOrderPollingInterval());
        assertTrue(SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class).getPrivacyUrl()
                .startsWith(BASE + "/pages/"));
        assertEquals("[1,2,3,4,6]", SharedPreferencesHelper.getString("popup_scene"));
        // the init block carries only the base fields, with the unix time as client id
        JsonObject headers = lastRequest("/app/init").getAsJsonObject("headers");
        // The client header is Base64 text of a JSON object. After decoding, appid must be 10086
        // and the brand field must be absent.
        JsonObject client = JsonParser.parseString(new String(android.util.Base64.decode(
                headers.get("client").getAsString(), android.util.Base64.DEFAULT))).getAsJsonObject();
        assertEquals(10086, client.get("appid").getAsInt());
        assertFalse(client.has("brand"));
    }

    @Test
    public void wrongAppKeyFailsWithServerMessage() {
        // An app key that differs from the client's makes the backend reject the request
        // signature.
        BackendServer.settings().addProperty("app_key", "another-key");
        AtomicReference<ResponseResult<JSONObject>> result = new AtomicReference<>();
        HttpHelperUtils.uploadPlayerData(1, "token-1", result::set);

        // A rejected signature is still a normal answer from the main host. Status 0 carries the
        // server's message, and the spare host stays unused.
        assertEquals(0, await(result).getStatusCode());
        assertEquals("签名错误", result.get().getMessage());
        assertFalse(Url.useSpareUrl);
    }

    @Test
    public void answer201WithPopupIsCachedAndResentWithReceipt() {
        Role role = new Role();
        role.setRoleId("r-7");
        RoleManager.getInstance().setRole(role);
        // Tells the backend to answer /log/role with code 201 plus a list holding one pop-up URL.
        BackendServer.settings().add("answers", JsonParser.parseString(
                "{\"/log/role\":{\"code\":201,\"popup\":[\"{base}/pages/realname.html\"]}}"));
        AtomicReference<ResponseResult<JSONObject>> first = new AtomicReference<>();
        HttpHelperUtils.uploadPlayerData(2, "token-2", first::set);

        // Code 201 still counts as status 1. However, hasUrl is true, and the request is kept in
        // the cache with its response code and URL so it can be replayed.
        assertEquals(1, await(first).getStatusCode());
        assertTrue(first.get().hasUrl());
        HttpCacheManager.HttpCacheData cache = HttpCacheManager.getInstance().getCache();
        assertNotNull(cache);
        assertEquals("201", cache.getResponseCode());
        assertEquals(Url.BY_ROLE_LOG, cache.getUrl());

        // what the pop-up page's resendRequest does with its receipt
        AtomicReference<ResponseResult<JSONObject>> second = new AtomicReference<>();
        // Replays the cached URL and params with response code 201 and a receipt. The resent
        // request must carry both as the code and validation headers and keep roleId r-7 in its
        // body. It must also come back without a URL and leave the cache empty.
        HttpHelper.postRequest(cache.getUrl(), cache.getParams(), cache.getResponseCode(), "receipt-9", second::set);
        assertEquals(1, await(second).getStatusCode());
        assertFalse(second.get().hasUrl());
        assertNull(HttpCacheManager.getInstance().getCache());
        JsonObject resent = lastRequest("/log/role");
        assertEquals("201", resent.getAsJsonObject("headers").get("code").getAsString());
        assertEquals("receipt-9", resent.getAsJsonObject("headers").get("validation").getAsString());
        assertTrue(resent.get("body").getAsString().contains("\"roleId\":\"r-7\""));
    }

    @Test
    public void brokenMainHostSwitchesToSpareUrl() {
        // primary_down makes the main host fail, so the first /app/popup attempt fails and the
        // helper has to retry on the spare host.
        BackendServer.settings().addProperty("primary_down", true);
        AtomicReference<ResponseResult<JSONObject>> result = new AtomicReference<>();
        HttpHelperUtils.getPopupList(1, "", "token-3", result::set);

        assertEquals(1, await(result).getStatusCode());
        assertEquals(1, result.get().getData().optJSONArray("popup").length());
        assertTrue(Url.useSpareUrl);
        List<JsonObject> requests = new ArrayList<>();
        for (JsonObject request : BackendServer.requests()) {
            if (request.get("path").getAsString().equals("/app/popup")) {
                requests.add(request);
            }
        }
        // Expects exactly two attempts: the first with spare false and the second with spare true.
        // The successful answer holds one pop-up.
        assertEquals(2, requests.size());
        assertFalse(requests.get(0).get("spare").getAsBoolean());
        assertTrue(requests.get(1).get("spare").getAsBoolean());
    }

    @Test
    public void bodyCutOffMidStreamIsAFailure() throws Exception {
        // Port 0 lets the system pick a free loopback port, and a backlog of 1 is enough for the
        // single call.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    int last = 0;
                    // Reads the request until a carriage return follows a line feed, which marks
                    // the blank line ending the headers. This ensures the reply is sent only after
                    // the request is read.
                    for (int b; (b = in.read()) != -1 && !(last == '\n' && b == '\r'); ) {
                        last = b;
                    }
                    OutputStream out = socket.getOutputStream();
                    // Promises 100 body bytes but sends only 8 before the socket closes at the end
                    // of the try block, which cuts the JSON off.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n{\"code\":".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            AtomicReference<String> result = new AtomicReference<>();
            new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                    .url("http://127.0.0.1:" + server.getLocalPort() + "/log/role").build()).enqueue(new HttpCallback() {
                @Override
                public void onSuccess(int code, String data) {
                    result.set("success " + data);
                }

                @Override
                public void onFail(int code, Exception e) {
                    result.set("fail " + code);
                }
            });
            ScreensEnv.waitFor(() -> result.get() != null);
            // The callback must report failure with HTTP status 200 rather than pass the partial
            // body to onSuccess.
            assertEquals("fail 200", result.get());
        }
    }
}
