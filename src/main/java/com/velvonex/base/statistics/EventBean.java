/*
 * Builds one analytics event as a nested map: initEventData puts a "center" JSON object (platform,
 * what) and a "data" JSON object of SDK, app and channel metadata into mEventData, and the setters
 * then add uid, a custom field, and who/when. The setters write into mData, mCenter and
 * mEventData, which stay null until initEventData runs, so it must be called first or they throw
 * NullPointerException. toString serializes the whole bean, including id and event, with Gson.
 */
package com.velvonex.base.statistics;

import com.google.gson.Gson;
import com.velvonex.base.utils.MetaInfo;
import com.velvonex.base.utils.PackageInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件埋点bean
 */

public class EventBean implements Serializable {

    private int id;

    private String event;

    /**
     * Top-level payload with keys "center", "data" and, once a setter runs, "custom_field"; a new
     * map is created on each initEventData call.
     */
    private Map<String, Object> mEventData;

    /**
     * The same instance is stored under "data" in mEventData, so a later put of "uid" appears in
     * the payload without re-adding it.
     */
    private JSONObject mData;

    /**
     * Shared with the "center" entry of mEventData the same way, so who/when written later land in
     * the payload.
     */
    private JSONObject mCenter;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Map<String, Object> getEventData() {
        return mEventData;
    }

    /**
     * 设置自定义字段,uid置空
     */
    public void setCustomFieldNoUid(JSONObject customField) {
        // uid is stored as an empty string rather than left out, and "custom_field" replaces any
        // value put before.
        try {
            mData.put("uid", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mEventData.put("custom_field", customField);
    }

    /**
     * 设置自定义字段,并写入当前uid
     */
    public void setCustomField(JSONObject customField) {
        try {
            // The uid is read when this is called, so a uid that changes afterwards is not
            // reflected in this event.
            mData.put("uid", EventTrackingUtil.getUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mEventData.put("custom_field", customField);
    }

    /**
     * 记录这一条数据埋点的位置和时间
     */
    public void setEventLocateAndTime(String eventLocate) {

        try {
            // Repeated calls overwrite who and when; the put of mCenter below re-stores the same
            // instance already under "center".
            mCenter.put("who", eventLocate);
            mCenter.put("when", System.currentTimeMillis());
            mEventData.put("center", mCenter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化事件埋点的数据
     */
    public void initEventData() {

        // Calling again discards the previous payload, so an earlier uid, custom field or who/when
        // is lost.
        mEventData = new HashMap<>();
        try {
            mCenter = new JSONObject();
            mCenter.put("platform", "app"); // 平台信息
            mCenter.put("what", "event"); // "what"字段代表我们上传的数据的类型
            mEventData.put("center", mCenter);

            mData = new JSONObject();
            mData.put("sdkversion", PackageInfo.getSDKVersion()); // sdk版本
            mData.put("middlewareversion", PackageInfo.getMiddlewareVersion()); // 中间件版本
            mData.put("appversion", PackageInfo.getGameVersionCode()); // 游戏版本号
            mData.put("packagename", PackageInfo.getApkPackageName()); // 包名
            mData.put("channel_id", MetaInfo.getChannelId()); // 渠道id
            mData.put("game_channel_id", MetaInfo.getPackageId()); // 包id
            mData.put("app_id", MetaInfo.getAppId()); // 游戏id
            mData.put("ad_id", PackageInfo.getAdId()); // 广告id
            mEventData.put("data", mData);

        } catch (JSONException e) {
            // A failing put skips every later step, so "center" or "data" can be missing from
            // mEventData.
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // A new Gson is created on each call and serializes the bean's fields reflectively, not
        // only the event map.
        return new Gson().toJson(this);
    }
}
