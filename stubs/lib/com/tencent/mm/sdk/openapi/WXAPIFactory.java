// Stand-in for the WeChat (old libammsdk) API factory. It plays a phone where WeChat pays nothing and shares nothing:
// a payment request comes back at once to the app's <package>.wxapi.WXPayEntryActivity as cancelled (errCode -2),
// as the WeChat app would call back; a share request is not sent (sendReq returns false).
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String EXTRA_CALLBACK = "_wxapi_standin_callback";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq)) {
                    return false;
                }
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_CALLBACK, true);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_CALLBACK)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = -2; // cancelled, whatever the intent carries: this stand-in never pays
                handler.onResp(resp);
                return true;
            }
        };
    }
}
