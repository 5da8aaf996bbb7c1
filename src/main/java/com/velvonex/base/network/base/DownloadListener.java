package com.velvonex.base.network.base;

/**
 * 下载回调，start 与 loading 的单位都是 KB（含断点续传已下载部分）
 */
public interface DownloadListener {
    void start(long totalKb);

    void loading(int progress);

    void complete(String filePath);

    void fail(int code, String message);

    void loadFail(String message);
}
