/*
 * Broadcast receiver that gives the Yixin SDK this app's id and does nothing more once Yixin has
 * started.
 */
package com.fenrivia.jms.share.yxapi;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

public class AppRegister extends YXAPIBaseBroadcastReceiver {

	@Override
	protected String getAppId() {
		return "YOUR_YIXIN_APP_ID";
	}

	@Override
	protected void onAfterYixinStart(YXMessageProtocol context) {
	}
}
