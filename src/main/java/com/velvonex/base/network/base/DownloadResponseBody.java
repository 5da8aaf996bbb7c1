package com.velvonex.base.network.base;

import com.velvonex.base.utils.ThreadPoolUtil;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * 包装下载响应体，读取时按 KB（含断点续传起点）回调 loading，与 start 的单位一致
 */
public class DownloadResponseBody extends ResponseBody {
    private long mStartPoint;
    private final DownloadListener mDownloadListener;
    private ResponseBody mResponseBody;
    private BufferedSource mBufferedSource;

    public DownloadResponseBody(long startPoint, DownloadListener downloadListener) {
        mStartPoint = startPoint;
        mDownloadListener = downloadListener;
    }

    public void setResponse(Response originalResponse) {
        mResponseBody = originalResponse.body();
        // a 200 answer is the whole file, counted from 0
        if (originalResponse.code() != HttpURLConnection.HTTP_PARTIAL) {
            mStartPoint = 0;
        }
    }

    @Override
    public MediaType contentType() {
        return mResponseBody.contentType();
    }

    @Override
    public long contentLength() {
        return mResponseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (mBufferedSource == null) {
            mBufferedSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
                private long totalRead = mStartPoint;
                private long lastKb = -1;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long read = super.read(sink, byteCount);
                    if (read != -1) {
                        totalRead += read;
                    }
                    final long kb = totalRead / 1024;
                    if (mDownloadListener != null && kb != lastKb) {
                        lastKb = kb;
                        ThreadPoolUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadListener.loading((int) kb);
                            }
                        });
                    }
                    return read;
                }
            });
        }
        return mBufferedSource;
    }
}
