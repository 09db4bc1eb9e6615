package com.taltero.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.taltero.app.App;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Started by WeChat with the result of a login or share request. The result is posted on EventBus
 * (LoginActivity, SceneFragment, HorizontalDetailActivity and ListPlayerActivity subscribe) and
 * this invisible screen closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handle() uses api, so it must exist before the first intent is handled.
        api = WXAPIFactory.createWXAPI(this, App.appId, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // After this, getIntent() returns the latest intent and not the one that first started the
        // screen.
        setIntent(intent);
        handle(intent);
    }

    /** An intent that is not from WeChat just closes the screen. */
    private void handle(Intent intent) {
        // When this returns true, onReq or onResp is called and closes the screen instead.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests started from WeChat are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // The response is posted before finish(), so subscribers get it even as this screen
        // closes.
        EventBus.getDefault().post(resp);
        finish();
    }
}
