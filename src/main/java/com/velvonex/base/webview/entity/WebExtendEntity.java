/*
 * A plain holder for pop-up page options. Fields that are never set keep their defaults of null, 0
 * and false.
 */
package com.velvonex.base.webview.entity;

/**
 * 弹窗网页的扩展信息：弹窗标识、样式、是否全屏
 */
public class WebExtendEntity {
    private String tag;
    private int popLayerForm;
    private boolean fullPage;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public int getPopLayerForm() {
        return popLayerForm;
    }

    public void setPopLayerForm(int popLayerForm) {
        this.popLayerForm = popLayerForm;
    }

    public boolean isFullPage() {
        return fullPage;
    }

    public void setFullPage(boolean fullPage) {
        this.fullPage = fullPage;
    }
}
