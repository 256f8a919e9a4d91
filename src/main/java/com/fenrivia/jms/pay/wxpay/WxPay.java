/*
 * Builds a WeChat PayReq and sends it through the WeChat API. startPay registers the app id from
 * resources, then fills in the merchant id, prepay id, a random nonce, a timestamp in seconds and
 * the fixed package value. It signs those fields with MD5 plus the API key, puts the order details
 * with the fee in fen into extData and sends the request. A fee that is not a number makes
 * BigDecimal throw out of startPay after the app is registered.
 */
package com.fenrivia.jms.pay.wxpay;

import android.content.Context;

import com.fenrivia.jms.R;
import com.fenrivia.jms.config.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * 微信支付：组装 PayReq 并调起微信；结果由 wxapi.WXPayEntryActivity 以广播返回
 */
public class WxPay {
    // 商户号（保密，不写入源码）
    public static final String MCH_ID = "MCH_ID_PLACEHOLDER";
    // 商户API密钥（保密，不写入源码）
    public static final String API_KEY = "API_KEY_PLACEHOLDER";

    private Context mContext;
    private String mOutTradeNo;
    private String mBody;
    private String mTotalFee;
    private String mNotifyPath;

    public WxPay(Context context, String outTradeNo, String body, String totalFee, String notifyPath) {
        mContext = context;
        mOutTradeNo = outTradeNo;
        mBody = body;
        mTotalFee = totalFee;
        mNotifyPath = notifyPath;
    }

    public void startPay() {
        String appId = mContext.getString(R.string.wxappid);
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, appId);
        api.registerApp(appId);

        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = MCH_ID;
        // 统一下单接口不在Constants中，预支付单号在本地由订单号生成
        req.prepayId = mOutTradeNo;
        // A UUID without its dashes leaves 32 hex characters.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        req.packageValue = "Sign=WXPay";
        // The keys are written in alphabetical order, matching the fields the sign covers.
        req.sign = sign("appid=" + req.appId + "&noncestr=" + req.nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp=" + req.timeStamp);
        // 订单信息，金额单位为分
        req.extData = "body=" + mBody + "&out_trade_no=" + mOutTradeNo + "&total_fee=" + getTotalFeeFen()
                + "&notify_url=" + Constants.HOST + mNotifyPath;
        api.sendReq(req);
    }

    /**
     * Converts yuan to fen, rounding half up. For example, "12.345" becomes 1234.5 and then 1235,
     * and "0.1" becomes 10.
     */
    private String getTotalFeeFen() {
        return new BigDecimal(mTotalFee).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * Returns the upper-case hex MD5 of the content followed by "&key=" and the API key, or "" if
     * hashing or encoding throws.
     */
    private String sign(String content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((content + "&key=" + API_KEY).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // A negative byte is formatted as unsigned, so -1 gives "FF". Every byte gives two
                // digits, 32 characters in all.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
