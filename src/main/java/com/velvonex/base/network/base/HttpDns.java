package com.velvonex.base.network.base;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Dns;

/**
 * 带超时的域名解析，超时后按解析失败处理
 */
public class HttpDns implements Dns {
    private final long mTimeoutSeconds;

    /**
     * @param timeoutSeconds 解析超时（秒）
     */
    public HttpDns(int timeoutSeconds) {
        mTimeoutSeconds = timeoutSeconds;
    }

    @Override
    public List<InetAddress> lookup(final String hostname) throws UnknownHostException {
        FutureTask<List<InetAddress>> task = new FutureTask<>(new Callable<List<InetAddress>>() {
            @Override
            public List<InetAddress> call() throws Exception {
                return Dns.SYSTEM.lookup(hostname);
            }
        });
        Thread thread = new Thread(task, "HttpDns");
        thread.setDaemon(true);
        thread.start();
        try {
            return task.get(mTimeoutSeconds, TimeUnit.SECONDS);
        } catch (Exception e) {
            task.cancel(true);
            UnknownHostException exception = new UnknownHostException("dns lookup failed for " + hostname);
            exception.initCause(e);
            throw exception;
        }
    }
}
