// Stand-in for the Yixin SDK's message-protocol value passed to YXAPIBaseBroadcastReceiver.onAfterYixinStart.
package im.yixin.sdk.channel;

public class YXMessageProtocol {
}
