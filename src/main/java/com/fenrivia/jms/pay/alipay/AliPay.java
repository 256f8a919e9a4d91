/*
 * Builds the signed order string that Alipay's mobile payment expects. The constructor stores the
 * trade number, subject, fee, body and notify path. startPay writes them, together with the fixed
 * partner, seller and service fields, as key="value" pairs joined by "&". It then signs exactly
 * that text with SHA1withRSA, URL-encodes the Base64 signature and appends it along with
 * sign_type.
 */
package com.fenrivia.jms.pay.alipay;

import android.util.Base64;

import com.fenrivia.jms.config.Constants;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝支付：生成签名后的订单信息，交给 PayTask.pay
 */
public class AliPay {
    // 商户PID（保密，不写入源码）
    public static final String PARTNER = "PARTNER_PLACEHOLDER";
    // 商户收款账号（保密，不写入源码）
    public static final String SELLER = "SELLER_PLACEHOLDER";
    // 商户私钥，pkcs8格式（保密，不写入源码；未配置时签名为空）
    public static final String RSA_PRIVATE = "";

    private String mOutTradeNo;
    private String mSubject;
    private String mTotalFee;
    private String mBody;
    private String mNotifyPath;

    public AliPay(String outTradeNo, String subject, String totalFee, String body, String notifyPath) {
        mOutTradeNo = outTradeNo;
        mSubject = subject;
        mTotalFee = totalFee;
        mBody = body;
        mNotifyPath = notifyPath;
    }

    /**
     * 返回完整的、符合支付宝参数规范的订单信息
     */
    public String startPay() {
        String orderInfo = getOrderInfo();
        String sign = sign(orderInfo);
        try {
            // Base64 output can contain '+', '/' and '=', which would be changed when read as form
            // data. If encoding throws, the raw signature is used as it is.
            sign = URLEncoder.encode(sign, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The signature covers only orderInfo, so sign and sign_type must be appended after
        // signing and never included in the signed text.
        return orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
    }

    /**
     * Values are put in double quotes and are not escaped. notify_url is HOST followed by the
     * notify path, and it_b_pay sets a 30-minute payment window.
     */
    private String getOrderInfo() {
        String orderInfo = "partner=\"" + PARTNER + "\"";
        orderInfo += "&seller_id=\"" + SELLER + "\"";
        orderInfo += "&out_trade_no=\"" + mOutTradeNo + "\"";
        orderInfo += "&subject=\"" + mSubject + "\"";
        orderInfo += "&body=\"" + mBody + "\"";
        orderInfo += "&total_fee=\"" + mTotalFee + "\"";
        orderInfo += "&notify_url=\"" + Constants.HOST + mNotifyPath + "\"";
        orderInfo += "&service=\"mobile.securitypay.pay\"";
        orderInfo += "&payment_type=\"1\"";
        orderInfo += "&_input_charset=\"utf-8\"";
        orderInfo += "&it_b_pay=\"30m\"";
        return orderInfo;
    }

    /**
     * RSA(SHA1withRSA)签名；私钥未配置或无效时返回空串
     */
    private String sign(String content) {
        try {
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(RSA_PRIVATE, Base64.DEFAULT));
            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(keySpec);
            Signature signature = Signature.getInstance("SHA1WithRSA");
            signature.initSign(privateKey);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature on one line so it fits inside a single quoted value.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
