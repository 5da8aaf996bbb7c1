/*
 * Serves versioned game resources from local storage in place of network fetches. init takes the
 * given resource map, or else builds one via GameResourceUtil; it reads the CDN base URL only when
 * a map exists. shouldInterceptRequest returns a local response only when the URL's "?v=" version
 * equals the locally recorded one. Otherwise it returns null so the request proceeds normally.
 */
package com.velvonex.base.webview;

import android.content.Context;

import com.velvonex.base.utils.GameResourceUtil;
import com.velvonex.base.utils.Log;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import java.io.InputStream;
import java.util.Map;

public class WebViewLoadCacheHelper {
	private Map<String, String> mGameResHashMap;
	private Context mContext;
	private String gameResUrl;

	public WebViewLoadCacheHelper() {
	}

	public void init(Context context, Map<String, String> gameResHashMap) {
		this.mContext = context;
		if (gameResHashMap == null) {
			this.mGameResHashMap = GameResourceUtil.gameResObjectToHashMap();
		} else {
			this.mGameResHashMap = gameResHashMap;
		}
		if (mGameResHashMap != null) {
			gameResUrl = GameResourceUtil.getBaseCDNUrl();
		}
	}

	public WebResourceResponse shouldInterceptRequest(String url) {
		if (mGameResHashMap == null) {
			return null;
		}
		try {
			// Example: base + "ui/btn.png?v=3" becomes "ui/btn.png?v=3", then path "ui/btn.png"
			// and version "3"; if the map records "3" for that path, a local image/png stream is
			// returned.
			String resourcePathWithVersion = url.replace(gameResUrl, "");
			Log.e("resourcePathWithVersion:" + resourcePathWithVersion);
			String resType = GameResourceUtil.getResTypeWithURL(url);
			if (resourcePathWithVersion.contains("?v=")) {
				// split takes a regex, so the "?" is escaped; only the first two pieces are read.
				String[] urlList = resourcePathWithVersion.split("\\?v=");
				String resourcePathWithName = urlList[0];
				String resourceVersion = urlList[1];
				Log.e("resourceVersion:" + resourceVersion);
				String localGameResVersion = GameResourceUtil.getGameResVersion(mGameResHashMap, resourcePathWithName);
				Log.e("localGameResVersion:" + localGameResVersion);
				if (localGameResVersion != null && localGameResVersion.equals(resourceVersion)) {
					InputStream localGameRes = GameResourceUtil.getLocalGameRes(resourcePathWithName);
					// Types other than html, jpg, png and js are served as text/plain.
					String mimeType = "text/plain";
					if (resType.equals("html")) {
						mimeType = "text/html";
					} else if (resType.equals("jpg")) {
						mimeType = "image/jpeg";
					} else if (resType.equals("png")) {
						mimeType = "image/png";
					} else if (resType.equals("js")) {
						mimeType = "application/x-javascript";
					}
					Log.d("--------------------------------------------localGameRes:" + localGameRes);
					return new WebResourceResponse(mimeType, "UTF-8", localGameRes);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
