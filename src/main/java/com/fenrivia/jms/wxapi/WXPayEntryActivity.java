/*
 * Receives the pay SDK's result intent. handleIntent passes it to onResp through this handler, and
 * an intent the SDK does not handle just closes the screen. onResp turns errCode into a message,
 * broadcasts both under yusoul.broadcast.action and finishes.
 */
package com.fenrivia.jms.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenrivia.jms.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：把结果广播给 PayWayActivity / RechargeActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, getString(R.string.wxappid));
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        String msg;
        // Only 0 and -2 get their own text; -1 or any other code becomes 支付失败, while the "type"
        // extra still carries the raw code so receivers can tell them apart.
        if (resp.errCode == 0) {
            msg = "支付成功";
        } else if (resp.errCode == -2) {
            msg = "支付已取消";
        } else {
            msg = "支付失败";
        }
        Intent intent = new Intent("yusoul.broadcast.action");
        intent.putExtra("data", msg);
        intent.putExtra("type", resp.errCode);
        sendBroadcast(intent);
        finish();
    }
}
