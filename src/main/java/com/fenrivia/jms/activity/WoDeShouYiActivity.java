/*
 * Shows the logged-in user's total earnings balance inside a pull-to-refresh frame, with buttons
 * that open TixianAcitvity and EarningsActivity. Setting up the frame calls autoRefresh, so the
 * first fetch starts as soon as the screen is created, and each pull repeats it through
 * onRefreshBegin. The fetch posts the user id, stores the returned balance in recordAll and the
 * total label, and every callback path ends with refreshComplete. The back control uses an
 * annotated click handler, while the two buttons use MyClickListener.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.fenrivia.jms.util.DisplayUtil;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class WoDeShouYiActivity extends BaseActivity {

    private Button btnEarnings;
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.btn_tixian)
    private Button btnTixian;
    @ViewInject(R.id.tv_all_shouyi)
    private TextView tvAllShouyi;
    @ViewInject(R.id.load_more_list_view_ptr_frame)
    private PtrFrameLayout ptr;

    private SharePreferenceUtil spfLogin;
    private static final String TAG = "WoDeShouYiActivity";

    /**
     * Holds the last balance string from the server, starting at "0". A later failed fetch leaves
     * it unchanged, although the label is cleared.
     */
    private String recordAll = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wo_de_shou_yi);
        ViewUtils.inject(this);

        initVariableAndView();
        // Must run after initVariableAndView, because btnEarnings is looked up there rather than
        // injected and is null before then.
        initListener();
    }

    private void initPtr() {
        MaterialHeader header = new MaterialHeader(this);
        // Adds 12 dp of padding above and below, converted to pixels for the screen density.
        header.setPadding(0, DisplayUtil.dip2px(this, 12.0F), 0, DisplayUtil.dip2px(this, 12.0F));
        ptr.setHeaderView(header);
        ptr.addPtrUIHandler(header);

        ptr.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getAllShouyi();
            }
        });
        // Triggers onRefreshBegin right away, so the balance loads without a manual pull.
        ptr.autoRefresh();
    }


    @Override
    protected void initVariableAndView() {
        tvAbove.setText("我的收益");
        btnEarnings = (Button) findViewById(R.id.btnEarnings);

        initPtr();
    }

    protected void initListener() {
        btnEarnings.setOnClickListener(new MyClickListener());
        btnTixian.setOnClickListener(new MyClickListener());
    }


    @OnClick({R.id.linBack})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            default:
                break;
        }
    }


    public void getAllShouyi() {
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String userId = spfLogin.getLoginInfo().getId();
        params.addBodyParameter("userId", userId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/collecterBalance/queryBalance", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在获取我的收益", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                // The dialog is dismissed before parsing, so it closes on every successful
                // response.
                dismissDialog();
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        JSONObject dataobj = jsonObject.getJSONObject("data");
                        // Expects data.userBalance. A missing key throws JSONException, and the
                        // label is cleared instead.
                        recordAll = dataobj.getString("userBalance");

                        tvAllShouyi.setText("￥" + recordAll);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        tvAllShouyi.setText("");
                    }

                } else {
                    showToast(isStr);
                    tvAllShouyi.setText("");
                }
                // Reached on every onSuccess path; without it the refresh header would stay
                // expanded.
                ptr.refreshComplete();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                tvAllShouyi.setText("");
                dismissDialog();
                showToast("您的网络不佳，请稍后再试！");
                ptr.refreshComplete();
            }
        });
    }

    /**
     * Routes clicks by view id. initListener gives each button its own instance.
     */
    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_tixian:
                    openActivity(TixianAcitvity.class);
                    break;
                case R.id.btnEarnings:
                    openActivity(EarningsActivity.class);
                    break;
                default:
                    break;
            }
        }
    }

}
