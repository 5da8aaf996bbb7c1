/*
 * Singleton that runs callbacks one at a time, first in first out, per tag. init creates an empty
 * queue for a tag, add appends only when that queue exists, and each next pops and runs one
 * callback, then removes the tag once its queue is empty. So init must come before add, and after
 * the last callback runs, adds are dropped until init is called again.
 */
package com.velvonex.base.utils;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * 用于控制回调接口的调用顺序
 */
public class ActionBus {

    public static final String ACTION_POPUP = "ACTION_POPUP";

    private volatile static ActionBus mActionBus = null;

    private final HashMap<String, LinkedList<OnActionCallBack>> hashMap;

    private ActionBus() {
        hashMap = new HashMap<>(2);
    }

    public static ActionBus getInstance() {
        if (mActionBus == null) {
            synchronized (ActionBus.class) {
                if (mActionBus == null) {
                    mActionBus = new ActionBus();
                }
            }
        }
        return mActionBus;
    }

    /**
     * Replaces any existing queue, dropping callbacks not yet run.
     */
    public void init(String actionTag) {
        hashMap.remove(actionTag);
        LinkedList<OnActionCallBack> queue = new LinkedList<>();
        hashMap.put(actionTag, queue);
    }

    public void add(String actionTag, OnActionCallBack onActionCallBack) {
        // Adds before init, or after the tag's queue drained and was removed, are silently
        // ignored.
        if (hashMap.containsKey(actionTag)) {
            LinkedList<OnActionCallBack> queue = hashMap.get(actionTag);
            if (queue != null) {
                queue.offer(onActionCallBack);
            }
        }
    }

    public void next(String actionTag) {
        if (!hashMap.containsKey(actionTag)) {
            return;
        }
        LinkedList<OnActionCallBack> queue = hashMap.get(actionTag);
        if (queue == null || queue.isEmpty()) {
            return;
        }
        // The callback is removed before it runs, so calling next from inside onEvent runs the
        // following one.
        OnActionCallBack actionCallBack = queue.pop();
        actionCallBack.onEvent();
        if (queue.isEmpty()) {
            hashMap.remove(actionTag);
        }
    }

    public interface OnActionCallBack {

        void onEvent();
    }
}
