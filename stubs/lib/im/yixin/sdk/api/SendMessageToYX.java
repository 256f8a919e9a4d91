// Stand-in for the Yixin SDK's share request.
package im.yixin.sdk.api;

public class SendMessageToYX {

    public static class Req extends BaseReq {
        public static final int YXSceneSession = 0;

        public YXMessage message;
        public int scene;
    }
}
