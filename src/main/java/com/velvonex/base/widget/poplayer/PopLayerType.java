/*
 * Pop-up types. Each one pairs a queue tag with a server scene number, running from 1 for
 * LOGIN_AFTER to 4 for USER_LIMIT.
 */
package com.velvonex.base.widget.poplayer;

/**
 * 弹窗类型：tag 为队列标识，scene 为服务端弹窗场景
 */
public enum PopLayerType {
    LOGIN_AFTER("login_after", 1),
    PAY_AFTER("pay_after", 2),
    EXIT("exit", 3),
    USER_LIMIT("user_limit", 4);

    private final String tag;
    private final int scene;

    PopLayerType(String tag, int scene) {
        this.tag = tag;
        this.scene = scene;
    }

    public String getTag() {
        return tag;
    }

    public int getScene() {
        return scene;
    }
}
