/*
 * Shows one order. The id passed in as "orderid" is posted to the server, the reply is parsed into
 * mOrderDetail, and showProduct fills the text fields, picks the status image and button
 * visibility, and lists the order's items. The pay and refund clicks read mOrderDetail, so they
 * depend on a load having finished. Paying starts PayWayActivity for a result under code 2000, and
 * a matching result switches the screen to the placed state without reloading.
 */
package com.fenrivia.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.fenrivia.jms.adapter.OrderProductAdapter;
import com.fenrivia.jms.entity.OrderDetail;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity {
    private static final String TAG = "OrderDetailActivity";
    @ViewInject(R.id.ivState)
    private ImageView ivState;

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.tvOrderNo)
    private TextView tvOrderNo;
    @ViewInject(R.id.tvOrderTime)
    private TextView tvOrderTime;
    @ViewInject(R.id.tvOrderMoney)
    private TextView tvOrderMoney;
    @ViewInject(R.id.tvRecUser)
    private TextView tvRecUser;
    @ViewInject(R.id.tvGetUser)
    private TextView tvGetUser;
    @ViewInject(R.id.tvRecAddrssUser)
    private TextView tvRecAddrssUser;
    @ViewInject(R.id.tvGetAddrssUser)
    private TextView tvGetAddrssUser;
    @ViewInject(R.id.lvOrderDetail)
    private ListView lvOrderDetail;
    @ViewInject(R.id.btnPay)
    private Button btnPay;//支付
    @ViewInject(R.id.btnShenQingTuiKuan)
    private Button btnShenQingTuiKuan;//退款



    OrderProductAdapter orderProductAdapter;
    private String mOrderId;
    /**
     * Set only by a successful load and null before it. The click handlers read id, number and
     * money from it.
     */
    OrderDetail mOrderDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);
        ViewUtils.inject(this);
        // The starting intent must carry extras with "orderid", as OrderActivity supplies. If the
        // intent has no extras bundle, getExtras returns null and this line throws.
        mOrderId = getIntent().getExtras().getString("orderid");
        initVariableAndView();
        getOrderDetail();
    }

    private void showProduct(OrderDetail pOrderDetail) {
        tvOrderNo.setText(pOrderDetail.getNo());
        tvOrderTime.setText(pOrderDetail.getPlaceTime());
        tvOrderMoney.setText(pOrderDetail.getMoney()+"");
        tvRecUser.setText("联系人："+pOrderDetail.getPickupUserName()+"("+pOrderDetail.getPickupUserPhone()+")");
        tvGetUser.setText("联系人："+pOrderDetail.getDeliveryUserName()+"("+pOrderDetail.getDeliveryUserPhone()+")");
        tvRecAddrssUser.setText("取货地址："+pOrderDetail.getPickupAddress());
        tvGetAddrssUser.setText("送货地址："+pOrderDetail.getDeliveryAddress());

        // Status codes are compared as strings. Only "0" shows the pay button. "6" hides pay but
        // leaves the refund button as the layout set it. Any code not listed, for example "7",
        // falls to the last branch with the finished image and the refund button shown.
        String state=pOrderDetail.getStatus();
        if(state.equals("0")){//等待付款
            btnPay.setVisibility(View.VISIBLE);
            ivState.setImageResource(R.drawable.ord_weifukuan);
        }else if(state.equals("1")){//下单成功
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_xiadanchenggong);
            btnShenQingTuiKuan.setVisibility(View.VISIBLE);
        }else if(state.equals("2")||state.equals("8")){//上门收衣
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_shangmenshouyi);
            btnShenQingTuiKuan.setVisibility(View.VISIBLE);
        }else if(state.equals("3")){//洗衣中
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_xiyi);
            btnShenQingTuiKuan.setVisibility(View.VISIBLE);
        }else if(state.equals("4")){//送衣中
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_songyi);
            btnShenQingTuiKuan.setVisibility(View.VISIBLE);
        }else if(state.equals("5")){//已收货
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_yishouhuo);
            btnShenQingTuiKuan.setVisibility(View.VISIBLE);
        }else if(state.equals("6")){//取消
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_quxiao);
        }else{
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_wancheng);//完成
            btnShenQingTuiKuan.setVisibility(View.VISIBLE);
        }

        // Each call builds a new adapter from getOderStat, replacing any earlier one.
        orderProductAdapter=new OrderProductAdapter(OrderDetailActivity.this,pOrderDetail.getOderStat());
        lvOrderDetail.setAdapter(orderProductAdapter);
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("订单详情");
    }

    @OnClick({
            R.id.btnPay,
            R.id.btnShenQingTuiKuan,
            R.id.linBack
    })
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            case R.id.btnPay:
                Intent intent = new Intent(OrderDetailActivity.this, PayWayActivity.class);
                // Id and money are turned into strings for the extras, while the name and remark
                // are fixed texts.
                intent.putExtra("orderId",String.valueOf(mOrderDetail.getId()));
                intent.putExtra("orderNo",mOrderDetail.getNo());
                intent.putExtra("orderMoney",String.valueOf(mOrderDetail.getMoney()));
                intent.putExtra("orderName","示例店铺");
                intent.putExtra("orderRemark","订单支付");
                // Request code 2000 is what onActivityResult checks for.
                startActivityForResult(intent,2000);
                break;
            case R.id.btnShenQingTuiKuan:
                Bundle bundle=new Bundle();
                // The refund screen gets the same id, number and money as strings in a Bundle
                // through openActivity, and no result is awaited.
                bundle.putString("orderId", String.valueOf(mOrderDetail.getId()));
                bundle.putString("orderNo", mOrderDetail.getNo());
                bundle.putString("orderMoney", String.valueOf(mOrderDetail.getMoney()));
                openActivity(ShenQingTuiKuanActivity.class, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both codes must be 2000. Then the pay button is hidden and the placed-state image is
        // shown locally, while mOrderDetail keeps its old status.
        if(requestCode==2000&&resultCode==2000)
        {
            btnPay.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.ord_xiadanchenggong);
        }
    }

    //获取订单详情
    private void getOrderDetail() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", mOrderId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/order/getOrderDetail",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        showWaitDialog("加载中", true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        dismissDialog();
                        Log.i(TAG, responseInfo.result);
                        String isStr = YString.checkHttpReturn(responseInfo.result);
                        if (isStr.equals("ok")) {
                            String data = "";
                            try {
                                JSONObject objData = new JSONObject(responseInfo.result);
                                data = objData.getString("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            Gson gson = new Gson();
                            // The whole data object is mapped onto OrderDetail and stored for the
                            // button handlers before it is displayed.
                            mOrderDetail = gson.fromJson(data, OrderDetail.class);
                            showProduct(mOrderDetail);
                        } else {
                            showToast(isStr);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        dismissDialog();
                        // On network failure a message from resources is shown, and the fields
                        // keep their layout contents.
                        showToast(getResources().getString(R.string.errer_http_txt));
                    }
                });
    }
}
