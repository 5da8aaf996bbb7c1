/*
 * Holds one popup entry from the popup-list response. Gson fills it in GiftPresenter, and its
 * fields are then read to build dialogs and tracking events.
 */
package com.velvonex.base.webview.entity;

import com.google.gson.annotations.SerializedName;

public class JumpTipsEntity {

    /**
     * Kept as an int from "is_close" and passed unchanged to the show-event tracking call.
     */
    @SerializedName("is_close")
    private int isClose;

    @SerializedName("popup_id")
    private int popupId;

    @SerializedName("download_text")
    private String downloadText;

    /**
     * Maps the JSON key "android_url". GiftPresenter downloads the APK from it and hashes it with
     * MD5 to name the cached file.
     */
    @SerializedName("android_url")
    private String downloadUrl;

    @SerializedName("jump_text")
    private String jumpText;

    /**
     * Maps "jump_path". GiftPresenter resolves it as a URI to test for an installed handler, and
     * may splice a gift id into it and store the result with setJumpUrl.
     */
    @SerializedName("jump_path")
    private String jumpUrl;

    /**
     * These two have no SerializedName, so Gson reads them from the keys "priority" and "title".
     */
    private int priority;
    private String title;


    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJumpText() {
        return jumpText;
    }

    public void setJumpText(String jumpText) {
        this.jumpText = jumpText;
    }

    public String getDownloadText() {
        return downloadText;
    }

    public void setDownloadText(String downloadText) {
        this.downloadText = downloadText;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getIsClose() {
        return isClose;
    }

    public void setIsClose(int isClose) {
        this.isClose = isClose;
    }

    public int getPopupId() {
        return popupId;
    }

    public void setPopupId(int popupId) {
        this.popupId = popupId;
    }
}
