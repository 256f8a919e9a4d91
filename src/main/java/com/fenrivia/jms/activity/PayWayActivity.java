/*
 * Lets the user pay one order, passed in by intent extras, from the account balance, Alipay,
 * WeChat Pay or UnionPay, and shows the current balance. On create the views are injected, a
 * broadcast receiver is registered and the order extras are read. A pull-to-refresh header is also
 * set up; its refresh runs at once and again on each restart, posts the user id and fills the
 * balance label. The click handler sends each payment row to its own method. Success from the
 * Alipay handler, the broadcast, onActivityResult or the balance reply sets result code 2000 and
 * finishes.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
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
import com.fenrivia.jms.pay.alipay.AliPay;
import com.fenrivia.jms.pay.alipay.PayResult;
import com.fenrivia.jms.pay.wxpay.WxPay;
import com.fenrivia.jms.pay.yinlian.UpPay;
import com.fenrivia.jms.util.DisplayUtil;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWayActivity extends BaseActivity {
    @ViewInject(R.id.load_more_list_view_ptr_frame)
    private PtrFrameLayout ptr;

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.tvOrderNo)
    private TextView tvOrderNo;
    @ViewInject(R.id.tvOrderMoney)
    private TextView tvOrderMoney;
    @ViewInject(R.id.tvYuE)
    private TextView tvYuE;
    @ViewInject(R.id.relUpPay)
    private TextView relUpPay;
    /**
     * Opened from the "bfuser" preferences in initVariableAndView; its login info supplies the
     * user id for every balance request.
     */
    SharePreferenceUtil spfLogin;
    /**
     * Order fields are filled from intent extras once at creation; mOrderId goes to balance and
     * UnionPay payment, while the number, name and amount go to WeChat and Alipay.
     */
    String mOrderId;
    String mOrderNo;
    String mOrderMoney;
    String mOrderName;
    /**
     * Fixed text set in initVariableAndView and passed only to AliPay.
     */
    String mOrderRemark;

    /**
     * Message codes for mHandler; SDK_PAY_FLAG carries the raw Alipay result string from
     * myAliPay's worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_CHECK_FLAG = 2;

    /**
     * Created as a field while the activity is built on the main thread, so it binds to the main
     * looper and lets the Alipay worker's result update views and finish the activity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw string handed over by payRunnable; only its status
                    // is checked here.
                    PayResult payResult = new PayResult((String) msg.obj);

                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(PayWayActivity.this, "支付成功",
                                Toast.LENGTH_SHORT).show();
                        // Code 2000 is the result set by every success path, so the caller can
                        // treat all payment methods alike.
                        setResult(2000);
                        finish();
                    } else {
                        // 8000代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayWayActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(PayWayActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    // Shows whatever object the sender attached, concatenated as text.
                    Toast.makeText(PayWayActivity.this, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Listens for the "yusoul.broadcast.action" broadcast; every broadcast toasts its "data"
     * extra, and only type 0 also sets code 2000 and finishes.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showToast(intent.getExtras().getString("data"));
            // type为0代表支付成功
            int type=intent.getExtras().getInt("type");
            if (type==0){
                PayWayActivity.this.setResult(2000);
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_way);
        // Injection must run before initVariableAndView, which writes to tvAbove and the order
        // labels and configures ptr.
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the balance whenever the activity comes back to the front, for instance after
        // the recharge screen opened from btnPay.
        getMoney(spfLogin.getLoginInfo().getId());
    }

    @Override
    protected void initVariableAndView() {
        // Registered here and released in onDestroy, so each activity instance registers and
        // unregisters once.
        IntentFilter filter = new IntentFilter("yusoul.broadcast.action");
        registerReceiver(broadcastReceiver, filter);
        // Must be set before initPtr, because the refresh started there calls getMoney with the id
        // from spfLogin.
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        initPtr();
        tvAbove.setText("订单支付");

        // Values come from the starting intent; the amount string is shown as-is, so "88.00"
        // displays as 订单总额:￥88.00.
        mOrderId = getIntent().getExtras().getString("orderId");
        mOrderNo = getIntent().getExtras().getString("orderNo");
        mOrderMoney = getIntent().getExtras().getString("orderMoney");
        mOrderName = getIntent().getExtras().getString("orderName");
        mOrderRemark = "订单支付";
        tvOrderNo.setText("订单编号:" + mOrderNo);
        tvOrderMoney.setText("订单总额:￥" + mOrderMoney);
    }

    /**
     * Posts the user id and writes the balance label; success, parse errors, error replies and
     * network failure all end the pull-to-refresh animation so the header does not keep spinning.
     */
    private void getMoney(String pUserId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", pUserId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://pay-service.example/mobile/user/userBalance/balance", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // checkHttpReturn yields "ok" for a usable reply and otherwise a message that is
                // shown to the user.
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // Expects a data object holding userBalance; a reply of
                        // {"data":{"userBalance":"12.50"}} shows ￥12.50, while a missing key falls
                        // into the JSONException branch.
                        String userBala = jsonObject.getJSONObject("data").getString("userBalance");
                        tvYuE.setText("￥" + userBala);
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

    /**
     * One handler for the payment rows plus back and recharge; WeChat, Alipay and balance payment
     * first ask for confirmation in a dialog, while UnionPay starts directly.
     */
    @OnClick({R.id.relAliPay, R.id.relWeiXinPay, R.id.relUpPay, R.id.linYuEPay, R.id.linBack, R.id.btnPay})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            case R.id.btnPay:
                openActivity(RechargeActivity.class);
                break;
            case R.id.relWeiXinPay:
                new AlertDialog.Builder(this).setMessage("您确认支付!").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A blank order number, amount or name stops here with a toast,
                                // and no WxPay object is created.
                                if (YString.isBlank(mOrderNo) || YString.isBlank(mOrderMoney) || YString.isBlank(mOrderName)) {
                                    showToast("订单信息有误，请核查!");
                                    return;
                                }
                                WxPay wxPay = new WxPay(PayWayActivity.this, mOrderNo, mOrderName, mOrderMoney, "/mobile/wechat/notify/payNotify");
                                wxPay.startPay();
                            }
                        }).setNegativeButton("取消", null).show();

                break;
            case R.id.relAliPay:
                new AlertDialog.Builder(this).setMessage("您确认支付!").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                myAliPay();
                            }
                        }).setNegativeButton("取消", null).show();

                break;
            case R.id.linYuEPay:
                new AlertDialog.Builder(this).setMessage("您确认支付!").setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                yuEPay();
                            }
                        }).setNegativeButton("取消", null).show();

                break;
            case R.id.relUpPay:
                upPay();
                break;
            default:
                break;
        }
    }

    /**
     * Pays from the account balance by order id; the wait dialog opened in onStart is dismissed on
     * both success and failure, and only an "ok" reply sets 2000 and finishes.
     */
    private void yuEPay() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", mOrderId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://pay-service.example/mobile/order/payOrderByBalance", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在支付订单，请稍后...", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    showToast("订单支付成功!");
                    setResult(2000);
                    finish();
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
     * Builds the payment string on the main thread, then runs the blocking PayTask.pay call on a
     * new thread; the result comes back through mHandler as SDK_PAY_FLAG.
     */
    private void myAliPay() {
        final AliPay aliPay = new AliPay(mOrderNo, mOrderName, mOrderMoney, mOrderRemark, "/mobile/alipay/notify/payNotify");
        final String payInfo = aliPay.startPay();
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayWayActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);

                // The worker thread must not touch views, so the result string is handed to
                // mHandler for the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        // 在子线程中调用支付接口
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void upPay() {
        // Passes this activity, the order id and "0" to UpPay and starts it.
        UpPay upPay = new UpPay(this, mOrderId, "0");
        upPay.startPay();
    }

    /**
     * Handles any result intent carrying a pay_result extra, whatever the request code; "success"
     * sets 2000 and finishes, "fail" and "cancel" only toast, and any other value leaves the toast
     * text empty. Results without data are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String msg = "";
            String str = data.getExtras().getString("pay_result");
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
                setResult(2000);
                finish();
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
            }
            showToast(msg);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initVariableAndView.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * Gives the Material header 12dp top and bottom padding and allows pulling only when the
     * content can be pulled down. Each refresh reloads the balance, and autoRefresh starts the
     * first load as soon as the screen is built.
     */
    private void initPtr() {
        MaterialHeader header = new MaterialHeader(this);
        header.setPadding(0, DisplayUtil.dip2px(this, 12), 0, DisplayUtil.dip2px(this, 12));
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);
        ptr.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getMoney(spfLogin.getLoginInfo().getId());
            }
        });
        ptr.autoRefresh();
    }

}
