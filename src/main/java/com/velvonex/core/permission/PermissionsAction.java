/*
 * Decides whether to ask for READ_PHONE_STATE at runtime and continues the caller's flow through
 * the callback given to requestPermissions. That callback is kept in a field because it may fire
 * later, from the tips dialog or from the permission result. Other channels get the callback at
 * once; the Xingchen channel reads a tip strategy and a page URL from stored config, may show
 * PermissionsTipsDialog, and may request the permission with a cool-down after a denial. The
 * dialog path resumes in onPermissionsTipsConfirm, and the system result comes back in through
 * onRequestPermissionsResult.
 */
package com.velvonex.core.permission;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.callback.PermissionListener;
import com.velvonex.base.statistics.EventTrackingUtil;
import com.velvonex.base.utils.ChannelConfigUtil;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.PermissionUtil;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.utils.TimeUtil;

import java.util.List;

/**
 * 仅星辰渠道仅采集 read_phone_state 权限，
 * 且根据配置判断请求策略、展示弹窗。
 */
public class PermissionsAction {
    private static PermissionsAction mPermissionsAction = null;

    private final PermissionUtil mPermissionUtil = new PermissionUtil();

    /**
     * 权限提示策略（未获取到配置时默认为 1）：
     * status 为 1，展示弹窗，确认后按默认流程请求权限；
     * status 为 2，展示弹窗，不请求权限；
     * 其余值，不展示弹窗，按默认流程请求权限。
     */
    private int permissionTipStatus;

    public static PermissionsAction getInstance() {
        if (mPermissionsAction == null) {
            mPermissionsAction = new PermissionsAction();
        }
        return mPermissionsAction;
    }

    public interface OnPermissionsCallback {
        void onCallback();
    }

    /**
     * Replaced by each requestPermissions call; the dialog confirm and the permission result both
     * call whichever callback was stored last.
     */
    private OnPermissionsCallback mOnPermissionsCallback;

    /**
     * 运行时请求权限；
     * 仅星辰渠道，做逻辑处理；
     * 其余渠道，回调继续执行
     */
    public void requestPermissions(Context context, OnPermissionsCallback callback) {
        Log.d("start request permissions");
        mOnPermissionsCallback = callback;
        // 仅星辰渠道，作特殊处理；其余渠道，直接执行回调接口
        if (!ChannelConfigUtil.isXingchenChannel()) {
            mOnPermissionsCallback.onCallback();
            return;
        }

        ConfigInfo.SwitchInfo switchInfo = SharedPreferencesHelper.getObject(ConfigInfo.SwitchInfo.class);
        // With no stored switch info the strategy falls back to 1, so a first run without config
        // still shows the tip whenever a page URL is stored.
        permissionTipStatus = switchInfo == null ? 1 : switchInfo.getPermissionTipStatus();
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.permissionsSwitch(permissionTipStatus));

        //判断读取手机状态权限授权，否则进行授权处理
        if (PermissionUtil.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            Log.d("read phone state had grand");
            mOnPermissionsCallback.onCallback();
            return;
        }

        String permissionRequestUrl = null;
        if (SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class) != null) {
            permissionRequestUrl = SharedPreferencesHelper.getObject(ConfigInfo.UrlInfo.class).getPermissionRequestUrl();
        }
        // 1.之前没有展示此弹窗过&&
        // 2.权限请求说明页的配置接口不为空&&
        // 3.当前策略为展示权限提示
        if (!SharedPreferencesHelper.getBoolean("IS_PM_TIPS_SHOWED")
                && !TextUtils.isEmpty(permissionRequestUrl)
                && (permissionTipStatus == 1 || permissionTipStatus == 2)) {
            showTips(context, permissionRequestUrl);
            return;
        }

        // 策略为 2 时不再执行权限请求，直接回调
        if (permissionTipStatus == 2) {
            mOnPermissionsCallback.onCallback();
        } else {
            checkPermissions(context);
        }
    }

    /**
     * 权限弹窗Tips提示
     */
    private void showTips(Context context, String permissionRequestUrl) {
        Log.d("show permissions tips dialog");
        // 展示之
        PermissionsTipsDialog poplayerDialog = new PermissionsTipsDialog(context);
        poplayerDialog.setUrl(permissionRequestUrl);
        poplayerDialog.show();
    }

    private void checkPermissions(Context context) {
        Log.d("start check permissions");
        // 距上次被拒绝超过配置的间隔（小时）才再次请求权限
        int lastTime = SharedPreferencesHelper.getInt("LAST_REQUEST_PHONE_STATUS_PERMISSION_TIME");
        int nowTime = TimeUtil.unixTime();
        Log.d("last request phone permission time is " + (nowTime - lastTime));
        ConfigInfo.InitParamInfo initParamInfo = SharedPreferencesHelper.getObject(ConfigInfo.InitParamInfo.class);
        // The configured interval is in hours and is converted with 3600; for an interval of 24
        // the limit is 86400, so after a denial stamped at time t the next request happens only
        // once now minus t exceeds 86400. With no InitParamInfo stored, no request is made and the
        // callback runs directly.
        if (initParamInfo != null && (nowTime - lastTime) > 3600 * initParamInfo.getPermissionRequestInterval()) {
            // 有效期内只请求一次
            EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.requestPermission(Manifest.permission.READ_PHONE_STATE));

            mPermissionUtil.requestPermission(context, Manifest.permission.READ_PHONE_STATE, 11010, new PermissionListener() {
                @Override
                public void onGranted() {
                    Log.d("project request READ_PHONE_STATE onGranted");
                    EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.permissionRequestResult(Manifest.permission.READ_PHONE_STATE, 1));
                    mOnPermissionsCallback.onCallback();
                }

                @Override
                public void onDenied(List<String> denyList) {
                    Log.d("project request READ_PHONE_STATE onDenied");
                    EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.permissionRequestResult(Manifest.permission.READ_PHONE_STATE, 0));
                    // Only a denial stamps the time, so a grant never starts the cool-down; both
                    // results still continue through the callback.
                    SharedPreferencesHelper.save("LAST_REQUEST_PHONE_STATUS_PERMISSION_TIME", TimeUtil.unixTime());
                    mOnPermissionsCallback.onCallback();
                }
            });
        } else {
            mOnPermissionsCallback.onCallback();
        }
    }

    public void onPermissionsTipsConfirm(Context context) {
        Log.d("confirm permissions tips by dialog");
        SharedPreferencesHelper.save("IS_PM_TIPS_SHOWED", true);

        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.permissionsClick());

        // Strategy 1 goes on to the cool-down check and request; otherwise, which here means
        // strategy 2 since only 1 and 2 show the tip, the callback runs without a request.
        if (permissionTipStatus == 1) {
            checkPermissions(context);
        } else {
            mOnPermissionsCallback.onCallback();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Routes the system result to the same PermissionUtil instance that issued the request in
        // checkPermissions, so the host must call this on the singleton.
        mPermissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private PermissionsAction() {
    }
}
