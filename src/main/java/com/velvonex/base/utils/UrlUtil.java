/*
 * Builds page URLs. One method appends app, channel and access-token query parameters; the other
 * adds a parameter to a URL that sits, encoded, inside another URL's query.
 */
package com.velvonex.base.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.velvonex.base.bean.User;
import com.velvonex.base.db.UserDao;

public class UrlUtil {

    /**
     * 给弹窗地址拼上应用、渠道和当前用户的 token
     */
    public static String appendCommonParams(String url) {
        // Empty input and opaque URIs such as "mailto:a@b" are returned unchanged; only
        // hierarchical URIs get the parameters.
        if (TextUtils.isEmpty(url) || !Uri.parse(url).isHierarchical()) {
            return url;
        }
        // Without a logged-in user, the token parameter is still appended, with an empty value.
        String token = "";
        User user = UserDao.getInstance().getLatestLoginUser(0);
        if (user != null) {
            token = user.getAccessToken();
        }
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("app_id", MetaInfo.getAppId())
                .appendQueryParameter("channel_id", MetaInfo.getChannelId())
                .appendQueryParameter(Constants.ACCESS_TOKEN, token)
                .build().toString();
    }

    /**
     * url 的参数 key 的值本身是一个地址，把 param 拼到这个内层地址上。
     * 例：app://open?url=https%3A%2F%2Fa.com%2Fgift 拼 gift_id=1 得 app://open?url=https%3A%2F%2Fa.com%2Fgift%3Fgift_id%3D1
     */
    public static String spliceUrlInUrl(String url, String key, String param) {
        Uri uri = Uri.parse(url);
        // If the key is absent or its value is empty, the URL is returned unchanged.
        if (!uri.isHierarchical() || TextUtils.isEmpty(uri.getQueryParameter(key))) {
            return url;
        }
        // getQueryParameter returns the decoded first value, so the parameter is spliced into the
        // plain inner URL, which is encoded again when the query is rebuilt.
        String inner = uri.getQueryParameter(key);
        inner += (inner.contains("?") ? "&" : "?") + param;
        // The query is cleared and rebuilt in its original order. If key repeats, every one of its
        // values is replaced by the same spliced inner URL; other parameters keep all their
        // values.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            for (String value : uri.getQueryParameters(name)) {
                builder.appendQueryParameter(name, key.equals(name) ? inner : value);
            }
        }
        return builder.build().toString();
    }
}
