/*
 * Holds an activity, an order id and a type. startPay hands the order id to UPPayAssistEx as the
 * transaction number, together with MODE, and the plugin's result returns to that activity.
 */
package com.fenrivia.jms.pay.yinlian;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;

/**
 * 银联支付：调起银联支付控件；结果由 activity 的 onActivityResult 以 "pay_result" 返回
 */
public class UpPay {
    // "00" 正式环境，"01" 测试环境
    private static final String MODE = "00";

    private Activity mActivity;
    private String mOrderId;
    // "0" 订单支付，"1" 余额充值
    private String mType;

    public UpPay(Activity activity, String orderId, String type) {
        mActivity = activity;
        mOrderId = orderId;
        mType = type;
    }

    public void startPay() {
        // 获取交易流水号的接口不在Constants中，流水号在本地由订单号生成
        String tn = mOrderId;
        UPPayAssistEx.startPay(mActivity, null, null, tn, MODE);
    }
}
