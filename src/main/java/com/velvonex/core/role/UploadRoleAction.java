/*
 * Reports player data to the server when the stored LogSwitchInfo allows it and may show a dialog
 * based on the response. The response's popover object supplies limit, title and content; limit 0
 * shows a closable tip, limit 1 shows a dialog whose button ends the process, and any other value
 * shows nothing.
 */
package com.velvonex.core.role;

import android.content.Context;

import com.velvonex.base.bean.ConfigInfo;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.utils.SharedPreferencesHelper;
import com.velvonex.base.widget.dialog.CommonDialog;
import com.velvonex.base.widget.dialog.DialogUtils;

import org.json.JSONObject;

public class UploadRoleAction {
    private static UploadRoleAction uploadRoleAction;

    public static UploadRoleAction getInstance() {
        if (uploadRoleAction == null) {
            uploadRoleAction = new UploadRoleAction();
        }
        return uploadRoleAction;
    }

    private UploadRoleAction() {
    }

    public void uploadPlayerData(final Context context,
                                 int actionType,
                                 String accessToken) {
        //依据后台配置决定是否上报
        ConfigInfo.LogSwitchInfo logSwitchInfo = SharedPreferencesHelper.getObject(ConfigInfo.LogSwitchInfo.class);
        // Missing switch info counts as disabled, so nothing is sent before that config has been
        // stored.
        if (logSwitchInfo == null || !logSwitchInfo.whetherSendRoleInfo()) return;

        HttpHelperUtils.uploadPlayerData(actionType, accessToken, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> responseBody) {
                // A status code of 0 stops here without reading data, so only non-zero responses
                // can lead to a dialog.
                if (responseBody.getStatusCode() == 0) return;
                JSONObject dataObj = responseBody.getData().optJSONObject("popover");
                //popover 为空 -> 不弹窗;  popover 不为空 -> 去弹
                if (dataObj == null) return;
                // optInt gives 0 when limit is absent, so a popover without limit is shown as a
                // plain tip.
                int status = dataObj.optInt("limit");
                String title = dataObj.optString("title");
                String content = dataObj.optString("content");
                // Both texts must be non-empty; optString yields an empty string for an absent
                // key, so a popover missing title or content shows nothing.
                if (title.isEmpty() || content.isEmpty()) return;

                // status == 0 表示提示
                if (status == 0) {
                    showTipsDialog(context, title, content);
                } else if (status == 1) {
                    // status == 1 表示退出
                    showExitDialog(context, title, content);
                }
            }
        });
    }

    private void showTipsDialog(Context context, String title, String content) {
        DialogUtils.getInstance().showSingleTipsDialog(context, title, content, "关闭", null);
    }

    private void showExitDialog(Context context, String title, String content) {
        DialogUtils.getInstance().showSingleTipsDialog(context, title, content, "退出游戏", new CommonDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                // System.exit(0) ends the whole process at once; the negative button does nothing.
                System.exit(0);
            }

            @Override
            public void onNegativeClick() {

            }
        });
    }
}
