package com.velvonex.base.network.base;

import com.velvonex.base.utils.ThreadPoolUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;

/**
 * Writes a response body into mFilePath/mFileName starting at byte mStartPoint (0 for a whole-file
 * answer), and reports to the listener on the UI thread.
 */
public class HttpDownloadCallback implements Callback {

    private String mFilePath;
    private String mFileName;
    private DownloadListener mDownloadListener;
    private long mStartPoint;

    public HttpDownloadCallback(String filePath, String fileName, long startPoint, DownloadListener downloadListener) {
        mFilePath = filePath;
        mFileName = fileName;
        mStartPoint = startPoint;
        mDownloadListener = downloadListener;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        if (mDownloadListener != null) {
            e.printStackTrace();
            ThreadPoolUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mDownloadListener.fail(0, "request error " + e.getMessage());
                }
            });
        }
    }

    @Override
    public void onResponse(final Call call, Response response) throws IOException {
        // An error answer is not written: fail fires with its status code.
        if (!response.isSuccessful()) {
            final int code = response.code();
            response.close();
            if (mDownloadListener != null) {
                ThreadPoolUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListener.fail(code, "response code " + code);
                    }
                });
            }
            return;
        }
        // Only a 206 answer continues at the resume offset; a 200 answer is the whole file.
        if (response.code() != HttpURLConnection.HTTP_PARTIAL) {
            mStartPoint = 0;
        }
        // An empty body counts as already downloaded: complete fires with the path and the file is
        // never opened.
        final long length = response.body().contentLength();
        if (length == 0) {
            if (mDownloadListener != null) {
                ThreadPoolUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListener.complete(getFile().getAbsolutePath());
                    }
                });
            }
            return;
        }
        if (mDownloadListener != null) {
            ThreadPoolUtil.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Total size in KB, counting bytes already on disk; e.g. a 1048576 resume
                    // offset plus a 2097152 body gives 3072.
                    mDownloadListener.start((length + mStartPoint) / 1024);
                }
            });
        }
        InputStream is = null;
        RandomAccessFile randomAccessFile = null;
        BufferedInputStream bis = null;
        byte[] buff = new byte[2048];
        int len;
        try {
            is = response.body().byteStream();
            bis = new BufferedInputStream(is);
            final File file = getFile();
            // 随机访问文件，可以指定断点续传的起始位置
            randomAccessFile = new RandomAccessFile(file, "rwd");
            // Bytes land at the resume offset, so after a 206 answer the file continues where the
            // earlier part stopped.
            randomAccessFile.seek(mStartPoint);
            while ((len = bis.read(buff)) != -1) {
                randomAccessFile.write(buff, 0, len);
            }
            // complete fires only after the stream reaches end of input.
            if (mDownloadListener != null) {
                ThreadPoolUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListener.complete(file.getAbsolutePath());
                    }
                });
            }
        } catch (final Exception e) {
            e.printStackTrace();
            // Stream or file errors go to loadFail; request errors go to fail with code 0, error
            // answers with their status code.
            if (mDownloadListener != null) {
                ThreadPoolUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDownloadListener.loadFail(e.getMessage());
                    }
                });
            }
        } finally {
            try {
                if (is != null) is.close();
                if(bis != null) bis.close();
                if (randomAccessFile != null) randomAccessFile.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private File getFile() {
        return new File(mFilePath, mFileName);
    }
}
