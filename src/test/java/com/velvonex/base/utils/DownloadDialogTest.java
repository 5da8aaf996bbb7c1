package com.velvonex.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.velvonex.base.widget.dialog.DownloadDialog;
import com.velvonex.screens.ScreensEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private Activity activity;
    private String url;
    private String dir;
    private final AtomicReference<String> result = new AtomicReference<>();
    private final DownloadHelper.OnDownloadCallBack callBack = new DownloadHelper.OnDownloadCallBack() {
        @Override
        public void onComplete(String filePath) {
            result.set("done " + filePath);
        }

        @Override
        public void onFail(String message) {
            result.set("fail " + message);
        }
    };

    @Before
    public void setUp() {
        activity = ScreensEnv.start();
        url = testsupport.Backend.use() + "/download/gift.apk";
        dir = activity.getExternalFilesDir(null).getPath();
    }

    private DownloadDialog show() {
        DownloadHelper.getInstance().showDownloadDialog(activity, url, dir, "gift.apk", false, callBack);
        Dialog dialog = ScreensEnv.dialog();
        assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());
        return (DownloadDialog) dialog;
    }

    @Test
    public void progressRunsToTheEndAndOffersInstall() {
        DownloadDialog dialog = show();
        ScreensEnv.waitFor(() -> result.get() != null);
        assertEquals("100%", ScreensEnv.text(dialog, "jh_tv_progress"));
        assertFalse(dialog.isShowing());
        assertEquals("done " + dir + File.separator + "gift.apk", result.get());
        assertEquals(524288, new File(dir, "gift.apk").length());

        DownloadHelper.getInstance().showInstallTips(activity, dir + "/gift.apk");
        Dialog tips = ScreensEnv.dialog();
        assertEquals("确认安装应用吗?", ScreensEnv.text(tips, "jh_tv_content"));
        ScreensEnv.click(tips, "btn_positive");
        android.content.Intent install = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.velvonex.game.velvonex.middleware.fileprovider/external_files/gift.apk",
                install.getDataString());
    }

    @Test
    public void onlyOneDownloadAtATimeAndCancelFreesIt() {
        DownloadDialog dialog = show();
        DownloadHelper.getInstance().showDownloadDialog(activity, url, dir, "other.apk", false, callBack);
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog == ScreensEnv.dialog());

        ScreensEnv.click(dialog, "jh_tv_cancel");
        assertFalse(dialog.isShowing());
        // a cancelled download tells the caller nothing, and a new one may start
        DownloadDialog next = show();
        assertTrue(next != dialog);
        ScreensEnv.click(next, "jh_tv_cancel");
        ScreensEnv.settle();
        assertNull(result.get());
    }
}
