/*
 * Shows the shopping cart fetched for this device, lets the user pick a pickup address and a
 * delivery address, and submits the cart as an order. onCreate injects the views, then loads the
 * cart by device IMEI and, when the user is logged in, loads the user's addresses; the first
 * default address fills both the pickup and the delivery slot. The address rows open a login,
 * select or insert screen depending on login state and isHasAddress, and onActivityResult writes
 * the returned address into mJmsRecAddress or mJmsGetAddress before refreshing the labels.
 * Checkout builds an Order from mCartList and both addresses, posts it as JSON, then opens the new
 * order's detail screen. Every request shows a wait dialog that both its success and failure
 * callbacks dismiss.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.fenrivia.jms.adapter.XuanHaoProductAdapter;
import com.fenrivia.jms.entity.CartEntity;
import com.fenrivia.jms.entity.JmsAddress;
import com.fenrivia.jms.entity.Order;
import com.fenrivia.jms.entity.OrderProduct;
import com.fenrivia.jms.util.CommonUtils;
import com.fenrivia.jms.util.DisplayUtil;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XuanHaoActivity extends BaseActivity {
    private static final String TAG = "XuanHaoActivity";

    @ViewInject(R.id.lvXuanhao)
    private ListView mListView;

    @ViewInject(R.id.tvTotalMoney)
    private TextView tvTotalMoney;
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.edBeiZhu)
    private EditText edBeiZhu;

    @ViewInject(R.id.tvGetAddrssUser)
    private TextView tvGetAddrssUser;

    @ViewInject(R.id.tvGetUser)
    private TextView tvGetUser;

    @ViewInject(R.id.tvRecAddrssUser)
    private TextView tvRecAddrssUser;

    @ViewInject(R.id.tvRecUser)
    private TextView tvRecUser;

    /**
     * Cart rows from the last successful getCartList; replaced by a new list on load, emptied in
     * place on clear, and read by getOrderList to build the order.
     */
    private List<CartEntity> mCartList;
    /**
     * Total shown in tvTotalMoney; set from the adapter after a load and reset to 0 after
     * clearing.
     */
    private double mTotalMoney;

    /**
     * sharePreferenceUtil opens the "carNum" store, whose cart count is set to 0 after checkout or
     * clearing; spfLogin opens the "bfuser" store, whose login info supplies the user id for
     * address requests and for the order's customer.
     */
    SharePreferenceUtil sharePreferenceUtil, spfLogin;
    /**
     * Used both as the request code for the login screen and as the result code that the login and
     * select screens must return for onActivityResult to act on them.
     */
    private static final int ADDCODE = 1000;
    /**
     * Result code onActivityResult expects from the insert screen for SEL_FRIST and SEL_FRIST2.
     */
    private static final int RESULT_ADDRESS_CODE = 1001;
    private static final int SEL_REC_ADDR = 2000;//选择收货人默认地址
    /**
     * SEL_GET_ADDR and SEL_FRIST share the value 3000, so onActivityResult tells them apart only
     * by result code: ADDCODE for a selection, RESULT_ADDRESS_CODE for an insert.
     */
    private static final int SEL_GET_ADDR = 3000;//选择发货人默认地址
    public static final int SEL_FRIST = 3000;//无默认状态 须插入收货地址
    public static final int SEL_FRIST2 = 3001;//无默认状态 须插入发货地址

    private XuanHaoProductAdapter xuanHaoProductAdapter;

    private boolean isLikeAddr = false;//收货人和联系人是否相同
    /**
     * Decides whether an address row opens the selection list or the insert screen; set from the
     * size of the loaded address list and set to true after an insert returns.
     */
    private boolean isHasAddress = false;//是否有地址
    /**
     * Delivery address; mJmsGetAddress below is the pickup address. getOrderList refuses to build
     * an order unless both are non-null.
     */
    private JmsAddress mJmsRecAddress;
    private JmsAddress mJmsGetAddress;
    /**
     * Latest address list from the server; stays null until a load succeeds.
     */
    private List<JmsAddress> addressList = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xuan_hao);
        // Must run before initVariableAndView, which writes into injected views such as tvAbove.
        ViewUtils.inject(this);
        initVariableAndView();
        // The cart loads whether or not the user is logged in, because the request is keyed by
        // device IMEI rather than by user.
        getCartList();
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("购物车");
        mCartList = new ArrayList<>();
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this, "carNum");
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        // Addresses are fetched only when logged in, because getMyAddress reads the user id from
        // spfLogin's login info.
        if (CommonUtils.isLogin(this)) {
            getMyAddress();
        }

    }

    /**
     * 获取购物车列表
     */
    private void getCartList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String imei = DisplayUtil.getImei(this);
        params.addBodyParameter("imei", imei);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://mall.example/mobile/shopCartCtrl/getList", params, new RequestCallBack<String>() {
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
                    try {
                        JSONObject jObject = new JSONObject(responseInfo.result);
                        String data = jObject.getString("data");
                        Gson gson = new Gson();
                        // Replaces mCartList with the parsed list, and a new adapter is built
                        // around it on every load.
                        mCartList = gson.fromJson(data, new TypeToken<List<CartEntity>>() {
                        }.getType());
                        xuanHaoProductAdapter = new XuanHaoProductAdapter(XuanHaoActivity.this, mCartList, tvTotalMoney);
                        mListView.setAdapter(xuanHaoProductAdapter);
                        // The displayed total is computed from the list by the adapter, not read
                        // from the response.
                        mTotalMoney = xuanHaoProductAdapter.totalMoney(mCartList);
                        tvTotalMoney.setText("合计:￥ " + mTotalMoney);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // checkHttpReturn yields "ok" on success; any other value is shown to the user
                    // as the error message.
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

    @OnClick({R.id.linSelectRecAdd, R.id.linSelectGetAdd, R.id.linTime, R.id.btnClear, R.id.btnJieSuan, R.id.linBack, R.id.linLocKefu})
    private void MyClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.linSelectRecAdd://选择收件人地址
                // When not logged in, LoginActivity opens under ADDCODE; if it returns ADDCODE,
                // onActivityResult reloads the addresses.
                if (CommonUtils.isLogin(this)) {
                    if (isHasAddress) {
                        //选择 添加地址
                        intent = new Intent(this, SelectAddressActivity.class);
                        // Passes the id of the current delivery choice as addressId, or the
                        // literal "none" when nothing is chosen yet.
                        if (mJmsRecAddress != null) {
                            intent.putExtra("addressId", mJmsRecAddress.getId());
                        } else {
                            intent.putExtra("addressId", "none");
                        }
                        startActivityForResult(intent, SEL_REC_ADDR);
                    } else {
                        // With no known addresses the insert screen opens directly with isAdd
                        // true; its result comes back under SEL_FRIST.
                        intent = new Intent(this, InsertAddressActivity.class);
                        intent.putExtra("isAdd", true);
                        startActivityForResult(intent, SEL_FRIST);
                    }
                } else {
                    //登录
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, ADDCODE);
                }
                break;

            case R.id.linSelectGetAdd://选择发货人地址
                if (CommonUtils.isLogin(this)) {
                    if (isHasAddress) {
                        //选择 添加地址
                        intent = new Intent(this, SelectAddressActivity.class);
                        // Same as the delivery row, but for the pickup slot; the result arrives
                        // under SEL_GET_ADDR or SEL_FRIST2.
                        if (mJmsGetAddress != null) {
                            intent.putExtra("addressId", mJmsGetAddress.getId());
                        } else {
                            intent.putExtra("addressId", "none");
                        }
                        startActivityForResult(intent, SEL_GET_ADDR);
                    } else {
                        intent = new Intent(this, InsertAddressActivity.class);
                        intent.putExtra("isAdd", true);
                        startActivityForResult(intent, SEL_FRIST2);
                    }
                } else {
                    //登录
                    intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, ADDCODE);
                }
                break;
            case R.id.linTime:
                selectTime();
                break;
            case R.id.linLocKefu:

                try {
                    openActivity(LocalUserSerActivity.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btnClear:
                // Clearing needs confirmation: clearCart runs only from the positive button, and
                // the negative button just closes the dialog.
                new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("是否清空购物车?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                clearCart();
                            }
                        }).setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.btnJieSuan:
                // getOrderList shows its own toast and returns null when the cart total is zero or
                // an address is missing, so nothing is sent in those cases.
                Order order = getOrderList();
                if (order != null) {
                    Gson gson = new Gson();
                    String sendJson = gson.toJson(order);
                    Log.i(TAG, sendJson);
                    sendProduct(sendJson);
                }
                break;
            case R.id.linBack:
                finish();
                break;
        }
    }


    /**
     * 结算
     *
     * @param pSendJson
     */
    private void sendProduct(String pSendJson) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", DisplayUtil.getImei(this));
        // The whole Order travels as one Gson JSON string in the "data" field, alongside the
        // device IMEI.
        params.addBodyParameter("data", pSendJson);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://mall.example/mobile/order/saveOrder", params, new RequestCallBack<String>() {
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
                    // This screen finishes and the stored cart count drops to 0 before the order
                    // id is read. If that parse fails, the toast shows and no detail screen opens,
                    // but the activity is already finishing.
                    finish();
                    sharePreferenceUtil.setCarNum(0);

                    String orderId;
                    try {
                        JSONObject jObject = new JSONObject(responseInfo.result);
                        JSONObject data = jObject.getJSONObject("data");
                        orderId = data.getString("id");

                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("您的网络不佳，请稍后再试！");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("orderid", orderId);
                    // The detail screen receives the server-assigned id under the key "orderid".
                    openActivity(OrderDetailActivity.class, bundle);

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

    //得到订单数据
    private Order getOrderList() {
        // The order total is recomputed here from the cart rows rather than taken from
        // mTotalMoney.
        double money = 0d;
        List<OrderProduct> list = new ArrayList<OrderProduct>();
        OrderProduct op;
        Order order = new Order();
        String remark = edBeiZhu.getText().toString().trim();
        for (CartEntity cartEntity : mCartList) {
            op = new OrderProduct();
            op.setNum(cartEntity.getNum());
            op.setPrice(cartEntity.getGoods().getPrice());
            op.setName(cartEntity.getGoods().getName());
            op.setGoods(cartEntity.getGoods().getId());
            list.add(op);
            // Each row adds quantity times unit price; for example, a num of 2 at price 3.5 adds
            // 7.0.
            money += (Integer.valueOf(cartEntity.getNum()) * Double.valueOf(cartEntity.getGoods().getPrice()));
        }
        // A zero or negative total is treated as an empty cart, which includes a cart whose prices
        // are all zero.
        if (money <= 0) {
            showToast("购物车为空,请选择商品!");
            return null;
        }
        order.setOrderStat(list);
        // The remark is set only when it is non-blank after trimming; otherwise the Order keeps
        // its default.
        if (!YString.isBlank(remark))
            order.setRemark(remark);
        order.setCustomer(spfLogin.getLoginInfo().getId());
        // The total is sent as a string, so 7.0 becomes "7.0".
        order.setMoney(String.valueOf(money));
        //订单地址
        if (mJmsRecAddress != null && mJmsGetAddress != null) {//收件人和联系人地址都已选择
            // The order's village comes from the pickup address, not the delivery address.
            order.setVillage(mJmsGetAddress.getVillageId());//訂單小區

            order.setDeliveryUserName(mJmsRecAddress.getConsignee());//收件人
            order.setDeliveryUserPhone(mJmsRecAddress.getPhone());
            // Both full addresses are built by joining city, county, village and addr with no
            // separators, matching the text showGetRecAddress displays.
            order.setDeliveryAddress(mJmsRecAddress.getCity() + mJmsRecAddress.getCounty() + mJmsRecAddress.getVillage() + mJmsRecAddress.getAddr());
            order.setPickupUserName(mJmsGetAddress.getConsignee());//联系人姓名
            order.setPickupUserPhone(mJmsGetAddress.getPhone());
            order.setPickupAddress(mJmsGetAddress.getCity() + mJmsGetAddress.getCounty() + mJmsGetAddress.getVillage() + mJmsGetAddress.getAddr());
        } else {
            showToast("地址不可为空");
            return null;
        }
        return order;
    }

    /**
     * 清空购物车
     */
    private void clearCart() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", DisplayUtil.getImei(this));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://mall.example/mobile/shopCartCtrl/clear", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("清空中", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG, responseInfo.result);
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    // The list is cleared in place rather than replaced, then the adapter, which
                    // was constructed with this list, is told to redraw. The adapter is null if no
                    // cart load has succeeded.
                    mCartList.clear();
                    if (xuanHaoProductAdapter != null) {
                        xuanHaoProductAdapter.notifyDataSetChanged();
                    }
                    sharePreferenceUtil.setCarNum(0);
                    mTotalMoney = 0;
                    tvTotalMoney.setText("合计：￥ " + mTotalMoney);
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
     * 选择时间
     */
    private void selectTime() {
        final AlertDialog inputDialog;
        View view = LayoutInflater.from(this).inflate(R.layout.item_select_time, null);
        // None of the three buttons has a listener, so pressing any of them just closes the
        // dialog.
        inputDialog = new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.btn_star)
                .setView(view)
                .setPositiveButton(R.string.ok_txt, null)
                .setNeutralButton(R.string.promptly_txt, null)
                .setNegativeButton(R.string.cancel_txt, null)
                .create();
        inputDialog.show();
    }

    /**
     * 获取默认地址
     */
    private void getMyAddress() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // Addresses are keyed by the logged-in user's id, so this must run only after login.
        params.addBodyParameter("userId", spfLogin.getLoginInfo().getId());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://mall.example/mobile/user/useraddress/load", params, new RequestCallBack<String>() {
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
                        JSONObject jObject = new JSONObject(responseInfo.result);
                        data = jObject.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    // The "data" field is parsed as a JSON array of JmsAddress.
                    addressList = gson.fromJson(data, new TypeToken<List<JmsAddress>>() {
                    }.getType());

                    // The first address whose isDefault is "1" fills both the pickup and delivery
                    // slots, and the loop stops there. If none is default, the current selections
                    // are left unchanged and the labels are not refreshed.
                    for (int i = 0; i < addressList.size(); i++) {
                        if (addressList.get(i).getIsDefault().equals("1")) {
                            isHasAddress = true;
                            mJmsGetAddress = addressList.get(i);
                            mJmsRecAddress = addressList.get(i);
                            showGetRecAddress();
                            break;
                        }
                    }
                    // isHasAddress reflects whether any address exists, even when none of them is
                    // marked default.
                    if (addressList.size() > 0) {
                        isHasAddress = true;
                    } else {
                        isHasAddress = false;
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
     * Rewrites all four address labels from the two selections; a null selection leaves only the
     * label prefix.
     */
    private void showGetRecAddress() {
        if (mJmsGetAddress != null) {
            tvGetUser.setText("联系人：" + mJmsGetAddress.getConsignee() + "(" + mJmsGetAddress.getPhone() + ")");
            tvGetAddrssUser.setText("取货地址：" + mJmsGetAddress.getCity() + mJmsGetAddress.getCounty() + mJmsGetAddress.getVillage() + mJmsGetAddress.getAddr());
        } else {
            tvGetUser.setText("联系人：");
            tvGetAddrssUser.setText("取货地址：");
        }
        if (mJmsRecAddress != null) {
            tvRecUser.setText("联系人：" + mJmsRecAddress.getConsignee() + "(" + mJmsRecAddress.getPhone() + ")");
            tvRecAddrssUser.setText("送货地址：" + mJmsRecAddress.getCity() + mJmsRecAddress.getCounty() + mJmsRecAddress.getVillage() + mJmsRecAddress.getAddr());
        } else {
            tvRecUser.setText("联系人：");
            tvRecAddrssUser.setText("送货地址：");
        }
    }

    /***
     * 重新加载地址并核对已选地址是否仍存在
     */
    private void checkAddress() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", spfLogin.getLoginInfo().getId());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://mall.example/mobile/user/useraddress/load", params, new RequestCallBack<String>() {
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
                        JSONObject jObject = new JSONObject(responseInfo.result);
                        data = jObject.getString("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Gson gson = new Gson();
                    addressList = gson.fromJson(data, new TypeToken<List<JmsAddress>>() {
                    }.getType());
                    //发货人
                    boolean isGetHave = false;
                    // Expects both selections to be set, since it reads their ids. Each selection
                    // is swapped for the server's current copy with the same id, or set to null
                    // when that id is no longer in the list.
                    for (int i = 0; i < addressList.size(); i++) {
                        if (addressList.get(i).getId().equals(mJmsGetAddress.getId())) {
                            isGetHave = true;
                            mJmsGetAddress = addressList.get(i);
                            break;
                        }
                    }
                    if (!isGetHave) {
                        mJmsGetAddress = null;
                    }
                    //收货人
                    boolean isRecHave = false;
                    for (int i = 0; i < addressList.size(); i++) {
                        if (addressList.get(i).getId().equals(mJmsRecAddress.getId())) {
                            isRecHave = true;
                            mJmsRecAddress = addressList.get(i);
                            break;
                        }
                    }
                    if (!isRecHave) {
                        mJmsRecAddress = null;
                    }
                    // Refreshes the labels once, after both slots are settled, so a removed
                    // address shows as blank.
                    showGetRecAddress();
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The select screen must return ADDCODE, with the chosen JmsAddress as a Serializable
        // under "result" in the extras.
        if (requestCode == SEL_REC_ADDR && resultCode == ADDCODE) {
            //收货人
            mJmsRecAddress = (JmsAddress) data.getExtras().getSerializable("result");
            showGetRecAddress();
        }
        if (requestCode == SEL_GET_ADDR && resultCode == ADDCODE) {
            //发货人
            mJmsGetAddress = (JmsAddress) data.getExtras().getSerializable("result");
            showGetRecAddress();
        }
        // A successful login returns ADDCODE, which triggers a fresh address load that can fill
        // the default address into both slots.
        if (requestCode == ADDCODE && resultCode == ADDCODE) {
            getMyAddress();
        }
        // An insert from the empty state marks addresses as present and fills only the slot whose
        // row was tapped.
        if (requestCode == SEL_FRIST && resultCode == RESULT_ADDRESS_CODE) {
            //收货人
            isHasAddress = true;
            mJmsRecAddress = (JmsAddress) data.getExtras().getSerializable("result");
            showGetRecAddress();
        }
        if (requestCode == SEL_FRIST2 && resultCode == RESULT_ADDRESS_CODE) {
            //发货人
            isHasAddress = true;
            mJmsGetAddress = (JmsAddress) data.getExtras().getSerializable("result");
            showGetRecAddress();
        }
    }

}
