/*
 * Loads one receiving order's detail from the server by id, shows its header fields, and lists its
 * goods through OrderSaoMaAdapter, whose row button calls back here to open the scanner. Each
 * scanned code returns through onActivityResult and, if checkBarCode accepts it, is stored on the
 * row saved in mPosition. mlistOrderGoods is shared by the adapter, the scan handler and the
 * submit step, and it stays null until the detail request succeeds. Submitting sends id and
 * barcode pairs only when every row has a code. Leaving by the title back button or by a key first
 * asks for confirmation.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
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
import com.fenrivia.jms.adapter.OrderSaoMaAdapter;
import com.fenrivia.jms.entity.OrderGoods;
import com.fenrivia.jms.entity.RecOrder;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouYiSaoMaActivity extends BaseActivity {
    /**
     * Passed to startActivityForResult and matched in onActivityResult to pick out the scanner's
     * result.
     */
    private static final int SCANNING_REQUEST_CODE = 1;
    private static final String TAG = "ShouYiSaoMaActivity";
    @ViewInject(R.id.tvAbove) private TextView tvAbove;
    @ViewInject(R.id.tvOrderNo) private TextView tvOrderNo;
    @ViewInject(R.id.tvOrderTime) private TextView tvOrderTime;
    @ViewInject(R.id.tvOrderMoney) private TextView tvOrderMoney;
    @ViewInject(R.id.tvUserName) private TextView tvUserName;
    @ViewInject(R.id.tvNum) private TextView tvNum;
    @ViewInject(R.id.tvShouAddress) private TextView tvShouAddress;
    @ViewInject(R.id.lvSaoMa) private ListView lvSaoMa;
    /**
     * Created only after the detail loads; after a scan, notifyDataSetChanged on it redraws the
     * rows.
     */
    OrderSaoMaAdapter adapter;
    private RecOrder mRecOrder;
    /**
     * The same list object the adapter displays, so setting a barcode on an element and notifying
     * the adapter updates that row on screen.
     */
    private List<OrderGoods> mlistOrderGoods;
    /**
     * Read once from the launching intent and sent with both the detail request and the submit
     * request.
     */
    private int mOrderId;
    /**
     * Row whose scan button was pressed last; the next scanner result is written to this row.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_yi_sao_ma);
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("扫码收衣");
        // The launcher must supply extras holding an int "orderId"; getInt gives 0 if that key is
        // absent.
        mOrderId = getIntent().getExtras().getInt("orderId");
        mRecOrder = new RecOrder();
        getOrderDetail();
    }

    //初始化数据
    private void getOrderDetail() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(mOrderId));
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://jms.example/mobile/order/getReceivingOrderDetail", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("加载中", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG, responseInfo.result);
                // YString.checkHttpReturn yields "ok" for a successful reply; any other string is
                // treated as a message for the user.
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // The order comes as JSON under the "data" key, so that value is taken out
                        // first and then mapped onto RecOrder by Gson.
                        String data = jsonObject.getString("data");
                        mRecOrder = new Gson().fromJson(data, RecOrder.class);
                        tvOrderNo.setText(mRecOrder.getNo());
                        tvOrderTime.setText(mRecOrder.getPlaceTime());
                        tvOrderMoney.setText("￥" + mRecOrder.getMoney());
                        tvUserName.setText(mRecOrder.getPickupUserName());
                        tvNum.setText(mRecOrder.getPickupUserPhone());
                        tvShouAddress.setText(mRecOrder.getPickupAddress());
                        mlistOrderGoods = mRecOrder.getOrderGoods();
                        // Gets buttonCallback, so a press on any row reports that row's position
                        // back to this activity.
                        adapter = new OrderSaoMaAdapter(ShouYiSaoMaActivity.this, mlistOrderGoods, buttonCallback);
                        lvSaoMa.setAdapter(adapter);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(isStr);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissDialog();
                showToast(getResources().getString(R.string.errer_http_txt));
            }
        });
    }


    /**
     * Saves the pressed row before launching the scanner, because the result arrives later in
     * onActivityResult with no row attached.
     */
    OrderSaoMaAdapter.ButtonCallback buttonCallback = new OrderSaoMaAdapter.ButtonCallback() {
        @Override
        public void weigtClick(int position) {
            mPosition = position;
            Intent intent = new Intent();
            intent.setClass(ShouYiSaoMaActivity.this, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNING_REQUEST_CODE);

        }
    };

    /**
     * 扫码二维码返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case SCANNING_REQUEST_CODE:
                // Any other result code, such as a cancelled scan, leaves the list unchanged.
                if (resultCode == RESULT_OK) {
                    String barCode = data.getExtras().getString("result");
                    boolean diff = checkBarCode(barCode, mlistOrderGoods);
                    if (!diff) {
                        // Example: the button on row 2 was pressed and a fresh 12-character code
                        // came back, so item 2 gets the code and its row is redrawn.
                        mlistOrderGoods.get(mPosition).setBarcode(barCode);
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast("条形码录入重复或者长度有误");
                    }
                }
                break;
        }
    }

    /**
     * Returns true when the code must be rejected: its length is not 12, or it equals a barcode
     * already stored on any item, including the row being rescanned. Example: an 11-character code
     * gives true at once; a 12-character code already on item 0 gives true; an unused 12-character
     * code gives false.
     */
    private boolean checkBarCode(String src, List<OrderGoods> des) {
        boolean flag = false;
        // The length test comes first, so too-short or too-long codes are rejected without
        // scanning the list.
        if (src.length() != 12) return true;
        for (OrderGoods orderGoods : des) {
            // No early exit: a match on any item sets the flag, and items with no barcode never
            // match.
            if (src.equals(orderGoods.getBarcode())) flag = true;
        }
        return flag;
    }

    //点击事件
    @OnClick({R.id.btnSubBarCode, R.id.linBack})
    private void MyClick(View v) {
        switch (v.getId()) {
            case  R.id.btnSubBarCode:
                subbitBarCode();
                break;
            case R.id.linBack:
                // Same confirmation as onKeyDown: the negative button, labelled 确定, closes the
                // screen, and the positive 取消 only dismisses the dialog. Scanned codes are kept
                // nowhere else, so leaving discards them.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("未完成扫码，退出将清空!");
                builder.setInverseBackgroundForced(true);
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setPositiveButton("取消", null);
                builder.create().show();
                break;

        }
    }

    //提交收衣
    private void subbitBarCode() {
        boolean hasBlank = false;
        // Guards against submitting before the detail request has filled the list.
        if (mlistOrderGoods == null) {//明细未加载
            showToast("扫码未完成,请核查!");
            return;
        }
        //提交
        List<OrderGoods> list = new ArrayList<>();
        OrderGoods sp;
        for (OrderGoods orderGoods : mlistOrderGoods) {
            // Each entry sent takes only the id and the barcode from the loaded item.
            sp = new OrderGoods();
            sp.setId(orderGoods.getId());
            sp.setBarcode(orderGoods.getBarcode());
            list.add(sp);
            // One blank barcode on any row blocks the whole submission.
            if (YString.isBlank(orderGoods.getBarcode())) {
                hasBlank = true;
            }
        }
        if (hasBlank) {
            showToast("扫码未完成,请核查!");
        } else {
            // The JSON array of id and barcode entries goes in the "data" form field, together
            // with orderId.
            String data = new Gson().toJson(list);
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            params.addBodyParameter("data", data);
            params.addBodyParameter("orderId", String.valueOf(mOrderId));
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://jms.example/mobile/order/confirmReceiving", params, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    showWaitDialog("提交中", true, null);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    dismissDialog();
                    Log.i(TAG, responseInfo.result);
                    String isStr = YString.checkHttpReturn(responseInfo.result);
                    if (isStr.equals("ok")) {
                        showToast("提交成功");
                        finish();
                    } else {
                        // A server refusal is shown in a dialog that stays until dismissed; the
                        // screen stays open so codes can be rescanned and submitted again.
                        AlertDialog.Builder builder = new AlertDialog.Builder(ShouYiSaoMaActivity.this);
                        builder.setTitle("失败通知");
                        builder.setMessage(isStr);
                        builder.setInverseBackgroundForced(true);
                        builder.setNegativeButton("确定", null);
                        builder.create().show();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    dismissDialog();
                    showToast(getResources().getString(R.string.errer_http_txt));
                }
            });
        }

    }

    /**
     * Any key, not only Back, opens the leave-confirmation dialog. Back is kept here, so only the
     * dialog's 确定 leaves; other keys are still passed to the superclass afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("未完成扫码，退出将清空!");
        builder.setInverseBackgroundForced(true);
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setPositiveButton("取消", null);
        builder.create().show();
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
