/*
 * Shows the logged-in user's orders in a pull-to-refresh list that loads them from the server one
 * page at a time. Pulling down clears mListOrder and asks for page 1 again. Pulling up asks for
 * the next page. Each reply goes through getOrderList and then chuLiOrder, which appends the
 * parsed orders to mListOrder, the same list the adapter displays. Tapping a row opens
 * OrderDetailActivity with that order's id. Returning to the screen reloads the list from page 1.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import com.fenrivia.jms.adapter.OrderAdapter;
import com.fenrivia.jms.entity.Order;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人订单列表
 *
 */
public class OrderActivity extends BaseActivity {
    private static final String TAG = "OrderActivity";

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.lvDingdan)
    private PullToRefreshListView lvPullDingDan;
    private ListView lvOrder;
    private OrderAdapter orderAdapter;

    /**
     * Page number sent with each request. It starts at 1 and is set back to 1 whenever the list is
     * cleared. Pull-up raises it by one and a failed request lowers it by one, so a failed pull-up
     * from page 2 to 3 falls back to 2 and the next pull-up asks for page 3 again.
     */
    private int mPageIndex = 1;
    /**
     * Fixed number of orders asked for per page.
     */
    private int mPageSize = 10;

    /**
     * Backing list for the adapter. Pages are appended in the order they arrive. Only pull-down
     * and onRestart empty it.
     */
    private List<Order> mListOrder;
    SharePreferenceUtil spfLogin;//登录信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        ViewUtils.inject(this);
        initVariableAndView();
    }

    //上下拉订单
    private PullToRefreshBase.OnRefreshListener2<ListView> refresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        //下拉
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.i("OrderActivity", "下啦刷新");
            // The list is cleared before page 1 is requested so the new rows are not appended
            // after the old ones. getOrderList then notifies the adapter, so the list shows empty
            // while the load runs.
            mListOrder.clear();
            mPageIndex = 1;
            getOrderList();
        }

        //上拉
        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            Log.i("OrderActivity", "上啦加载");
            mPageIndex = mPageIndex + 1;
            getOrderList();
        }
    };

    //获取订单列表
    private void getOrderList() {
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();//the list may have been cleared for this load
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // A stored login is needed here, because the user id is read from the login info that
        // spfLogin (set in initVariableAndView) holds.
        params.addBodyParameter("userId", spfLogin.getLoginInfo().getId());
        params.addBodyParameter("pageIndex", "" + mPageIndex);
        params.addBodyParameter("pageSize", "" + mPageSize);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/order/getOrders",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        showWaitDialog("正在获取订单", true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        dismissDialog();
                        String isStr = YString.checkHttpReturn(responseInfo.result);
                        // Any result other than "ok" is shown to the user as a toast and leaves
                        // the list unchanged.
                        if (isStr.equals("ok")) {
                            try {
                                JSONObject objData = new JSONObject(responseInfo.result);
                                String data = objData.getString("data");
                                chuLiOrder(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(isStr);
                        }
                        // Runs after either branch and after a JSON error, so the refresh
                        // indicator stops in each of those cases.
                        lvPullDingDan.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        mPageIndex--;
                        dismissDialog();
                        showToast("您的网络不佳，请稍后再试！");
                        lvPullDingDan.onRefreshComplete();
                    }
                });
    }

    //处理订单信息
    private void chuLiOrder(String data) {
        // Gson parses the data array into orders, which are appended. An empty page only adds the
        // toast. The first call creates the adapter on mListOrder and binds it to the inner
        // ListView. Later calls only notify it, because it already holds that same list.
        Type listType = new TypeToken<List<Order>>() {
        }.getType();
        Gson gson = new Gson();
        List<Order> list = gson.fromJson(data, listType);
        if (list.size() == 0) {
            showToast("没有更多数据了！");
        }

        mListOrder.addAll(list);
        if (orderAdapter != null) {
            orderAdapter.notifyDataSetChanged();
        } else {
            orderAdapter = new OrderAdapter(this, mListOrder);
            lvOrder.setAdapter(orderAdapter);
        }
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("我的订单");
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        mListOrder = new ArrayList<Order>();


        lvOrder = lvPullDingDan.getRefreshableView();
        lvPullDingDan.setOnRefreshListener(refresh);
        lvOrder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // One is subtracted to skip the header row the pull-to-refresh list puts above the
                // data, so tapping the first order (position 1) reads index 0.
                bundle.putString("orderid", mListOrder.get(position - 1).getId());
                openActivity(OrderDetailActivity.class, bundle);
            }
        });

        // Loads the first page as soon as the views are wired, since pages start at 1.
        getOrderList();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen, such as the order detail, drops the loaded pages and
        // loads page 1 again.
        mPageIndex = 1;
        mListOrder.clear();
        getOrderList();
    }


    @OnClick({
            R.id.linBack
    })
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
        }
    }
}
