package testsupport;

import com.velvonex.base.url.RequestUrl;

import server.BackendServer;

/**
 * Points the SDK at the backend stand-in on 127.0.0.1; call before anything loads {@code Url}.
 */
public class Backend {
    public static String use() {
        String url = BackendServer.start();
        RequestUrl.BASE_URL = url;
        RequestUrl.SPARE_URL = url + "/spare";
        RequestUrl.EVENT_TRACK_URL = url;
        return url;
    }
}
