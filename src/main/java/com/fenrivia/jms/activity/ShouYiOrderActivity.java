/*
 * Lists the logged-in collector's orders in three tabs, with states "0", "1" and "2", paged ten at
 * a time in a pull-to-refresh list. Switching tabs, pulling down and restarting the screen each
 * reset to page 1 with an empty list and reload. Pulling up advances the page and appends.
 * getOrder posts the user id, state and page to the order endpoint and appends the parsed RecOrder
 * items to mListRecOrder, the list the adapter displays. Tapping a row opens the tracking screen
 * with that order's status.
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
import com.fenrivia.jms.adapter.RecOrderAdapter;
import com.fenrivia.jms.entity.RecOrder;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouYiOrderActivity extends BaseActivity {

    private static final String TAG = "ShouYiOrderActivity";
    private TextView tvCurrentOrder;
    private TextView tvHostoryOrder;
    private TextView tvExitOrder;
    private TextView tvCurrent;
    private TextView tvHostory;
    private TextView tvExit;
    private PullToRefreshListView lvDingDan;
    private ListView mlistView;

    /**
     * Store named "bfuser"; its saved LoginInfo supplies the user id for every request, so the
     * login screen must have stored it before this screen opens.
     */
    SharePreferenceUtil spfLogin;
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;

    /**
     * Page number starting at 1 and sent with each request; pull-up increments it and a failed
     * request steps it back.
     */
    private int mPageIndex = 1;
    private int mPageSize = 10;
    /**
     * State of the selected tab as sent to the server; only selectItem changes it.
     */
    private String mSelectType = "0";

    private RecOrderAdapter recOrderAdapter;
    /**
     * The one list shared with the adapter: it is cleared and appended to in place and never
     * replaced, so the adapter always sees the current data.
     */
    private List<RecOrder> mListRecOrder;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_shouyi);
        ViewUtils.inject(this);
        initVariableAndView();
        initListener();
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("我的订单");
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        mListRecOrder = new ArrayList<>();
        tvCurrentOrder = (TextView) findViewById(R.id.tvCurrentOrder);
        tvCurrent = (TextView) findViewById(R.id.tvCurrent);
        tvHostoryOrder = (TextView) findViewById(R.id.tvHostoryOrder);
        tvHostory = (TextView) findViewById(R.id.tvHostory);
        tvExitOrder = (TextView) findViewById(R.id.tvExitOrder);
        tvExit = (TextView) findViewById(R.id.tvExit);
        lvDingDan = (PullToRefreshListView) findViewById(R.id.lvDingdan);
        lvDingDan.setOnRefreshListener(refresh);
        mlistView = lvDingDan.getRefreshableView();
        // The first load shows tab 0; selectItem sets mSelectType to "0" before the request is
        // sent.
        selectItem(0);
        getOrder(spfLogin.getLoginInfo().getId(), "0");
    }

    @Override
    protected void onRestart() {
        // Returning to this screen reloads the current tab from page 1, so the list reflects
        // changes made on other screens.
        super.onRestart();
        mListRecOrder.clear();
        mPageIndex = 1;
        getOrder(spfLogin.getLoginInfo().getId(), mSelectType);
    }

    protected void initListener() {
        tvCurrentOrder.setOnClickListener(new MyClickListener());
        tvHostoryOrder.setOnClickListener(new MyClickListener());
        tvExitOrder.setOnClickListener(new MyClickListener());
        lvDingDan.setOnItemClickListener(onItemClickListener);
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvCurrentOrder:
                    // Each tab follows the same order: selectItem first, so mSelectType holds the
                    // new state, then the page and list are reset and the tab is reloaded.
                    selectItem(0);
                    mPageIndex = 1;
                    mListRecOrder.clear();
                    getOrder(spfLogin.getLoginInfo().getId(), mSelectType);
                    break;
                case R.id.tvHostoryOrder:
                    selectItem(1);
                    mListRecOrder.clear();
                    mPageIndex = 1;
                    getOrder(spfLogin.getLoginInfo().getId(), mSelectType);
                    break;
                case R.id.tvExitOrder:
                    selectItem(2);
                    mListRecOrder.clear();
                    mPageIndex = 1;
                    getOrder(spfLogin.getLoginInfo().getId(), mSelectType);
                    break;
            }
        }
    }


    /**
     * 切换订单类型选项
     */
    private void selectItem(int pPosition) {
        if (pPosition == 0) {
            tvCurrent.setVisibility(View.VISIBLE);
            tvHostory.setVisibility(View.GONE);
            tvExit.setVisibility(View.GONE);
            tvCurrentOrder.setTextColor(getResources().getColor(R.color.jms_blue));
            tvHostoryOrder.setTextColor(getResources().getColor(R.color.black));
            tvExitOrder.setTextColor(getResources().getColor(R.color.black));
            mSelectType = "0";
        }
        if (pPosition == 1) {
            tvCurrent.setVisibility(View.GONE);
            tvHostory.setVisibility(View.VISIBLE);
            tvExit.setVisibility(View.GONE);
            tvCurrentOrder.setTextColor(getResources().getColor(R.color.black));
            tvHostoryOrder.setTextColor(getResources().getColor(R.color.jms_blue));
            tvExitOrder.setTextColor(getResources().getColor(R.color.black));
            mSelectType = "1";
        }
        if (pPosition == 2) {
            tvCurrent.setVisibility(View.GONE);
            tvHostory.setVisibility(View.GONE);
            tvExit.setVisibility(View.VISIBLE);
            tvCurrentOrder.setTextColor(getResources().getColor(R.color.black));
            tvHostoryOrder.setTextColor(getResources().getColor(R.color.black));
            tvExitOrder.setTextColor(getResources().getColor(R.color.jms_blue));
            mSelectType = "2";
        }
    }

    /**
     * 查询订单
     */
    private void getOrder(String pUserId, final String pState) {
        if (recOrderAdapter != null) {
            recOrderAdapter.notifyDataSetChanged();//the list may have been cleared for this load
        }
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", pUserId);
        params.addBodyParameter("state", pState);
        // Paging values are sent as strings built from the current fields, such as "1" and "10"
        // for the first page.
        params.addBodyParameter("pageIndex", "" + mPageIndex);
        params.addBodyParameter("pageSize", "" + mPageSize);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://jms.example/mobile/order/emplOrders", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog("加载中", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG, responseInfo.result);
                String strOk = YString.checkHttpReturn(responseInfo.result);
                if (strOk.equals("ok")) {
                    try {
                        String data = new JSONObject(responseInfo.result).getString("data");
                        List<RecOrder> list = new Gson().fromJson(data, new TypeToken<List<RecOrder>>() {
                        }.getType());
                        // An empty page only triggers this toast; the list and adapter are still
                        // updated below.
                        if (list.size() == 0) {
                            showToast("没有更多数据了！");
                        }
                        // pState is the state captured when the request was sent and mSelectType
                        // the current tab. Example: a request for "0" whose reply arrives after
                        // tab "1" is tapped is not appended, so pages from another tab never mix
                        // in.
                        if (pState.equals(mSelectType)) {
                            mListRecOrder.addAll(list);
                        }
                        if (recOrderAdapter != null) {
                            recOrderAdapter.notifyDataSetChanged();
                        } else {
                            recOrderAdapter = new RecOrderAdapter(ShouYiOrderActivity.this, mListRecOrder);
                            mlistView.setAdapter(recOrderAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(strOk);
                }
                // Reached on both an ok reply and an error reply, including after a JSON parse
                // failure, so the pull indicator stops in each case.
                lvDingDan.onRefreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Steps the page back after a failure, so the next pull-up asks for the same page
                // again.
                mPageIndex--;
                lvDingDan.onRefreshComplete();
                dismissDialog();
                showToast("您的网络不佳，请稍后再试！");
            }
        });
    }


    /**
     * 下拉刷新
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-down starts over by emptying the list and reloading page 1 of the current tab.
            mListRecOrder.clear();
            mPageIndex = 1;
            getOrder(spfLogin.getLoginInfo().getId(), mSelectType);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for the next page; its results are appended, so earlier pages stay
            // visible.
            mPageIndex++;
            getOrder(spfLogin.getLoginInfo().getId(), mSelectType);
        }
    };


    /**
     * listview点击事件
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            // The pull-to-refresh list counts a header row, so data rows start at position 1;
            // position 1 maps to mListRecOrder index 0.
            bundle.putString("state", mListRecOrder.get(position - 1).getStatus());
            openActivity(WuLiuActivity.class, bundle);
        }
    };


    @OnClick({R.id.linBack})
    private void MyClick(View v) {
        switch (v.getId()) {
            // The title bar's back control only closes this list screen.
            case R.id.linBack:
                finish();
                break;
        }
    }

}
