package com.velvonex.base.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velvonex.base.network.base.DownloadListener;
import com.velvonex.base.utils.AppManager;
import com.velvonex.base.utils.DownloadHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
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
    public void dialogResumesPartialDownloadToTheWholeFile() throws Exception {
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
        JsonObject request = BackendServer.requests().get(0);
        assertEquals("bytes=99999-", request.getAsJsonObject("headers").get("range").getAsString());
    }

    @Test
    public void progressIsReportedInTheUnitOfTheTotal() throws Exception {
        partialFile("update.tmp", 262144);
        List<Long> starts = new ArrayList<>();
        List<Integer> progress = new ArrayList<>();
        AtomicReference<String> done = new AtomicReference<>();
        HttpHelper.download(BASE + "/download/gift.apk", dir.getPath(), "update.tmp", 262144, new DownloadListener() {
            @Override
            public void start(long totalKb) {
                starts.add(totalKb);
            }

            @Override
            public void loading(int kb) {
                progress.add(kb);
            }

            @Override
            public void complete(String filePath) {
                done.set(filePath);
            }

            @Override
            public void fail(int code, String message) {
                done.set("fail");
            }

            @Override
            public void loadfail(String message) {
                done.set("loadfail");
            }
        });

        HttpHelperTest.await(() -> done.get() != null && !progress.isEmpty() && progress.get(progress.size() - 1) == 512);
        assertEquals(List.of(512L), starts);
        assertTrue(progress.get(0) >= 256);
        assertTrue(progress.size() > 2);
    }
}
