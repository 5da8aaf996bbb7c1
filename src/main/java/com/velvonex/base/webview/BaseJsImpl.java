/*
 * Exposes methods that web pages can call. Most page calls are logged, their JSON argument is
 * parsed on the calling thread, and the action is handed to the main thread, where a protected
 * hook or the gift presenter runs it. Results go back to the page through onCallback, which runs a
 * named JS function in whichever web view is attached. The window interface receives close
 * requests; the Context starts activities and is passed to the gift request.
 */
package com.velvonex.base.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.velvonex.base.bean.User;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.utils.Constants;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.ThreadPoolUtil;
import com.velvonex.base.webview.android.BaseAndroidWebView;
import com.velvonex.base.webview.presenter.GiftPresenter;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册为网页的 "unionMessage" 对象。js 调用在 WebView 的后台线程到达，
 * 因此页面动作都转到主线程执行；子类重写 protected 的钩子方法处理具体动作。
 */
public class BaseJsImpl {
    /**
     * Starts activities in openApp and openUrlInBrowser; a non-Activity context works here because
     * both intents add NEW_TASK.
     */
    protected Context mContext;
    /**
     * Preferred target for onCallback; the Android web view is used only when this is null.
     */
    protected BaseWebView mWebView;
    private BaseAndroidWebView mAndroidWebView;
    /**
     * Receives close requests; when it is unset, closeCurrentView does nothing.
     */
    private IJsWindow mJsWindow;

    public BaseJsImpl(Context context) {
        mContext = context;
    }

    public BaseJsImpl(Context context, BaseWebView webView) {
        mContext = context;
        mWebView = webView;
    }

    public void setJsWindow(IJsWindow jsWindow) {
        mJsWindow = jsWindow;
    }

    public void setWebView(BaseWebView webView) {
        mWebView = webView;
    }

    public void setAndroidWebView(BaseAndroidWebView androidWebView) {
        mAndroidWebView = androidWebView;
    }

    /**
     * 关闭承载网页的窗口
     */
    @JavascriptInterface
    public void closeCurrentView() {
        Log.d("closeCurrentView was called");
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check runs on the main thread, so it sees any window set or cleared
                // there before this task runs.
                if (mJsWindow != null) {
                    mJsWindow.onWindowClose();
                }
            }
        });
    }

    /**
     * 页面退出，同样关闭承载网页的窗口
     */
    @JavascriptInterface
    public void callExit() {
        Log.d("callExit was called");
        // Uses the same main-thread close path, so both page methods behave the same way.
        closeCurrentView();
    }

    @JavascriptInterface
    public String getRoleInfo() {
        // The base version returns an empty JSON object string, directly on the calling thread; a
        // subclass can override it.
        return "{}";
    }

    /**
     * 以 data 为参数调用页面的 js 函数 callbackName
     */
    public void onCallback(String callbackName, String data) {
        if (TextUtils.isEmpty(callbackName)) {
            return;
        }
        // JSONObject.quote escapes quotes, backslashes and control characters into a JS string
        // literal. For example, callback "onGift" with data {"a":1} gives onGift("{\"a\":1}").
        // Null data becomes "", so the function still gets one string argument; callbackName is
        // inserted as it is.
        final String script = callbackName + "(" + JSONObject.quote(data == null ? "" : data) + ")";
        Log.d("onCallback " + script);
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // Passing null discards the script's return value. With neither web view
                    // attached, the callback is dropped.
                    mWebView.evaluateJavascript(script, null);
                } else if (mAndroidWebView != null) {
                    mAndroidWebView.evaluateJavascript(script, null);
                }
            }
        });
    }

    /**
     * 通过 deep link 打开其他应用；地址为空时返回 false，没有应用能打开时抛出 ActivityNotFoundException
     */
    public boolean openApp(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return false;
        }
        // The URI decides which app handles the intent; NEW_TASK allows starting it from a
        // non-Activity context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
        return true;
    }

    /**
     * 在外部浏览器打开地址；withLogin 时带上当前用户的 access_token
     */
    public void openUrlInBrowser(String url, boolean withLogin) {
        Uri uri = Uri.parse(url);
        if (withLogin) {
            User user = UserDao.getInstance().getLatestLoginUser(0);
            if (user != null) {
                // The builder encodes the token as a query parameter. With no logged-in user, the
                // URL opens without it.
                uri = uri.buildUpon().appendQueryParameter(Constants.ACCESS_TOKEN, user.getAccessToken()).build();
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A missing browser is only logged, unlike in openApp, so the caller gets no sign of
            // failure.
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("openUrlInBrowser no browser for " + url);
        }
    }

    /**
     * SDK 功能地址，如 velvonex://sdk/usercenter/coupon?a=1：路径按 "/" 拆分（["", "usercenter", "coupon"]），参数放入 map
     */
    @JavascriptInterface
    public void jumpToFunctionByUrl(String url) {
        Log.d("jumpToFunctionByUrl was called: " + url);
        Uri uri = Uri.parse(url);
        // Opaque or pathless URLs are rejected before any work is queued.
        if (!uri.isHierarchical() || uri.getPath() == null) {
            Log.e("jumpToFunctionByUrl invalid url " + url);
            return;
        }
        // The first path segment is at index 1. A trailing "/" adds no empty element, because
        // split drops trailing empty strings: "/a/b/" gives ["", "a", "b"].
        final String[] paths = uri.getPath().split("/");
        final HashMap<String, Object> params = new HashMap<>();
        for (String key : uri.getQueryParameterNames()) {
            // Each key keeps only its first, decoded value, so later values of a repeated key are
            // lost.
            params.put(key, uri.getQueryParameter(key));
        }
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parsing is finished on the calling thread, and only the split path and map are
                // handed over, so the hook never sees the raw URL.
                jumpToFunctionByUrl(paths, params);
            }
        });
    }

    /**
     * Runs on the main thread with the split path and the query map. It is empty here, so the base
     * class ignores function URLs.
     */
    protected void jumpToFunctionByUrl(String[] paths, HashMap<String, Object> params) {
    }

    /**
     * 页面带着凭证 {"receipt":...} 重发上一个被弹窗拦下的请求
     */
    @JavascriptInterface
    public void resendRequestByH5(String json) {
        // Invalid JSON stops here, and nothing is queued.
        final JSONObject data = parse("resendRequestByH5", json);
        if (data != null) {
            ThreadPoolUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resendRequest(data);
                }
            });
        }
    }

    /**
     * Runs on the main thread with the parsed object containing the receipt; it is empty here.
     */
    protected void resendRequest(JSONObject data) {
    }

    /**
     * 页面请求 SDK 代发接口 {"uri":...,"body":{...},"callback":"js函数名","close":0|1}
     */
    @JavascriptInterface
    public void sendRequestByH5(String json) {
        final JSONObject data = parse("sendRequestByH5", json);
        if (data != null) {
            ThreadPoolUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendRequestByAction(data);
                }
            });
        }
    }

    /**
     * Runs on the main thread with the request object. It is empty here, so unless a subclass
     * overrides it, nothing is sent and no callback fires.
     */
    protected void sendRequestByAction(JSONObject data) {
    }

    /**
     * 页面打开其他应用 {"jump_path":...,"landing_url":...,"download_url":...}
     */
    @JavascriptInterface
    public void openOtherAppByH5(String json) {
        final JSONObject data = parse("openOtherAppByH5", json);
        if (data != null) {
            ThreadPoolUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openAppByH5(data);
                }
            });
        }
    }

    /**
     * Runs on the main thread with the parsed jump data; it is empty here, so the base class
     * ignores the request.
     */
    protected void openAppByH5(JSONObject data) {
    }

    /**
     * 权限说明页点击确认
     */
    @JavascriptInterface
    public void confirmPermission() {
        Log.d("confirmPermission was called");
        ThreadPoolUtil.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                permissionConfirm();
            }
        });
    }

    /**
     * Runs on the main thread after the page confirms; it is empty here.
     */
    protected void permissionConfirm() {
    }

    /**
     * 礼包页领取礼包 {"gift_id":...}
     */
    @JavascriptInterface
    public void getGift(String json) {
        final JSONObject data = parse("getGift", json);
        if (data != null) {
            ThreadPoolUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Gift claiming is handled here rather than in a hook. Each call builds a new
                    // GiftPresenter from this instance and passes it the host Context and the
                    // parsed data.
                    new GiftPresenter(BaseJsImpl.this).getGift(mContext, data);
                }
            });
        }
    }

    /**
     * 页面传来的参数必须是 JSON 对象，否则只记录错误，不执行动作
     */
    private JSONObject parse(String method, String json) {
        Log.d(method + " was called: " + json);
        try {
            // A null argument makes the constructor throw NullPointerException, which is caught
            // along with JSONException. So null, malformed text and a JSON array all return null.
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.e(method + " invalid json: " + json);
            return null;
        }
    }
}
