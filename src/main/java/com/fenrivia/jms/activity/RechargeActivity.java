/*
 * Loads the user's account balance, takes a recharge amount, creates a recharge order on the
 * server and pays it through the Alipay, UnionPay or WeChat option picked in the radio group. A
 * pull-to-refresh header fetches the balance through getMoney, which stores it in mBeforeMoney.
 * After a payment reports success, updata adds the paid amount to that value locally. Payment
 * outcomes arrive by three routes: Alipay results through mHandler, UnionPay results through
 * onActivityResult, and other notices through the broadcast receiver. Each route may clear the
 * input and refresh the balance. The receiver is registered in initVariableAndView and
 * unregistered in onDestroy.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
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
import com.fenrivia.jms.entity.ChongZhiEntity;
import com.fenrivia.jms.pay.alipay.AliPay;
import com.fenrivia.jms.pay.alipay.PayResult;
import com.fenrivia.jms.pay.wxpay.WxPay;
import com.fenrivia.jms.pay.yinlian.UpPay;
import com.fenrivia.jms.payway.PayRadioGroup;
import com.fenrivia.jms.payway.PayRadioPurified;
import com.fenrivia.jms.util.DisplayUtil;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号余额
 */
public class RechargeActivity extends BaseActivity {
    private static final String TAG = "RechargeActivity";
    /**
     * Message codes that mHandler dispatches on; SDK_PAY_FLAG carries the raw Alipay result string
     * posted by the payment thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;
    SharePreferenceUtil spfLogin;
    String mOrderName;
    String mOrderNo;
    String mOrderId;
    /**
     * Starts as the typed amount in getData and is then overwritten with the face value the server
     * returns for the created order; that value is what every payment channel receives and what
     * updata adds to the balance.
     */
    String mOrderMoney;
    String mOrderRemark;
    private String mAfterMoney;
    /**
     * Balance as text, null until getMoney has succeeded once; while it is null, updata fetches
     * from the server instead of adding locally.
     */
    private String mBeforeMoney;
    @ViewInject(R.id.tvYuE)
    private TextView tvYuE;
    @ViewInject(R.id.load_more_list_view_ptr_frame)
    private PtrFrameLayout ptr;
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.tvChongzhi)
    private EditText tvChongzhi;
    /**
     * Id of the checked payment option; payWay switches on it, and it selects the p1 (Alipay)
     * branch until the user changes the selection.
     */
    private int mType = R.id.p1;
    /**
     * Runs on the main thread, so the Alipay result posted from the payment thread can update
     * views and show dialogs here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();// 同步返回需要验证的信息

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        tvChongzhi.setText("");
                        updata();
                        AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                        builder.setTitle("支付结果通知");
                        builder.setMessage("支付成功");
                        builder.setInverseBackgroundForced(true);
                        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                            builder.setTitle("支付结果通知");
                            builder.setMessage("支付结果确认中，请稍后查询!");
                            builder.setInverseBackgroundForced(true);
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
                            builder.setTitle("支付结果通知");
                            builder.setMessage("支付失败");
                            builder.setInverseBackgroundForced(true);
                            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.create().show();
                        }
                    }
                    break;
                }
                // Shows msg.obj as a toast.
                case SDK_CHECK_FLAG: {
                    Toast.makeText(RechargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Handles broadcasts with action "yusoul.broadcast.action": the "data" extra is shown as a
     * toast, and a "type" of 0 clears the amount field and refreshes the balance, as an Alipay
     * success does. getExtras() is read directly, so the intent must carry extras.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast(intent.getExtras().getString("data"));
            int type = intent.getExtras().getInt("type");
            if (type == 0) {
                tvChongzhi.setText("");
                updata();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        // Injection must happen before initVariableAndView, which uses the annotated views
        // tvAbove, tvChongzhi and ptr.
        ViewUtils.inject(this);
        initVariableAndView();
        PayRadioGroup payRadioGroup = (PayRadioGroup) findViewById(R.id.genderGroup);
        // Each option redraws its check image from the new checked id, then mType records the
        // checked view's id for payWay.
        payRadioGroup.setOnCheckedChangeListener(new PayRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(PayRadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                PayRadioPurified rl = (PayRadioPurified) findViewById(radioButtonId);
                for (int i = 0; i < group.getChildCount(); i++) {
                    PayRadioPurified rlAll = (PayRadioPurified) group.getChildAt(i);
                    rlAll.setChangeImg(checkedId);
                }
                mType = rl.getId();
            }
        });
    }

    /**
     * autoRefresh starts a refresh right away, so the balance is fetched once when the screen
     * opens and again on each pull; getMoney ends every path with refreshComplete to hide the
     * header.
     */
    private void initPtr() {
        final MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, DisplayUtil.dip2px(this, 12), 0, DisplayUtil.dip2px(this, 12));
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getMoney(spfLogin.getLoginInfo().getId());
            }
        });
        ptr.autoRefresh();
    }

    @Override
    protected void initVariableAndView() {
        IntentFilter filter = new IntentFilter("yusoul.broadcast.action");
        registerReceiver(broadcastReceiver, filter);
        // Must be assigned before initPtr, since the refresh it starts reads the login info from
        // spfLogin.
        spfLogin = SharePreferenceUtil.getInstance(RechargeActivity.this, "bfuser");
        initPtr();
        tvAbove.setText("充 值");
        tvChongzhi.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // More than two decimals are cut. For "12.345", the length is 6 and the dot is
                    // at index 2, so 6 - 1 - 2 = 3 > 2, and the text becomes its first 2 + 3
                    // characters, "12.34".
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        tvChongzhi.setText(s);
                        tvChongzhi.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    tvChongzhi.setText(s);
                    tvChongzhi.setSelection(2);
                }

                // A leading zero not followed by a dot collapses to "0": "05" becomes "0", while
                // "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        tvChongzhi.setText(s.subSequence(0, 1));
                        tvChongzhi.setSelection(1);
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @OnClick({R.id.btnPay, R.id.linBack})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.btnPay:
                getData();
                break;
            case R.id.linBack:
                finish();
                break;
        }
    }

    private void myAliPay() {
        // The order fields used here are those filled in by getData's success callback just before
        // payWay.
        final AliPay aliPay = new AliPay(mOrderNo, mOrderName, mOrderMoney, mOrderRemark, "/mobile/alipay/rechargeNotify/payNotify");
        final String payInfo = aliPay.startPay();

        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and hands its
        // result string to mHandler as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(RechargeActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Updates the shown balance after a successful payment without a network call, by adding
     * mOrderMoney to mBeforeMoney; when no balance has been loaded it refetches instead.
     */
    private void updata() {
        if (mBeforeMoney == null) {
            getMoney(spfLogin.getLoginInfo().getId());
            return;
        }
        // Example: a balance of "10.5" and an order of "20" give 30.5, formatted with two decimals
        // as "30.50", which also becomes the new mBeforeMoney for later payments. Both strings
        // must parse as floats.
        float price = Float.valueOf(mBeforeMoney) + Float.valueOf(mOrderMoney);
        java.text.DecimalFormat decimalFormat = new java.text.DecimalFormat(".00");
        String p = decimalFormat.format(price);//format 返回的是字符串
        mBeforeMoney = p;
        tvYuE.setText("" + p);
    }

    /**
     * 判断输入框金额是否正确
     */
    public void getData() {
        // The amount is taken trimmed; a blank amount shows a prompt and sends nothing.
        mOrderMoney = tvChongzhi.getText().toString().trim();
        if (YString.isBlank(mOrderMoney)) {
            showToast("请输入充值金额");
        } else {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();

            params.addBodyParameter("userId", spfLogin.getLoginInfo().getId());
            params.addBodyParameter("facevalue", mOrderMoney);
            // Creates the order on the server; the reply, not the typed text, supplies the order
            // id, number, remark and final amount.
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://jms.example/mobile/recharge/createRecharge", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    showWaitDialog("正在充值", true, null);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i(TAG, responseInfo.result);
                    dismissDialog();
                    // checkHttpReturn yields "ok" for a usable reply and otherwise a message,
                    // which is shown as a toast.
                    String isStr = YString.checkHttpReturn(responseInfo.result);
                    if (isStr.equals("ok")) {
                        try {
                            JSONObject j = new JSONObject(responseInfo.result);
                            String data = j.getString("data");
                            Gson gson = new Gson();
                            ChongZhiEntity chongZhiEntity = gson.fromJson(data, ChongZhiEntity.class);
                            mOrderId = chongZhiEntity.getId();
                            mOrderNo = chongZhiEntity.getNo();
                            mOrderName = "余额充值";
                            mOrderRemark = chongZhiEntity.getRecharge_detail();
                            mOrderMoney = chongZhiEntity.getFace_value();
                            // Payment starts only after every order field has been set from the
                            // server reply.
                            payWay();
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
    }

    /**
     * Dispatches on mType; an id other than p1, p2 or p3 starts no payment. The p3 branch checks
     * the order number, amount and name for blanks before starting WxPay.
     */
    private void payWay() {
        switch (mType) {
            case R.id.p1:
                myAliPay();
                break;
            case R.id.p2:
                upPay();
                break;
            case R.id.p3:
                if (YString.isBlank(mOrderNo) || YString.isBlank(mOrderMoney) || YString.isBlank(mOrderName)) {
                    showToast("订单信息有误，请核查!");
                } else {
                    WxPay wxPay = new WxPay(RechargeActivity.this, mOrderNo, mOrderName, mOrderMoney, "/mobile/wechat/rechargeNotify/payNotify");
                    wxPay.startPay();
                }
                break;
        }
    }

    private void upPay() {
        // UnionPay is keyed by the server order id rather than the order number; its outcome is
        // read in onActivityResult from the "pay_result" extra.
        UpPay upPay = new UpPay(RechargeActivity.this, mOrderId, "1");
        upPay.startPay();
    }

    /**
     * Fetches the balance for the given user id into mBeforeMoney and the balance view. Every
     * outcome, including parse and network failures, ends with refreshComplete so the pull header
     * stops spinning.
     */
    private void getMoney(String pUserId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", pUserId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://jms.example/mobile/user/userBalance/balance", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG, responseInfo.result);
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    try {
                        JSONObject j = new JSONObject(responseInfo.result);
                        JSONObject data = j.getJSONObject("data");
                        mBeforeMoney = data.getString("userBalance");
                        // Shown here with a currency sign, while updata shows the plain formatted
                        // number.
                        tvYuE.setText("￥" + mBeforeMoney);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvYuE.setText("余额获取失败");
                    }
                } else {
                    showToast(isStr);
                    tvYuE.setText("余额获取失败");
                }
                ptr.refreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToast("您的网络不佳，请稍后再试！");
                tvYuE.setText("余额获取失败");
                ptr.refreshComplete();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without a result intent there is nothing to report, so no dialog appears.
        if (data == null) {
            return;
        }
        String msg = "";
        /**
         * 处理银联手机支付控件返回的支付结果
         */
            String str = data.getExtras().getString("pay_result");
            // Matching ignores case. "success" clears the input and updates the balance, while
            // "fail" and "cancel" only set the message; any other value leaves msg empty and the
            // dialog still shows.
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
                tvChongzhi.setText("");
                updata();
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(RechargeActivity.this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initVariableAndView.
        unregisterReceiver(broadcastReceiver);
    }
}
