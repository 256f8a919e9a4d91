// Stand-in for the WeChat (old libammsdk) response class handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
}
