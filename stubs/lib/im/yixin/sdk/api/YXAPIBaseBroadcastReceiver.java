// Stand-in for the Yixin SDK's registration receiver base (the app subclasses it as share.yxapi.AppRegister).
// On the broadcast it registers the app id and calls onAfterYixinStart.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {

    protected abstract String getAppId();

    protected void onAfterYixinStart(YXMessageProtocol protocol) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        YXAPIFactory.createYXAPI(context, getAppId()).registerApp();
        onAfterYixinStart(new YXMessageProtocol());
    }
}
