// Stand-in for the Weibo SDK 4.x WbAuthListener that LoginActivity implements; not the real SDK.
package com.sina.weibo.sdk.auth;

public interface WbAuthListener {

    void onSuccess(Oauth2AccessToken token);

    void onFailure(WbConnectErrorMessage error);

    void cancel();
}
