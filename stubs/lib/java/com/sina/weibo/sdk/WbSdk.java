// Stand-in for the Weibo SDK 4.x WbSdk.install(Context, AuthInfo) that LoginActivity calls; not
// the real SDK. It only keeps the app's AuthInfo; sign-in is answered by auth.sso.SsoHandler.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public final class WbSdk {

    private static AuthInfo authInfo;

    private WbSdk() {
    }

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }
}
