/*
 * Turns a gift request from the web page into one of three prompts: launch an installed app,
 * install an APK already downloaded, or download one. getGift records the app's external files
 * directory in apkDir and requests the popup list with the latest logged-in user's token. The
 * first popup is parsed into a JumpTipsEntity. requestSuccess then picks a branch: an activity can
 * handle the jump URL, a file named by the MD5 of the download URL exists in apkDir, or neither.
 * Downloads go to a fixed temporary name and are renamed to that MD5 name, so later requests find
 * the cached APK.
 */
package com.velvonex.base.webview.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.velvonex.base.bean.User;
import com.velvonex.base.db.UserDao;
import com.velvonex.base.network.HttpCallBack;
import com.velvonex.base.network.HttpHelperUtils;
import com.velvonex.base.network.ResponseResult;
import com.velvonex.base.statistics.EventTrackingUtil;
import com.velvonex.base.utils.CommonUtils;
import com.velvonex.base.utils.DownloadHelper;
import com.velvonex.base.utils.FileUtils;
import com.velvonex.base.utils.Log;
import com.velvonex.base.utils.MD5Util;
import com.velvonex.base.utils.ToastUtil;
import com.velvonex.base.utils.UrlUtil;
import com.velvonex.base.webview.BaseJsImpl;
import com.velvonex.base.webview.entity.JumpTipsEntity;
import com.velvonex.base.widget.dialog.TipsDialog;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftPresenter {

    private final BaseJsImpl mBaseJsImpl;
    /**
     * Temporary name for a download in progress. It is deleted before each new download and
     * renamed once the download completes.
     */
    private static final String DOWNLOADING_FILE_NAME = "xingchengu_download.apk";
    /**
     * Set by getGift and read by every later step, so getGift must run first.
     */
    private String apkDir;

    public GiftPresenter(BaseJsImpl baseJsImpl) {
        mBaseJsImpl = baseJsImpl;
    }

    public void getGift(Context context, JSONObject data) {
        String giftId;
        if (data == null) {
            giftId = "";
        } else {
            // optString gives "" when the key is missing, the same as a null data object. An empty
            // id leaves the jump URL unchanged.
            giftId = data.optString("gift_id");
        }
        apkDir = context.getExternalFilesDir(null).getPath();
        request(context, giftId);
    }

    private void request(final Context context, final String giftId) {
        String accessToken = "";
        // With no logged-in user, the request is sent with an empty token.
        User user = UserDao.getInstance().getLatestLoginUser(0);
        if (user != null) {
            accessToken = user.getAccessToken();
        }
        HttpHelperUtils.getPopupList(6, "", accessToken, new HttpCallBack<JSONObject>() {
            @Override
            public void onFinished(ResponseResult<JSONObject> result) {
                try {
                    // A missing "popup" key or a parse error is caught. Like an empty array, it
                    // falls through to the failure toast.
                    JSONArray array = result.getData().getJSONArray("popup");
                    if (array.length() > 0) {
                        JumpTipsEntity jumpTipsEntity = new Gson().fromJson(array.get(0).toString(), JumpTipsEntity.class);
                        if (!TextUtils.isEmpty(giftId)) {
                            // For gift_id "42", this passes "gift_id=42" under the key "url" to
                            // UrlUtil.spliceUrlInUrl and stores the returned URL.
                            jumpTipsEntity.setJumpUrl(UrlUtil.spliceUrlInUrl(jumpTipsEntity.getJumpUrl(), "url", "gift_id=" + giftId));
                        }
                        requestSuccess(context, jumpTipsEntity);
                        // Returning here skips the failure toast below.
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                requestFail(context, "请到星辰谷app领取~");
            }
        });
    }

    private void requestSuccess(Context context, JumpTipsEntity jumpTipsEntity) {
        if (TextUtils.isEmpty(jumpTipsEntity.getJumpUrl())) {
            requestFail(context, "数据异常，请重试！");
        } else if (hasApp(context, jumpTipsEntity.getJumpUrl())) {
            showJumpTipsDialog(context, jumpTipsEntity);
        } else {
            // The same download URL always gives the same file name. So a download finished
            // earlier is found here, and only the install prompt is shown.
            String realFileName = MD5Util.md5(jumpTipsEntity.getDownloadUrl());
            File file = new File(apkDir, realFileName);
            if (file.exists()) {
                showInstallTips(context, apkDir + "/" + realFileName);
            } else {
                try {
                    // Everything in apkDir is deleted before a download is offered, so at most one
                    // renamed APK is kept. listFiles returns null if the directory cannot be
                    // listed.
                    File[] files = new File(apkDir).listFiles();
                    if (files != null) {
                        for (File subFile : files) {
                            String subFilePath = subFile.getPath();
                            boolean success = subFile.delete();
                            Log.d("delete file before download by " + subFilePath + " " + success);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                showDownloadTipsDialog(context, jumpTipsEntity);
            }
        }
    }

    private void showJumpTipsDialog(final Context context, final JumpTipsEntity jumpTipsEntity) {
        // Both prompt dialogs log a show event when built and a click event for each button. The
        // positive and negative buttons pass different first arguments.
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerShow(jumpTipsEntity.getPopupId(), 6, jumpTipsEntity.getPriority(), 4, jumpTipsEntity.getTitle(), jumpTipsEntity.getIsClose(), ""));
        TipsDialog dialog = new TipsDialog(context);
        dialog.setTips(jumpTipsEntity.getTitle(), jumpTipsEntity.getJumpText(), "取消", "启动");
        dialog.setOnClickListener(new TipsDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerClick(4, jumpTipsEntity.getPopupId(), 6, 4, jumpTipsEntity.getTitle(), ""));
                if (mBaseJsImpl != null) {
                    // Launching is handed to the JS bridge. Nothing happens if no bridge was
                    // given.
                    mBaseJsImpl.openApp(jumpTipsEntity.getJumpUrl());
                }
            }

            @Override
            public void onNegativeClick() {
                EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerClick(1, jumpTipsEntity.getPopupId(), 6, 4, jumpTipsEntity.getTitle(), ""));
            }
        });
        dialog.show();
    }

    private void showDownloadTipsDialog(final Context context, final JumpTipsEntity jumpTipsEntity) {
        EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerShow(jumpTipsEntity.getPopupId(), 6, jumpTipsEntity.getPriority(), 4, jumpTipsEntity.getTitle(), jumpTipsEntity.getIsClose(), ""));
        TipsDialog dialog = new TipsDialog(context);
        dialog.setTips(jumpTipsEntity.getTitle(), jumpTipsEntity.getDownloadText(), "取消", "下载");
        dialog.setOnClickListener(new TipsDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerClick(3, jumpTipsEntity.getPopupId(), 6, 4, jumpTipsEntity.getTitle(), ""));
                showDownloadDialog(context, jumpTipsEntity);
            }

            @Override
            public void onNegativeClick() {
                EventTrackingUtil.getInstance().saveEvent(EventTrackingUtil.popLayerClick(1, jumpTipsEntity.getPopupId(), 6, 4, jumpTipsEntity.getTitle(), ""));
            }
        });
        dialog.show();
    }

    private void requestFail(Context context, String msg) {
        ToastUtil.getInstance(context).showShortToast(msg);
    }

    private void showDownloadDialog(final Context context, final JumpTipsEntity jumpTipsEntity) {
        // Checked only after the user agrees to download. An empty URL gives a long toast instead.
        if (TextUtils.isEmpty(jumpTipsEntity.getDownloadUrl())) {
            ToastUtil.getInstance(context).showLongToast("下载失败，请重试！");
            return;
        }
        // Removes any leftover temporary file before DownloadHelper writes to the same name.
        File file = new File(apkDir, DOWNLOADING_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }

        DownloadHelper.getInstance().showDownloadDialog(context, jumpTipsEntity.getDownloadUrl(), apkDir, DOWNLOADING_FILE_NAME, false, new DownloadHelper.OnDownloadCallBack() {
            @Override
            public void onComplete(String filePath) {
                // Renames the file to the MD5 name that requestSuccess checks. The install prompt
                // here comes from DownloadHelper, not from showInstallTips below.
                String realFileName = MD5Util.md5(jumpTipsEntity.getDownloadUrl());
                FileUtils.getInstance().renameFile(filePath, apkDir + File.separator + realFileName);
                DownloadHelper.getInstance().showInstallTips(context, apkDir + File.separator + realFileName);
            }

            @Override
            public void onFail(String msg) {
                Log.e("GiftPresenter download apk fail, msg is " + msg);
                requestFail(context, "下载异常，请重试！");
            }
        });
    }

    private void showInstallTips(final Context context, final String path) {
        TipsDialog dialog = new TipsDialog(context);
        dialog.setTips("", "确认安装应用吗?", "取消", "安装");
        dialog.setOnClickListener(new TipsDialog.OnClickListener() {
            @Override
            public void onPositiveClick() {
                // Cancelling does nothing, so the APK stays in apkDir for the next request.
                CommonUtils.installApk(context, path);
            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialog.show();
    }

    private boolean hasApp(Context context, String uri) {
        Log.d("hasApp, uri is " + uri);
        PackageManager packageManager = context.getPackageManager();
        // Resolves the jump URL as a VIEW intent. A non-empty list from queryIntentActivities
        // means at least one activity can open it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, 0);
        return !list.isEmpty();
    }
}
