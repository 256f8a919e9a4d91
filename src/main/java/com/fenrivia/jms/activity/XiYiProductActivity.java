/*
 * Shows a tabbed product screen built from the launching intent: its type id picks the header
 * title, and its JSON list of XiYiTypeMenu entries becomes one ViewPager page and tab per entry.
 * onCreate injects views before initVariableAndView runs, so tvAbove and ivXiyiCart are already
 * set when the title and badge are built. The cart count is fetched from the server, stored in the
 * carNum preferences and shown on a badge over the cart icon. onRestart redraws that badge from
 * the stored value, and the cart icon and OK button both open XuanHaoActivity unless the stored
 * count is 0. Each page fragment receives the shared badge and cart icon.
 */
package com.fenrivia.jms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.readystatesoftware.viewbadger.BadgeView;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.entity.XiYiTypeMenu;
import com.fenrivia.jms.fragment.XiYiProductFragment;
import com.fenrivia.jms.userdefine.PagerSlidingTabStrip;
import com.fenrivia.jms.util.DisplayUtil;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XiYiProductActivity extends BaseActivity implements XiYiProductFragment.OnCallBack {

    /**
     * Sized and filled in initMenu from mTypeList in the same order, so index i of both refers to
     * the same menu entry; the adapter reads it for tab titles and page count.
     */
    private String[] TITLES;
    private static final String TAG = "XiYiProductActivity";

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private MyPagerAdapter adapter;
    List<XiYiTypeMenu> mTypeList;

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.ivXiyiCart)
    ImageView ivXiyiCart;
    BadgeView mBadgeView;
    SharePreferenceUtil sharePreferenceUtil;

    private String mOneType;
    private String mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xi_yi_product);
        ViewUtils.inject(this);
        // Both extras come from getExtras(), so the launching intent must carry a bundle with
        // "typeid" and "data"; mData is the JSON array parsed in initMenu.
        mOneType = getIntent().getExtras().getString("typeid");
        mData = getIntent().getExtras().getString("data");
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        // Each id from "1" to "5" sets its own header text; any other value leaves the layout's
        // text as it is. mOneType must be non-null here because equals is called on it.
        if(mOneType.equals("1")){
            tvAbove.setText("洗衣");
        }
        if(mOneType.equals("2")){
            tvAbove.setText("洗鞋");
        }
        if(mOneType.equals("3")){
            tvAbove.setText("居家用品");
        }
        if(mOneType.equals("4")){
            tvAbove.setText("洗包");
        }
        if(mOneType.equals("5")){
            tvAbove.setText("奢侈品");
        }
        sharePreferenceUtil = SharePreferenceUtil.getInstance(this,"carNum");
        // The badge is anchored to ivXiyiCart, which ViewUtils.inject filled in onCreate.
        mBadgeView = new BadgeView(this, ivXiyiCart);
        tabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        pager = (ViewPager)findViewById(R.id.pager);
        // The menu is built before the cart request is sent, so the pages exist even if the
        // request later fails and closes the screen.
        initMenu();
        getCartTotal();
    }

    private void getCartTotal() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        String imei = DisplayUtil.getImei(this);
        params.addBodyParameter("imei", imei);
        // The device IMEI is the only body parameter; the callbacks run after the request
        // completes.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://jms.example/mobile/shopCartCtrl/getShopCartCount", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                String checkResult = YString.checkHttpReturn(result);
                int data = 0;
                // When the response passes checkHttpReturn, the count is read from data.count; if
                // that path is missing, the exception is printed and the count stays 0, which
                // hides the badge. Example: {"data":{"count":3}} stores 3 and the badge shows "3".
                if (checkResult.equals("ok")) {
                    try {
                        data = new JSONObject(result).getJSONObject("data").getInt("count");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The count is written to the preference store and read back, so the badge
                    // shows the same value that onRestart and the click handlers read later.
                    sharePreferenceUtil.setCarNum(data);
                    int num = sharePreferenceUtil.getCarNum();
                    if (num <= 0) {
                        mBadgeView.hide();
                    } else {
                        mBadgeView.setText("" + num);
                        mBadgeView.show();
                    }
                } else {
                    // Any check result other than "ok", like a request failure in onFailure, shows
                    // the network toast and closes the screen.
                    showToast("您的网络不佳，请稍后再试！");
                    XiYiProductActivity.this.finish();
                }


            }

            @Override
            public void onFailure(HttpException e, String s) {
                showToast("您的网络不佳，请稍后再试！");
                XiYiProductActivity.this.finish();
            }
        });
    }

    private void initMenu() {
        mTypeList = new ArrayList<XiYiTypeMenu>();
        // Gson replaces the empty list created just above; the parsed list's order fixes the tab
        // order.
        mTypeList = new Gson().fromJson(mData, new TypeToken<List<XiYiTypeMenu>>() {
        }.getType());
        TITLES = new String[mTypeList.size()];
        for (int i = 0; i < mTypeList.size(); i++) {
            TITLES[i] = mTypeList.get(i).getName();
        }
        // The adapter is created only after TITLES is filled, because getCount reads its length;
        // setViewPager comes after setAdapter so the strip can read the titles.
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
    }


    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showToash(String pMsg) {
        showToast(pMsg);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // On return from another screen the badge is redrawn from the stored count, not fetched
        // again, so a count written to carNum elsewhere shows here.
        int num = sharePreferenceUtil.getCarNum();
        if (num <= 0) {
            mBadgeView.hide();
        } else {
            mBadgeView.setText("" + num);
            mBadgeView.show();
        }
    }

    //****************************************************************************************************** event
    @OnClick({R.id.linBack, R.id.ivXiyiCart, R.id.btnOk})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            case R.id.ivXiyiCart:
                // Only a stored count of exactly 0 shows the empty-cart toast; any other value
                // opens XuanHaoActivity.
                if (sharePreferenceUtil.getCarNum() == 0) {
                    Toast.makeText(XiYiProductActivity.this, "购物车空空如也", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(XiYiProductActivity.this, XuanHaoActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btnOk:
                // Applies the same stored-count check as the cart icon.
                startXuanhao();
                break;
            default:
                break;
        }
    }

    private void startXuanhao() {
        if (sharePreferenceUtil.getCarNum() == 0) {
            Toast.makeText(XiYiProductActivity.this, "购物车空空如也", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(XiYiProductActivity.this, XuanHaoActivity.class);
            startActivity(intent);
        }
    }

    //************************************************************************************************** 内部类
	/* ---------------------------- viewpager adapter ------------------------- */

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the id of the menu entry at the same position, and receives
            // the shared badge and cart icon.
            int id = mTypeList.get(position).getId();
            return XiYiProductFragment.newInstance(id, mBadgeView, ivXiyiCart);
        }

    }
}
