/*
 * Routes a web page's file chooser request to the shared WebImageChooserHelper, which then handles
 * picking the file.
 */
package com.velvonex.base.webview;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页选择文件（图片）时交给 WebImageChooserHelper，由网页所在的 Activity 打开相机或相册
 */
public class BaseWebChromeClient extends WebChromeClient {
    private final Context mContext;

    public BaseWebChromeClient(Context context) {
        mContext = context;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // The helper is bound only when the context is an Activity, because opening the camera or
        // gallery needs one. The callback is handed over in either case.
        if (mContext instanceof Activity) {
            WebImageChooserHelper.getInstance().bind((Activity) mContext);
        }
        WebImageChooserHelper.getInstance().onShowFileChooser(filePathCallback);
        // Returning true tells the WebView that the chooser is handled and that filePathCallback
        // will be answered.
        return true;
    }
}
