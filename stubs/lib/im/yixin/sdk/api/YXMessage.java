// Stand-in for the Yixin SDK's share message.
package im.yixin.sdk.api;

public class YXMessage {
    public String title;
    public String description;

    public YXMessage(YXMessageData messageData) {
    }

    public interface YXMessageData {
    }
}
