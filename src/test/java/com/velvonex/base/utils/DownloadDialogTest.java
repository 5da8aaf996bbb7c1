/*
 * Checks the download dialog end to end against the local test backend. That backend serves a file
 * whose byte i is i % 251. A partial file is resumed with a Range request and ends byte-identical,
 * an error status fails the callback, and a second start is refused while one runs. Cancelling
 * frees the slot for a new download. The shared callBack writes "done <path>" or "fail <message>"
 * into result, which each test polls with ScreensEnv.waitFor. After a finished download, the
 * install prompt and the content URI it hands to the installer are checked.
 */
package com.velvonex.base.utils;

import static org.junit.Assert.assertArrayEquals;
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
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogTest {
    private Activity activity;
    private String url;
    private String dir;
    /**
     * Set by whichever callback method fires; it stays null after a cancelled download, which the
     * cancel test asserts.
     */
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
        // Backend.use() gives the base URL of the local test server; the tests expect gift.apk
        // there to be 524288 bytes long.
        url = testsupport.Backend.use() + "/download/gift.apk";
        dir = activity.getExternalFilesDir(null).getPath();
    }

    private DownloadDialog show() {
        // The first test passes false in the fifth argument and expects resuming; the second test
        // passes true and expects the file to be rewritten.
        DownloadHelper.getInstance().showDownloadDialog(activity, url, dir, "gift.apk", false, callBack);
        Dialog dialog = ScreensEnv.dialog();
        // Fails at once if the helper opened no dialog, for example because it refused the
        // request.
        assertTrue(dialog instanceof DownloadDialog && dialog.isShowing());
        return (DownloadDialog) dialog;
    }

    @Test
    public void partialDownloadResumesToTheEndAndOffersInstall() throws Exception {
        // 100000 bytes already on disk (byte i = i % 251, as the server sends them)
        byte[] whole = new byte[524288];
        for (int i = 0; i < whole.length; i++) {
            whole[i] = (byte) (i % 251);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "gift.apk"))) {
            out.write(whole, 0, 100000);
        }
        DownloadDialog dialog = show();
        ScreensEnv.waitFor(() -> result.get() != null);
        // progress counts the resumed part too
        assertEquals("100%", ScreensEnv.text(dialog, "jh_tv_progress"));
        assertFalse(dialog.isShowing());
        assertEquals("done " + dir + File.separator + "gift.apk", result.get());
        // Byte-for-byte equality proves the resumed bytes landed at the right offset, with nothing
        // duplicated or skipped.
        assertArrayEquals(whole, Files.readAllBytes(new File(dir, "gift.apk").toPath()));
        // The server log keeps each request's headers as JSON; the string match looks for the
        // Range header sent for the resume.
        assertTrue(BackendServer.requests().stream().anyMatch(request ->
                request.getAsJsonObject("headers").toString().contains("\"range\":\"bytes=99999-\"")));

        DownloadHelper.getInstance().showInstallTips(activity, dir + "/gift.apk");
        Dialog tips = ScreensEnv.dialog();
        assertEquals("确认安装应用吗?", ScreensEnv.text(tips, "jh_tv_content"));
        ScreensEnv.click(tips, "btn_positive");
        // Clicking the positive button starts the install activity, which Robolectric records
        // instead of launching.
        android.content.Intent install = org.robolectric.Shadows.shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.velvonex.game.velvonex.middleware.fileprovider/external_files/gift.apk",
                install.getDataString());
    }

    @Test
    public void errorAnswerFailsAndWholeAnswerStartsTheFileAnew() throws Exception {
        // The server has no such file and answers 404, which the helper reports through onFail
        // with the status code.
        url = url.replace("gift.apk", "missing.apk");
        show();
        ScreensEnv.waitFor(() -> result.get() != null);
        assertEquals("fail response code 404", result.get());

        // without a Range header the server sends the whole file, written from its start
        try (FileOutputStream out = new FileOutputStream(new File(dir, "gift.apk"))) {
            // 1000 zero bytes: if the download appended to them instead of starting over, the file
            // would be 1000 + 524288 = 525288 bytes long.
            out.write(new byte[1000]);
        }
        // Cleared so the wait below sees only the second download's outcome.
        result.set(null);
        url = url.replace("missing.apk", "gift.apk");
        DownloadHelper.getInstance().showDownloadDialog(activity, url, dir, "gift.apk", true, callBack);
        ScreensEnv.waitFor(() -> result.get() != null);
        byte[] file = Files.readAllBytes(new File(dir, "gift.apk").toPath());
        assertEquals(524288, file.length);
        // Byte 1000 must be 1000 % 251 = 247 from the server, not a leftover zero.
        assertEquals((byte) (1000 % 251), file[1000]);
    }

    @Test
    public void onlyOneDownloadAtATimeAndCancelFreesIt() {
        DownloadDialog dialog = show();
        // A second request while the first dialog runs only shows a toast; the running dialog
        // stays the latest one.
        DownloadHelper.getInstance().showDownloadDialog(activity, url, dir, "other.apk", false, callBack);
        assertEquals("正在下载", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog == ScreensEnv.dialog());

        // Cancelling dismisses the dialog and must clear the running state, otherwise the next
        // show() would hit the toast path.
        ScreensEnv.click(dialog, "jh_tv_cancel");
        assertFalse(dialog.isShowing());
        // a cancelled download tells the caller nothing, and a new one may start
        DownloadDialog next = show();
        assertTrue(next != dialog);
        ScreensEnv.click(next, "jh_tv_cancel");
        // Lets pending work finish, so a late callback from either cancelled download would show
        // up in result.
        ScreensEnv.settle();
        assertNull(result.get());
    }
}
