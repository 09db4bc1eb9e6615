// Stand-in for the Weibo SDK 4.x Oauth2AccessToken that LoginActivity reads (getUid); not the
// real SDK. SsoHandler makes one for the signed-in account.
package com.sina.weibo.sdk.auth;

public class Oauth2AccessToken {

    private final String uid;

    public Oauth2AccessToken(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
