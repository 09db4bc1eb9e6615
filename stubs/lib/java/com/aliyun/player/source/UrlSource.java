// Stand-in for the AliPlayer SDK's UrlSource (getUri/setUri) that the app fills in before
// AliyunVodPlayerView.setLocalSource; not the real SDK.
package com.aliyun.player.source;

public class UrlSource {

    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
