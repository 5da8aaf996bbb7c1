package com.velvonex.base.widget.poplayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.velvonex.base.statistics.EventTrackingUtil;
import com.velvonex.base.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps pop-layers keyed by URL and id and shows them one at a time in the order they were first
 * added. Each dialog's dismissal starts the next one until the queue is empty.
 */
public class PopLayerTask {

    public static final int POP_LAYER_DEFAULT = 1;
    public static final int POP_LAYER_ONCE = 2;
    public static final int POP_LAYER_INTERVAL = 3;
    public static final int POP_LAYER_DAY = 4;

    // normal：not invoke
    // show：showPopLayer was called and the queue is not empty, but the dialog of popLayer was not called back
    private static final int STATUS_NORMAL = 0;
    private static final int STATUS_SHOW = 1;

    private PopLayer mShowingPopLayer;

    /**
     * Starts at -1 so the first added level sets it. It only ever rises to the highest level seen
     * and is never lowered when a pop-layer is removed or the task finishes.
     */
    private int priority = -1;

    private Dialog mDialog;
    private OnDispatchListener onDispatchListener;
    private final List<PopLayerQueueListener> callbacks = new ArrayList<>();
    private final HashMap<String, PopLayer> popLayers = new HashMap<>();
    private LinkedList<String> mQueue = new LinkedList<>();

    private int status;

    public void addPopLayer(PopLayer popLayer) {
        if (mQueue == null) {
            Log.e("mQueue == null");
            createQueue();
        }

        addByPriority(popLayer);
        Log.s("addPopLayer mQueue:" + mQueue);
    }

    private void addByPriority(PopLayer popLayer) {
        final String key = composeKey(popLayer);

        // A duplicate key keeps its first place in the queue, but the map entry is replaced by the
        // newer pop-layer.
        if (!popLayers.containsKey(key)) {
            mQueue.add(key);
        }

        popLayers.put(key, popLayer);
        priority = Math.max(priority, popLayer.getPopLayerLevel());
    }

    private String composeKey(PopLayer popLayer) {
        String url = popLayer.getPopLayerUrl();
        int id = popLayer.getPopLayerId();
        // For example, url "a" and id 7 give "a&7". A null url gives "null&7".
        return url + "&" + id;
    }

    public void addCallBack(PopLayerQueueListener popLayerQueueListener) {
        if (popLayerQueueListener != null) {
            callbacks.add(popLayerQueueListener);
        }
    }

    public void setOnDispatchListener(OnDispatchListener onDispatchListener) {
        this.onDispatchListener = onDispatchListener;
    }

    public void show(Context context) {
        // Repeat calls are ignored while a chain is running. showPopLayer itself does not check
        // status, so calling it directly advances the queue.
        if (status == STATUS_SHOW) {
            return;
        }

        showPopLayer(context);
    }

    public void showPopLayer(final Context context) {
        // Set before the empty check so that finish() always ends with status back at
        // STATUS_NORMAL.
        status = STATUS_SHOW;

        if (mQueue == null || mQueue.isEmpty()) {
            Log.d("popLayer queue is empty");
            finish();
            return;
        }

        Log.s("To be show PopLayer, current queue size is " + mQueue.size());

        // LinkedList poll Method ： remove and return the first element
        String key = mQueue.poll();
        // The entry leaves the map with its key, shown or skipped, so the same pop-layer may be
        // queued again later.
        final PopLayer popLayer = popLayers.remove(key);

        if (popLayer == null) {
            Log.e("PopLayer == null");
            finish();
            return;
        }

        final int level = popLayer.getPopLayerLevel();

        // Sometimes some pop-ups need to be mandatory, such as user restrictions and remote-controlled pop-ups
        if (level > 100 || popLayer.getIntervalStrategy() == null) {
            realShow(context, popLayer);
            return;
        }

        // Let the interval strategy decide whether the pop-up may be shown now
        if (popLayer.getIntervalStrategy().judgeShow(context)) {
            realShow(context, popLayer);
        } else {
            // Go back to the previous step, continue in turn, if it is the last one, load the top active page,
            // or close the receiving task
            showPopLayer(context);
        }
    }

    /**
     * Clears the dispatch listener first, so a dialog dismissed later reports nothing. The queue
     * is not cleared and the dialog is not dismissed here.
     */
    public void interrupt() {
        onDispatchListener = null;

        final int size = callbacks.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PopLayerQueueListener listener = callbacks.get(i);
                listener.onPopLayerCancel();
            }
        }
        if (mShowingPopLayer != null && !TextUtils.isEmpty(mShowingPopLayer.getPopLayerUrl())) {
            // When the interruption was successful, mShowingPopLayer must be set to empty,
            // There is a scenario: an interruption at the time of exit will result in no dialog in the internal mQueue.
            // At this time, if a request is initiated, the mShowingPopLayer does not have a null value. This will affect the  status. , Dialog will be stuck (the original open activity, because the status causes the new dialog can not enter the queue, and then not open again)
            mShowingPopLayer = null;
        }
        // With status normal, the dismiss listener of a still-open dialog will not advance the
        // queue.
        status = STATUS_NORMAL;
    }

    public void remove(PopLayerQueueListener popLayerQueueListener) {
        try {
            callbacks.remove(popLayerQueueListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If status is still STATUS_SHOW, the dismissal makes the dismiss listener show the next
     * pop-layer.
     */
    public void closePopLayer() {
        try {
            if (mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void realShow(final Context context, PopLayer popLayer) {
        // Must be set before uploadShowEvent, which reads mShowingPopLayer.
        this.mShowingPopLayer = popLayer;
        uploadShowEvent(context);

        mDialog = mShowingPopLayer.getPopLayerDialog();
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After finish() or interrupt() the listener is null, so mShowingPopLayer is not read once
                // it may have been cleared.
                if (onDispatchListener != null) {
                    onDispatchListener.onDialogClose(mShowingPopLayer.getPopLayerUrl());
                }

                if (status != STATUS_NORMAL) {
                    Log.d("last popLayer was closed, show next");
                    showPopLayer(context);
                }
            }
        });
        mDialog.show();

        if (onDispatchListener != null) {
            onDispatchListener.onDialogShow(mShowingPopLayer.getPopLayerUrl());
        }
    }

    private void uploadShowEvent(Context context) {
        try {
            final int level = mShowingPopLayer.getPopLayerLevel();

            // Only levels below 100 are tracked, so forced user-limit pop-layers (level 102) send
            // no show event.
            if (level < 100) {
                EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerShow(
                        mShowingPopLayer.getPopLayerId(),
                        mShowingPopLayer.getPopLayerScene(),
                        mShowingPopLayer.getPopLayerPriority(),
                        mShowingPopLayer.getPopLayerForm(),
                        mShowingPopLayer.getPopLayerTitle(),
                        mShowingPopLayer.getPopLayerIsClose(),
                        mShowingPopLayer.getPopLayerJumpPath()
                ));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Notifies every queue listener each time it is called; the list is not cleared. onFinish
     * fires once, and then the dispatch listener is dropped.
     */
    public void finish() {
        final int size = callbacks.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                PopLayerQueueListener listener = callbacks.get(i);
                listener.onPopLayerQueueEnd();
            }
        }

        if (onDispatchListener != null) {
            onDispatchListener.onFinish();
            onDispatchListener = null;
        }

        mShowingPopLayer = null;
        mDialog = null;
        status = STATUS_NORMAL;
    }

    public int getPriority() {
        return priority;
    }


    private void createQueue() {
        mQueue = new LinkedList<>();
    }

    public int getPopLayerSize() {
        return mQueue.size();
    }

    public HashMap<String, PopLayer> getPopLayers() {
        return popLayers;
    }

    public PopLayer getShowPopLayerInfo() {
        // Returns null once the chain has finished or been interrupted.
        if (mShowingPopLayer != null && status == STATUS_SHOW) {
            return mShowingPopLayer;
        }
        return null;
    }
}
