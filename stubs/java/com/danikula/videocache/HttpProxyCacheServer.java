// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache): no local caching proxy
// is started, so every URL is played from its source, as the library does when its proxy is not running.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
