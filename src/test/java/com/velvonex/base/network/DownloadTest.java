package com.velvonex.base.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.DownloadHelper;
import com.velvonex.base.utils.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import server.BackendServer;
import testsupport.Backend;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private static final String BASE = Backend.use();
    private static final int SIZE = 524288;
    private File dir;

    @Before
    public void setUp() {
        AppManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        BackendServer.resetSettings();
        BackendServer.requests().clear();
        dir = RuntimeEnvironment.getApplication().getExternalFilesDir("apk");
    }

    private static byte[] expected(int from, int to) {
        byte[] bytes = new byte[to - from];
        for (int i = from; i < to; i++) {
            bytes[i - from] = (byte) (i % 251);
        }
        return bytes;
    }

    private File partialFile(String name, int length) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(expected(0, length));
        }
        return file;
    }

    @Test
    public void dialogResumesPartialDownloadToTheWholeFileWithFullProgress() throws Exception {
        File file = partialFile("gift.tmp", 100000);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<String> done = new AtomicReference<>();
        DownloadHelper.getInstance().showDownloadDialog(activity, BASE + "/download/gift.apk", dir.getPath(),
                "gift.tmp", false, new DownloadHelper.OnDownloadCallBack() {
                    @Override
                    public void onComplete(String filePath) {
                        done.set(filePath);
                    }

                    @Override
                    public void onFail(String message) {
                        done.set("fail: " + message);
                    }
                });

        HttpHelperTest.await(() -> done.get() != null);
        assertEquals(file.getAbsolutePath(), done.get());
        assertArrayEquals(expected(0, SIZE), Files.readAllBytes(file.toPath()));
        JsonObject request = HttpHelperTest.lastRequest("/download/gift.apk");
        assertEquals("bytes=99999-", request.getAsJsonObject("headers").get("range").getAsString());
        // progress counts the resumed part too, in the unit of the total
        TextView progress = ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId("jh_tv_progress"));
        assertEquals("100%", progress.getText().toString());
    }
}
