/*
 * Loads and shows the logged-in user's earnings. At start it posts the stored user id to the
 * salary statistics endpoint, and a successful reply is split into five totals (day, week, month,
 * all-time, yesterday) plus a record list. childListEarning fills the five TextViews, showing 0
 * for blank values, and builds the ListView adapter from the parsed records. The single request
 * made from initVariableAndView is the only load.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.fenrivia.jms.adapter.ShouyiAdapter;
import com.fenrivia.jms.entity.ShouyiDetailEntity;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EarningsActivity extends BaseActivity {
    private static final String TAG = "EarningsActivity";
    @ViewInject(R.id.tv_day_shouyi)//日累计
    private TextView tvDayShouyi;
    @ViewInject(R.id.tv_week_shouyi)//周累计
    private TextView tvWeekShouyi;
    @ViewInject(R.id.tv_month_shouyi)//月累计
    private TextView tvMonthShouyi;
    @ViewInject(R.id.tv_leiji_shouyi)//总收益
    private TextView tvLeijiShouyi;
    @ViewInject(R.id.tv_yesterday_shouyi)//昨日累计
    private TextView tvYesterdayShouyi;
    @ViewInject(R.id.list_shouyi_detail)//收益列表
    private ListView listShouyiDetail;
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;

    private SharePreferenceUtil spfLogin;//登录存储

    private ShouyiAdapter shouyiAdapter;//收益明细适配器
    /**
     * Starts as an empty list and is replaced, not filled, by the list Gson parses in
     * childListEarning.
     */
    private List<ShouyiDetailEntity> mListShouyi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earnings);
        // Must come before initVariableAndView, which writes tvAbove and starts the request whose
        // callback uses the injected views.
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("收益明细");
        // Uses the same "bfuser" store that AboutMeActivity reads; getLoginInfo supplies the id
        // posted below.
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        mListShouyi = new ArrayList<ShouyiDetailEntity>();

        //获取收益统计及明细
        getEarningList();
    }

    @OnClick({R.id.linBack})
    private void MyOnclick(View view) {
        switch (view.getId()) {
            case R.id.linBack:
                finish();
                break;
        }
    }


    //获取收益统计及明细
    private void getEarningList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The id comes straight from the stored login record and is sent as the userId form field.
        String userId = spfLogin.getLoginInfo().getId();
        params.addBodyParameter("userId", userId);

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://server.example/mobile/salaryManage/getSalaryStatistics", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                // The wait dialog opened here is closed first thing in both onSuccess and
                // onFailure.
                showWaitDialog("正在获取订单", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                dismissDialog();
                // checkHttpReturn returns "ok" for a usable reply; any other string is shown to
                // the user as the error message.
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        JSONObject dataobj = jsonObject.getJSONObject("data");
                        // getString turns the moneyRecord value into its JSON text, which
                        // childListEarning parses again with Gson. Each of these six keys must be
                        // present, or a JSONException skips every display update.
                        String listMoneyRecord = dataobj.getString("moneyRecord");
                        String recordDay = dataobj.getString("recordDay");
                        String recordWeek = dataobj.getString("recordWeek");
                        String recordMonth = dataobj.getString("recordMonth");
                        String recordAll = dataobj.getString("recordAll");
                        String recordYesterday = dataobj.getString("recordYesterday");
                        childListEarning(listMoneyRecord,
                                recordDay,
                                recordWeek,
                                recordMonth,
                                recordAll,
                                recordYesterday);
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
                // Transport failures get a fixed network message; errors reported by the server
                // take the onSuccess path instead.
                showToast("您的网络不佳，请稍后再试！");
            }
        });
    }


    /**
     * Shows the totals as raw strings with no formatting: "12.50" appears as is, and "" or
     * whitespace appears as 0.
     */
    private void childListEarning(String pListMoneyRecord,
                                 String pRecordDay,
                                 String pRecordWeek,
                                 String pRecordMonth,
                                 String pRecordAll,
                                 String pRecordYesterday) {
        //日、周、月累计，总收益，昨日累计分别显示，空值显示0
        if (YString.isBlank(pRecordDay)) {
            tvDayShouyi.setText("0");
        } else {
            tvDayShouyi.setText(pRecordDay);
        }
        if (YString.isBlank(pRecordWeek)) {
            tvWeekShouyi.setText("0");
        } else {
            tvWeekShouyi.setText(pRecordWeek);
        }
        if (YString.isBlank(pRecordMonth)) {
            tvMonthShouyi.setText("0");
        } else {
            tvMonthShouyi.setText(pRecordMonth);
        }
        if (YString.isBlank(pRecordAll)) {
            tvLeijiShouyi.setText("0");
        } else {
            tvLeijiShouyi.setText(pRecordAll);
        }
        if (YString.isBlank(pRecordYesterday)) {
            tvYesterdayShouyi.setText("0");
        } else {
            tvYesterdayShouyi.setText(pRecordYesterday);
        }

        //收益列表
        mListShouyi = new Gson().fromJson(pListMoneyRecord, new TypeToken<List<ShouyiDetailEntity>>() {
        }.getType());
        //给adapter赋值，显示在页面
        shouyiAdapter = new ShouyiAdapter(EarningsActivity.this, mListShouyi);
        // Each call wraps the freshly parsed list in a new adapter, so the ListView shows the
        // latest reply instead of adding to the old rows.
        listShouyiDetail.setAdapter(shouyiAdapter);
    }

}
