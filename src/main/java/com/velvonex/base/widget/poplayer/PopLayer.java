/*
 * Carries the settings of one pop layer, such as identity, priority, dialog, URLs, timing values
 * and texts, plus the raw JSON it came from. Callers get a Builder from getBuilder, set only the
 * values they need and call build. The constructor copies every Builder field into this object.
 * Everything except the original data and the interval strategy is final. Only the interval
 * strategy can be changed after construction, through its setter.
 */
package com.velvonex.base.widget.poplayer;

import android.app.Dialog;
import android.content.Context;

import com.velvonex.base.widget.poplayer.strategy.IIntervalStrategy;

import org.json.JSONObject;

/**
 * Unset values stay at their Java defaults: 0 for the int fields and null for the others.
 */
public class PopLayer {
    private final Context mContext;
    private final int mPopLayerId;
    private final int mPopLayerPriority;
    private final Dialog mPopLayerDialog;
    private final String mPopLayerUrl;
    private final int mPopLayerFrequency;
    private final int mPopLayerInterval;
    private final String mPopLayerDayInterval;
    private final int mPopLayerScene;
    private final int mPopLayerForm;
    private final int mPopLayerIsClose;
    private final String mPopLayerTitle;
    private final String mPopLayerJumpPath;
    private final String mPopLayerContent;
    private final String mPopLayerImage;
    private final int mPopLayerJumpType;
    private final String mPopLayerLandingUrl;
    private final int mPopLayerLevel;
    private final String mDownloadUrl;

    /**
     * Not final, but assigned only in the constructor and never reassigned in the shown code.
     */
    private JSONObject mOriginalData;
    /**
     * Not filled by the Builder. It stays null until setIntervalStrategy is called.
     */
    private IIntervalStrategy mIntervalStrategy;

    /**
     * Reads the builder once. Later setter calls on the same builder do not affect this instance,
     * but reference values such as the Dialog and the JSONObject are the same objects the builder
     * holds.
     */
    public PopLayer(Builder builder) {
        this.mContext = builder.mContext;
        this.mPopLayerId = builder.mPopLayerId;
        this.mPopLayerPriority = builder.mPopLayerPriority;
        this.mPopLayerDialog = builder.mPopLayerDialog;
        this.mPopLayerUrl = builder.mPopLayerUrl;
        this.mPopLayerFrequency = builder.mPopLayerFrequency;
        this.mPopLayerInterval = builder.mPopLayerInterval;
        this.mPopLayerDayInterval = builder.mPopLayerDayInterval;
        this.mPopLayerScene = builder.mPopLayerScene;
        this.mPopLayerForm = builder.mPopLayerForm;
        this.mPopLayerIsClose = builder.mPopLayerIsClose;
        this.mPopLayerTitle = builder.mPopLayerTitle;
        this.mPopLayerJumpPath = builder.mPopLayerJumpPath;
        this.mPopLayerContent = builder.mPopLayerContent;
        this.mPopLayerImage = builder.mPopLayerImage;
        this.mPopLayerJumpType = builder.mPopLayerJumpType;
        this.mPopLayerLandingUrl = builder.mPopLayerLandingUrl;
        this.mPopLayerLevel = builder.mPopLayerLevel;
        this.mDownloadUrl = builder.mDownloadUrl;
        // The JSONObject is shared rather than copied, so changes made to it elsewhere show up
        // through getOriginalData.
        this.mOriginalData = builder.mOriginalData;
    }

    public Context getContext() {
        return mContext;
    }

    public int getPopLayerId() {
        return mPopLayerId;
    }

    public int getPopLayerPriority() {
        return mPopLayerPriority;
    }

    /**
     * Returns the same Dialog instance given to the Builder, or null if none was set.
     */
    public Dialog getPopLayerDialog() {
        return mPopLayerDialog;
    }

    public String getPopLayerUrl() {
        return mPopLayerUrl;
    }

    public int getPopLayerFrequency() {
        return mPopLayerFrequency;
    }

    public int getPopLayerInterval() {
        return mPopLayerInterval;
    }

    public String getPopLayerDayInterval() {
        // Returned exactly as set. Unlike the other interval value, this one is kept as a String.
        return mPopLayerDayInterval;
    }

    public int getPopLayerScene() {
        return mPopLayerScene;
    }

    public int getPopLayerForm() {
        return mPopLayerForm;
    }

    public int getPopLayerIsClose() {
        // Returned as the raw int that was set; no mapping to a boolean is done here.
        return mPopLayerIsClose;
    }

    public String getPopLayerTitle() {
        return mPopLayerTitle;
    }

    public String getPopLayerJumpPath() {
        return mPopLayerJumpPath;
    }

    public String getPopLayerContent() {
        return mPopLayerContent;
    }

    public String getPopLayerImage() {
        return mPopLayerImage;
    }

    public int getPopLayerJumpType() {
        return mPopLayerJumpType;
    }

    public String getPopLayerLandingUrl() {
        return mPopLayerLandingUrl;
    }

    public int getPopLayerLevel() {
        return mPopLayerLevel;
    }

    public String getDownloadUrl() {
        return mDownloadUrl;
    }

    public JSONObject getOriginalData() {
        return mOriginalData;
    }

    /**
     * The Builder constructor is private, so this is the only way outside code gets one. Each call
     * returns a new, empty builder.
     */
    public static Builder getBuilder(){
        return new Builder();
    }

    /**
     * Can be called at any time after build, and it replaces any earlier strategy.
     */
    public void setIntervalStrategy(IIntervalStrategy intervalStrategy) {
        this.mIntervalStrategy = intervalStrategy;
    }

    public IIntervalStrategy getIntervalStrategy() {
        return mIntervalStrategy;
    }

    /**
     * Prints only the id, priority, dialog, URL, frequency, interval and scene. Texts, links and
     * the JSON data are not printed.
     */
    @Override
    public String toString() {
        return "PopLayer{" +
                "mPopLayerId=" + mPopLayerId +
                ", mPopLayerPriority=" + mPopLayerPriority +
                ", mDialog=" + mPopLayerDialog +
                ", mPopLayerUrl='" + mPopLayerUrl + '\'' +
                ", mPopLayerFrequency=" + mPopLayerFrequency +
                ", mPopLayerInterval=" + mPopLayerInterval +
                ", mPopLayerScene=" + mPopLayerScene +
                '}';
    }

    /**
     * Each setter stores one value and returns the same builder, so calls can be chained in any
     * order, and a value set twice keeps the last one.
     */
    public static class Builder{
        private Context mContext;
        private int mPopLayerId;
        private int mPopLayerPriority;
        private Dialog mPopLayerDialog;
        private String mPopLayerUrl;
        private int mPopLayerFrequency;
        private int mPopLayerInterval;
        private String mPopLayerDayInterval;
        private int mPopLayerScene;
        private int mPopLayerForm;
        private int mPopLayerIsClose;
        private String mPopLayerTitle;
        private String mPopLayerJumpPath;
        private String mPopLayerContent;
        private String mPopLayerImage;
        private int mPopLayerJumpType;
        private String mPopLayerLandingUrl;
        private int mPopLayerLevel;
        private String mDownloadUrl;
        private JSONObject mOriginalData;

        /**
         * Private, so instances come only from PopLayer.getBuilder.
         */
        private Builder(){}

        public Builder setContext(Context context) {
            this.mContext = context;
            return this;
        }

        public Builder setPopLayerId(int mPopLayerId) {
            this.mPopLayerId = mPopLayerId;
            return this;
        }

        public Builder setPopLayerPriority(int mPopLayerPriority) {
            this.mPopLayerPriority = mPopLayerPriority;
            return this;
        }

        public Builder setPopLayerDialog(Dialog mPopLayerDialog) {
            this.mPopLayerDialog = mPopLayerDialog;
            return this;
        }

        public Builder setPopLayerUrl(String mPopLayerUrl) {
            this.mPopLayerUrl = mPopLayerUrl;
            return this;
        }

        public Builder setPopLayerFrequency(int mPopLayerFrequency) {
            this.mPopLayerFrequency = mPopLayerFrequency;
            return this;
        }

        public Builder setPopLayerInterval(int mPopLayerInterval) {
            this.mPopLayerInterval = mPopLayerInterval;
            return this;
        }

        public Builder setPopLayerDayInterval(String mPopLayerDayInterval) {
            this.mPopLayerDayInterval = mPopLayerDayInterval;
            return this;
        }

        public Builder setPopLayerScene(int mPopLayerScene) {
            this.mPopLayerScene = mPopLayerScene;
            return this;
        }

        public Builder setPopLayerForm(int mPopLayerForm) {
            this.mPopLayerForm = mPopLayerForm;
            return this;
        }

        public Builder setPopLayerIsClose(int mPopLayerIsClose) {
            this.mPopLayerIsClose = mPopLayerIsClose;
            return this;
        }

        public Builder setPopLayerTitle(String mPopLayerTitle) {
            this.mPopLayerTitle = mPopLayerTitle;
            return this;
        }

        public Builder setPopLayerJumpPath(String mPopLayerJumpPath) {
            this.mPopLayerJumpPath = mPopLayerJumpPath;
            return this;
        }

        public Builder setPopLayerContent(String mPopLayerContent) {
            this.mPopLayerContent = mPopLayerContent;
            return this;
        }

        public Builder setPopLayerImage(String mPopLayerImage) {
            this.mPopLayerImage = mPopLayerImage;
            return this;
        }

        public Builder setPopLayerJumpType(int mPopLayerJumpType) {
            this.mPopLayerJumpType = mPopLayerJumpType;
            return this;
        }

        public Builder setPopLayerLandingUrl(String mPopLayerLandingUrl) {
            this.mPopLayerLandingUrl = mPopLayerLandingUrl;
            return this;
        }

        public Builder setPopLayerLevel(int mPopLayerLevel) {
            this.mPopLayerLevel = mPopLayerLevel;
            return this;
        }

        public Builder setDownloadUrl(String downloadUrl) {
            this.mDownloadUrl = downloadUrl;
            return this;
        }

        public Builder setOriginalData(JSONObject originalData) {
            this.mOriginalData = originalData;
            return this;
        }

        /**
         * Performs no validation. It may be called more than once, and each PopLayer produced
         * shares the builder's reference values.
         */
        public PopLayer build(){
            return new PopLayer(this);
        }
    }
}
