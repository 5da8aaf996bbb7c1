/*
 * Wraps an HttpCallBack so that popup data on a response goes to PopLayerManager before the
 * subclass gets the result through its two-argument onFinished. Results without popups are passed
 * on at once with a delay of 0. When popups are present, the scene is updated first. The popups
 * are then either queued and shown, with the result delivered when the queue ends together with
 * the elapsed milliseconds, or only queued, with the result delivered at once.
 */
package com.velvonex.base.network;

import android.content.Context;
import android.os.SystemClock;

import com.velvonex.base.utils.Log;
import com.velvonex.base.widget.poplayer.PopLayerManager;
import com.velvonex.base.widget.poplayer.PopLayerQueueListener;
import com.velvonex.base.widget.poplayer.PopLayerSceneHelper;

import org.json.JSONArray;

public abstract class HttpPopLayerCallBack<T> implements HttpCallBack<T> {
    private final Context mContext;
    private final String mTag;
    //默认，true，直接显示弹窗，记录耗时
    private boolean showDirect = true;
    private final String scene;

    /**
     * @param tag   弹窗标识
     * @param scene 弹窗场景
     */
    public HttpPopLayerCallBack(Context context, String tag, String scene) {
        mContext = context;
        mTag = tag;
        this.scene = scene;
    }

    /**
     * @param tag        弹窗标识
     * @param scene      弹窗场景
     * @param showDirect true，直接显示弹窗；false，只添加弹窗，不直接显示
     */
    public HttpPopLayerCallBack(Context context, String tag, String scene, boolean showDirect) {
        mContext = context;
        mTag = tag;
        this.showDirect = showDirect;
        this.scene = scene;
    }

    @Override
    public void onFinished(final ResponseResult<T> responseResult) {
        // A null result is forwarded as well, so onFinished(result, delayed) can receive null.
        if (responseResult == null || !responseResult.hasUrl()) {
            onFinished(responseResult, 0);
            return;
        }
        JSONArray popArr = responseResult.getPopLayerUrlArray();
        if (popArr == null || popArr.length() <= 0) {
            onFinished(responseResult, 0);
            return;
        }
        PopLayerSceneHelper.getInstance().updateScene(scene);
        if (showDirect) {
            // elapsedRealtime is monotonic, so the reported delay measures how long the shown
            // popups held the flow, unaffected by wall-clock changes.
            final long startTime = SystemClock.elapsedRealtime();
            PopLayerManager.getInstance(mContext).addAndShow(mTag, popArr, new PopLayerQueueListener() {
                @Override
                public void onPopLayerQueueEnd() {
                    long delayed = SystemClock.elapsedRealtime() - startTime;
                    Log.d("HttpPopLayerCallBack show popLayer, delayed is " + delayed);
                    HttpPopLayerCallBack.this.onFinished(responseResult, delayed);
                }

                @Override
                public void onPopLayerCancel() {
                    Log.d("HttpPopLayerCallBack popLayer cancel");
                    // On cancel only onPopupCancel runs; the two-argument onFinished is not called
                    // for this result.
                    HttpPopLayerCallBack.this.onPopupCancel(responseResult);
                }
            });
        } else {
            PopLayerManager.getInstance(mContext).add(mTag, popArr);
            onFinished(responseResult, 0);
        }
    }

    public abstract void onFinished(ResponseResult<T> responseResult, long delayed);

    /**
     * Empty by default; override it to react when the shown popups are cancelled.
     */
    public void onPopupCancel(ResponseResult<T> responseResult) {
    }
}
