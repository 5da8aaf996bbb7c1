/*
 * Holds one process-wide manager that turns a JSON array of pop-layer entries into PopLayer
 * objects through PopLayersFactory. The results are handed, grouped by tag, to a single Dispatcher
 * that queues, shows and interrupts them. addAndShow chains add and show so that show runs only
 * after the factory finishes and the dispatcher holds the new layers. Replacing the instance also
 * replaces the dispatcher and its queue.
 */
package com.velvonex.base.widget.poplayer;

import android.app.Activity;
import android.content.Context;

import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class PopLayerManager {

    private final Context mContext;

    /**
     * Built in the constructor. Callers still check it for null before each use.
     */
    private Dispatcher mDispatcher;

    private static PopLayerManager mInstance;

    private PopLayerManager(Context context) {
        mContext = context;
        mDispatcher = new Dispatcher(mContext);
    }

    /**
     * Not synchronized. The context argument is used only when a new instance is built; on later
     * calls it is ignored.
     */
    public static PopLayerManager getInstance(Context context) {
        // Built again once the activity it was built with is gone, so pop-layers show in a live one
        if (mInstance == null || (mInstance.mContext instanceof Activity && ((Activity) mInstance.mContext).isDestroyed())) {
            mInstance = new PopLayerManager(context);
        }
        return mInstance;
    }

    public void interrupt() {
        if (mDispatcher != null) {
            mDispatcher.interrupt();
        }
    }

    /**
     * Show runs even for a null or empty array, because add still reports onFinish with an empty
     * list.
     */
    public void addAndShow(final String tag, final JSONArray popLayerUrlArray, final PopLayerQueueListener popLayerQueueListener) {
        add(tag, popLayerUrlArray, new OnAddListener() {
            @Override
            public void onAdd(PopLayer popLayer) {
                Log.s("PopLayerManager has added " + popLayer);
            }

            @Override
            public void onFinish(List<PopLayer> popLayers) {
                Log.s("All popLayer has been added to the queue. The length is " + popLayers.size());
                PopLayerManager.this.show(tag, popLayerQueueListener);
            }
        });
    }

    public void add(String tag, JSONArray popLayerUrlArray) {
        add(tag, popLayerUrlArray, null);
    }

    /**
     * For a null or empty array, the listener gets onFinish with an empty list and the dispatcher
     * is left untouched. Otherwise the dispatcher receives the layers before the listener's
     * onFinish, so a show started from there sees them.
     */
    public void add(final String tag, final JSONArray popLayerUrlArray, final OnAddListener onAddListener) {
        if (popLayerUrlArray == null || popLayerUrlArray.length() <= 0) {
            Log.e("popLayerUrlArray error:" + popLayerUrlArray);
            if (onAddListener != null) {
                onAddListener.onFinish(new ArrayList<PopLayer>());
            }
            return;
        }

        Log.d("start create popLayer by factory");

        PopLayersFactory popLayersFactory = new PopLayersFactory();
        popLayersFactory.create(mContext, tag, popLayerUrlArray, new OnAddListener() {
            @Override
            public void onAdd(PopLayer popLayer) {
                if (onAddListener != null) {
                    onAddListener.onAdd(popLayer);
                }
            }

            @Override
            public void onFinish(List<PopLayer> popLayers) {
                if (mDispatcher != null) {
                    mDispatcher.addPopLayer(tag, popLayers);
                }
                if (onAddListener != null) {
                    onAddListener.onFinish(popLayers);
                }
            }
        });
    }

    /**
     * Returns null when there is no dispatcher. PopLayerJsImpl.getPopInfo then answers with an
     * empty object.
     */
    public PopLayer getShowPopLayerInfo() {
        if (mDispatcher != null) {
            return mDispatcher.getShowPopLayerInfo();
        }
        return null;
    }

    public void show(String tag, PopLayerQueueListener popLayerQueueListener) {
        if (mDispatcher != null) {
            Log.d("PopLayerManager start show popLayer");
            mDispatcher.showPopLayer(tag, popLayerQueueListener);
        }
    }

    /**
     * onAdd is called per created layer and onFinish once with the whole list.
     */
    public interface OnAddListener {
        void onAdd(PopLayer popLayer);

        void onFinish(List<PopLayer> popLayers);
    }
}
