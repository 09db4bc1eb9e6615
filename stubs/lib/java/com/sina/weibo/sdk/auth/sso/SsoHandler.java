// Stand-in for the Weibo SDK 4.x SsoHandler (authorize, authorizeCallBack) that LoginActivity
// calls; not the real SDK. A plain sign-in service: authorize() answers at once. With no
// signed-in account it answers cancel(); with one (set by setSignedInUid, or the system
// property "weibo.uid") it answers onSuccess with a token whose getUid() is that uid.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

public class SsoHandler {

    private static volatile String signedInUid;

    /**
     * The activity is ignored here, while the Weibo SDK uses it to open its sign-in screen.
     */
    public SsoHandler(Activity activity) {
    }

    /**
     * The stand-in's own: sets (or with null clears) the account that authorize() signs in,
     * e.g. from a test. Takes precedence over the system property "weibo.uid".
     */
    public static void setSignedInUid(String uid) {
        signedInUid = uid;
    }

    public void authorize(WbAuthListener listener) {
        String uid = signedInUid;
        if (uid == null || uid.isEmpty()) {
            uid = System.getProperty("weibo.uid");
        }
        if (uid == null || uid.isEmpty()) {
            listener.cancel();
        } else {
            listener.onSuccess(new Oauth2AccessToken(uid));
        }
    }

    /** authorize() answers at once, so there is no activity result to handle. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
