// Stand-in for the Yixin SDK's request base class.
package im.yixin.sdk.api;

public abstract class BaseReq {
    public String transaction;
}
