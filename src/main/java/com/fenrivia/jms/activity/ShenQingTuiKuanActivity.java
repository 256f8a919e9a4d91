/*
 * Lets a user ask for a refund on one order, identified by the intent extras orderId, orderNo and
 * orderMoney. On creation the screen first loads any existing refund record for that order. With
 * no record, the amount, reason and explanation fields stay open and the submit button shows. With
 * a record, the fields are filled from it and locked, the button is hidden, and a status image
 * appears, plus the refusal reason for status "0". Submitting checks the three fields and caps the
 * amount at the order payment. It then asks for confirmation and posts with the user id from the
 * "bfuser" store; success locks the form the same way.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenQingTuiKuanActivity extends BaseActivity {

    private final static String TAG = "ShenQingTuiKuanActivity";
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.tvOrderNo)
    private TextView tvOrderNo;
    @ViewInject(R.id.tvOrderMoney)
    private TextView tvOrderMoney;
    @ViewInject(R.id.edTuiKuanJinE)
    private EditText edTuiKuanJinE;
    @ViewInject(R.id.edTuiKuanYuanYin)
    private EditText edTuiKuanYuanYin;
    @ViewInject(R.id.edTuiKuanShuoMing)
    private EditText edTuiKuanShuoMing;
    @ViewInject(R.id.btnSubbitShenqing)
    private Button btnSubbitShenqing;

    @ViewInject(R.id.img_status)
    private ImageView imgStatus;// 三种不同的图片
    @ViewInject(R.id.ed_refuse_reason)
    private EditText edRefuseReason;
    @ViewInject(R.id.tv_refuse_reason)
    private TextView tvRefuseReason;// 拒绝原因，状态为0时显示



    /**
     * Fetched inside refundReq on every submission rather than at startup; only the stored login
     * id is read from it.
     */
    private SharePreferenceUtil spfLogin;

    /**
     * All three are read from the intent extras in initVariableAndView. mOrderMoney is the refund
     * cap and must parse as a float when the form is validated.
     */
    String mOrderId;
    String mOrderMoney;
    String mOrderNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_tui_kuan);
        ViewUtils.inject(this);
        // Must run before refundDetail, which posts mOrderId; otherwise the order id would not yet
        // have been read from the intent.
        initVariableAndView();
        // 查询该订单有没有退款记录
        refundDetail();
    }

    /**
     * initVariable && initView
     */
    @Override
    protected void initVariableAndView() {
        tvAbove.setText("申请退款");
        // getExtras() is used directly, so this screen must be started with a bundle that holds
        // these three keys.
        mOrderId = getIntent().getExtras().getString("orderId");

        mOrderNo = getIntent().getExtras().getString("orderNo");
        mOrderMoney = getIntent().getExtras().getString("orderMoney");

        tvOrderNo.setText("订单编号:" + mOrderNo);
        // The raw extra text is shown, e.g. an orderMoney of "50" appears as 付款金额:￥50.
        tvOrderMoney.setText("付款金额:￥" + mOrderMoney);

    }

    @OnClick({R.id.btnSubbitShenqing, R.id.linBack})
    private void MyOnClick(View v) {
        switch (v.getId()) {
            // 返回键
            case R.id.linBack:
                this.finish();
                break;
            // 发送退款请求
            case R.id.btnSubbitShenqing:
                IsRefundFormatAndRefundReq();
                break;

        }
    }


    // 提交退款申请
    public void refundReq(String refundMoney, String applyReason, String refundExplain) {

        spfLogin = SharePreferenceUtil.getInstance(
                ShenQingTuiKuanActivity.this, "bfuser");

        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The user id comes from the login info saved under "bfuser", so a login must have been
        // stored there before submitting.
        String userId = spfLogin.getLoginInfo().getId();

        params.addBodyParameter("userId", userId);// 用户ID
        params.addBodyParameter("orderId", mOrderId);// 订单ID
        // The trimmed text is sent as typed, not the parsed float; "20" goes out as "20" even
        // though the confirmation showed 20.0.
        params.addBodyParameter("refundMoney", refundMoney);// 退款金额
        params.addBodyParameter("applyReason", applyReason);// 退款原因
        params.addBodyParameter("refundExplain", refundExplain);// 退款说明
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://shop.example/mobile/user/refundApply/save",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        showWaitDialog("正在提交退款申请！", true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        ShenQingTuiKuanActivity.this.dismissDialog();
                        String isStr = YString.checkHttpReturn(responseInfo.result);
                        if (isStr.equals("ok")) {
                            showToast("提交退款申请成功！");

                            // Removing the key listeners makes the three fields read-only, and
                            // hiding the button blocks a second submission from this screen. This
                            // is the same locked state refundDetail shows for an existing record.
                            edTuiKuanJinE.setKeyListener(null);
                            edTuiKuanYuanYin.setKeyListener(null);
                            edTuiKuanShuoMing.setKeyListener(null);
                            btnSubbitShenqing.setVisibility(View.GONE);
                        } else {
                            showToast(isStr);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {

                        // The wait dialog is dismissed on failure as well as on success, so it
                        // never stays open after the request ends.
                        ShenQingTuiKuanActivity.this.dismissDialog();
                        showToast("您的网络不佳，请稍后再试！");
                    }
                });


    }

    // 查询该订单的退款记录
    public void refundDetail() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", mOrderId);// 订单ID
        httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://shop.example/mobile/user/refundApply/load", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        showWaitDialog("正在查找订单状态！", true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        Log.i(TAG, responseInfo.result);

                        dismissDialog();
                        String isStr = YString.checkHttpReturn(responseInfo.result);
                        // Only an "ok" reply is parsed further; checkHttpReturn returns just a
                        // status string, so the raw body is parsed again below.
                        if (isStr.equals("ok")) {

                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // getString returns the JSON text of the data object, so an empty
                                // object compares equal to "{}". That case means no record exists
                                // yet, and the form stays open with the submit button visible.
                                if (jsonObject.getString("data").equals("{}")) {
                                    btnSubbitShenqing.setVisibility(View.VISIBLE);
                                    imgStatus.setVisibility(View.GONE);
                                    tvRefuseReason.setVisibility(View.GONE);
                                } else {
                                    JSONObject jobData = jsonObject.getJSONObject("data");
                                    // All five reads happen before any view is changed. A missing
                                    // key throws JSONException into the catch, which leaves the
                                    // screen as it was apart from the parse-failure toast.
                                    String refundMoney = jobData.getString("refundMoney");
                                    String refundExplain = jobData.getString("refundExplain");
                                    String applyReason = jobData.getString("applyReason");
                                    String refuseReason = jobData.getString("reason");
                                    String status = jobData.getString("status");
                                    imgStatus.setVisibility(View.VISIBLE);
                                    // Status "0" shows the refusal reason and the refuse image,
                                    // "1" the succuss image and "2" the weichuli image. Any other
                                    // value leaves the image visible with whatever drawable it
                                    // already had, and the refusal text unchanged.
                                    if (status.equals("0")) {
                                        tvRefuseReason.setText("拒绝原因:" + refuseReason);
                                        tvRefuseReason.setVisibility(View.VISIBLE);
                                        imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.refuse));
                                    } else if (status.equals("1")) {
                                        tvRefuseReason.setVisibility(View.GONE);
                                        imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.succuss));
                                    } else if (status.equals("2")) {
                                        tvRefuseReason.setVisibility(View.GONE);
                                        imgStatus.setImageDrawable(getResources().getDrawable(R.drawable.weichuli));
                                    }


                                    // An existing record always fills and locks the form and hides
                                    // the button, whatever its status, so this screen allows only
                                    // one request per order.
                                    edTuiKuanJinE.setText(refundMoney);
                                    edTuiKuanShuoMing.setText(refundExplain);
                                    edTuiKuanYuanYin.setText(applyReason);
                                    edTuiKuanJinE.setKeyListener(null);
                                    edTuiKuanYuanYin.setKeyListener(null);
                                    edTuiKuanShuoMing.setKeyListener(null);
                                    btnSubbitShenqing.setVisibility(View.GONE);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("数据解析失败!");
                            }
                        } else {
                            showToast(isStr);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dismissDialog();
                        showToast("您的网络不佳，请稍后再试！");
                    }
                });
    }

    /**
     * Validates the form, then asks for confirmation before calling refundReq. A blank amount,
     * reason or explanation each stops with its own toast, checked in that order.
     */
    public void IsRefundFormatAndRefundReq() {

        if (YString.isBlank(edTuiKuanJinE.getText().toString().trim())) {
            showToast("请输入提现金额！");
        } else if (YString.isBlank(edTuiKuanYuanYin.getText().toString().trim())) {
            showToast("请输入提现原因！");
        } else if (YString.isBlank(edTuiKuanShuoMing.getText().toString().trim())) {
            showToast("请输入提现说明！");
        } else if (!YString.isBlank(edTuiKuanJinE.getText().toString().trim())) {

            // The order payment is the upper bound. For example, with orderMoney "50", an entry of
            // 60 is rejected and 50 is accepted.
            float mcanRefund = Float.parseFloat(mOrderMoney);
            float mreqRefund;
            try {
                mreqRefund = Float.parseFloat(edTuiKuanJinE.getText().toString().trim());
            } catch (NumberFormatException e) {
                // Setting -1 makes any unparsable entry fail the lower-bound check below, so it
                // gets the same toast as an out-of-range amount.
                mreqRefund = -1;//金额有误
            }

            // Accepts amounts from 0.001 up to the order payment inclusive. With a payment of 50,
            // "0" is rejected and "abc" (parsed as -1) is rejected, while "50.00" passes.
            if ((mreqRefund > mcanRefund) || (mreqRefund < 0.001)) {
                showToast("提现金额输入有误！");
            } else {
                // 对话框
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        ShenQingTuiKuanActivity.this);
                builder.setTitle("提示");
                // The parsed float is shown, so an entry of "20" reads as 20.0 here.
                builder.setMessage("您确认申请退款 " + mreqRefund + "元？");
                builder.setInverseBackgroundForced(true);
                // The positive button labelled 取消 only closes the dialog; the negative button
                // labelled 确定 carries the submit action.
                builder.setPositiveButton("取消", null);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 提交退款申请
                        refundReq(edTuiKuanJinE.getText().toString().trim(),
                                edTuiKuanYuanYin.getText().toString().trim(),
                                edTuiKuanShuoMing.getText().toString().trim());
                    }
                });
                builder.create().show();
            }
        }
    }
}
