/*
 * A single boolean flag with a getter and a setter; it reads false until set.
 */
package com.velvonex.base.bean;

/**
 * 分享开关
 */
public class ShareSwitch {
    private boolean open;

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
