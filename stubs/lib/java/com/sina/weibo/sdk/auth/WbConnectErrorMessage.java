// Stand-in for the Weibo SDK 4.x WbConnectErrorMessage that LoginActivity reads
// (getErrorMessage) in WbAuthListener.onFailure; not the real SDK.
package com.sina.weibo.sdk.auth;

public class WbConnectErrorMessage {

    private final String errorMessage;

    public WbConnectErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
