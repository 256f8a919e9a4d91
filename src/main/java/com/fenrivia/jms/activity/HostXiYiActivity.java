/*
 * Hosts a two-tab screen whose content area switches between a laundry fragment and a
 * personal-info fragment, with two bottom tabs (icon plus label) restyled on each switch. onCreate
 * wires the tabs, gets the support fragment manager, then opens tab 0. Each tab switch runs one
 * transaction that hides any earlier fragments and replaces the content with a newly created
 * fragment. The activity is also the callback target for its fragments: it builds the info menu
 * list with a profile header, fills that header from the stored login record, and sends menu taps
 * either to the login screen or to the requested screen, depending on login state.
 */
package com.fenrivia.jms.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.adapter.MyInfoAdapter;
import com.fenrivia.jms.entity.MyInfoEntity;
import com.fenrivia.jms.fragment.MyInfoFragment;
import com.fenrivia.jms.fragment.XiYiFragment;
import com.fenrivia.jms.util.CommonUtils;
import com.fenrivia.jms.util.SharePreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class HostXiYiActivity extends BaseActivity implements MyInfoFragment.OnSelectItemCallBack, XiYiFragment.OnSelectItemCallBack2 {
    private View linMyInfoPage;
    private View linXiyiPage;
    private ImageView ivXiYiPage;
    private ImageView ivMyInfoPage;
    private TextView tvXiYiPage;
    private TextView tvMyInfoPage;
    private TextView tvNum;
    private ImageView ivHeads;
    /**
     * Assigned in onCreate after initViews and before the first setTabSelection call, which needs
     * it.
     */
    private FragmentManager fragmentManager;// 管理fragment
    private MyInfoFragment myInfoFragment;
    private XiYiFragment xiYiFragment;
    /**
     * Preference store named "bfuser"; initHead reads the login record from it.
     */
    private SharePreferenceUtil spfLogin;
    private List<MyInfoEntity> listMyInfo;
    /**
     * Parallel to iconTxt: entry i of each array makes menu row i, so both arrays must keep the
     * same length (seven now).
     */
    private int icon[] = {R.drawable.ding_dan, R.drawable.yu_e, R.drawable.ji_fen,
            R.drawable.chong_zhi, R.drawable.local_map,
            R.drawable.fen_xiang, R.drawable.about_me};

    private String[] iconTxt = {"我的订单", "我的余额", "我的积分", "充值", "附近收衣员","一键分享", "关于我们"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_xi_yi);
        initViews();
        fragmentManager = getSupportFragmentManager();
        // Must come after fragmentManager is set; opens the laundry tab by default.
        setTabSelection(0);
    }

    /**
     * Only the tab views are looked up here; the header views ivHeads and tvNum are assigned
     * later, in initMenu.
     */
    private void initViews() {
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        linMyInfoPage = findViewById(R.id.linMyInfo);
        linXiyiPage = findViewById(R.id.linXiyiPage);
        ivXiYiPage = (ImageView) findViewById(R.id.ivXiYiPage);
        ivMyInfoPage = (ImageView) findViewById(R.id.ivInfoPage);
        tvXiYiPage = (TextView) findViewById(R.id.tvXiyiPage);
        tvMyInfoPage = (TextView) findViewById(R.id.tvMyInfoPage);
        // Both tabs use the same listener type, which tells them apart by view id.
        linXiyiPage.setOnClickListener(new MyClickListener());
        linMyInfoPage.setOnClickListener(new MyClickListener());

    }

    @Override
    protected void initVariableAndView() {

    }

    @Override
    public Activity getActivity2() {
        return this;
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.linXiyiPage:
                    setTabSelection(0);
                    break;
                case R.id.linMyInfo:
                    setTabSelection(1);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Index 0 selects the laundry tab and 1 the info tab; any other index commits a transaction
     * that only hides. A new fragment instance is created on every call, so each fragment field
     * refers to the last instance created for that tab.
     */
    private void setTabSelection(int index) {
        // 开启一个Fragment事务
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hiding is queued in the same transaction as the replace, so both are applied together on
        // commit.
        hideFragments(transaction);
        switch (index) {
            case 0:
                initXiYi();
                xiYiFragment = new XiYiFragment();
                transaction.replace(R.id.flContent, xiYiFragment);
                break;
            case 1:
                initMyInfo();
                myInfoFragment = new MyInfoFragment();
                transaction.replace(R.id.flContent, myInfoFragment);
                break;
            default:
                break;
        }
        // commit() schedules the transaction; it is not executed synchronously here.
        transaction.commit();
    }

    /**
     * Highlights the laundry tab in blue and greys out the info tab; initMyInfo does the reverse.
     */
    private void initXiYi() {
        ivXiYiPage.setImageResource(R.drawable.xi_yi_lan);
        tvXiYiPage.setTextColor(getResources().getColor(R.color.jms_blue));

        ivMyInfoPage.setImageResource(R.drawable.ge_ren_zhong_xin_hui);
        tvMyInfoPage.setTextColor(getResources().getColor(R.color.black));
    }

    private void initMyInfo() {
        ivXiYiPage.setImageResource(R.drawable.xi_yi_hui);
        tvXiYiPage.setTextColor(getResources().getColor(R.color.black));

        ivMyInfoPage.setImageResource(R.drawable.ge_ren_zhong_xin_lan);
        tvMyInfoPage.setTextColor(getResources().getColor(R.color.jms_blue));
    }

    /**
     * Either field is null until its tab has been opened once, hence the checks.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (myInfoFragment != null) {
            transaction.hide(myInfoFragment);
        }
        if (xiYiFragment != null) {
            transaction.hide(xiYiFragment);
        }
    }

    @Override
    public void showToash(String pMsg) {
        // The callback keeps the name showToash and only forwards to showToast.
        showToast(pMsg);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * Positions count the list header added in initMenu as position 0, so menu row i arrives as
     * position i + 1. Position 1 is the first row (orders) and position 7 the last (about us).
     * Positions 1 to 4 require a login and otherwise go to LoginActivity; positions 5 to 7 open
     * without a check.
     */
    public AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {

                Intent intent = new Intent();
                switch (position) {
                    case 0:

                        break;
                    case 1:
                        if (!CommonUtils.isLogin(HostXiYiActivity.this)) {
                            intent.setClass(HostXiYiActivity.this,LoginActivity.class);
                            break;
                        } else {
                            intent.setClass(HostXiYiActivity.this,OrderActivity.class);
                        }
                        break;
                    case 2:
                        if (!CommonUtils.isLogin(HostXiYiActivity.this)) {
                            intent.setClass(HostXiYiActivity.this,LoginActivity.class);
                        } else {
                            intent.setClass(HostXiYiActivity.this,MyMoneyActivity.class);
                        }
                        break;
                    case 3:
                        if (!CommonUtils.isLogin(HostXiYiActivity.this)) {
                            intent.setClass(HostXiYiActivity.this,LoginActivity.class);
                        } else {
                            intent.setClass(HostXiYiActivity.this,MyScoreActivity.class);
                        }
                        break;
                    case 4:
                        if (!CommonUtils.isLogin(HostXiYiActivity.this)) {
                            intent.setClass(HostXiYiActivity.this,LoginActivity.class);
                        } else {
                            intent.setClass(HostXiYiActivity.this,RechargeActivity.class);
                        }
                        break;
                    case 5:
                        intent.setClass(HostXiYiActivity.this,LocalUserSerActivity.class);
                        break;
                    case 6:
                        intent.setClass(HostXiYiActivity.this,ShareActivity.class);
                        break;
                    case 7:
                        intent.setClass(HostXiYiActivity.this,AboutMeActivity.class);
                        break;
                }
                // Any exception thrown while building or starting the intent is caught and
                // printed, so a failed launch does not crash the screen.
                startActivity(intent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void initMenu(ListView myInfoLv) {
        //添加头布局
        View view = LayoutInflater.from(this).inflate(R.layout.layout_heads, null);
        // Passing false makes the header unselectable, but it still takes position 0, which shifts
        // the positions that onItemClickListener sees.
        myInfoLv.addHeaderView(view, null, false);
        ivHeads = (ImageView) view.findViewById(R.id.ivHeads);
        tvNum = (TextView) view.findViewById(R.id.tvNum);
        // listMyInfo keeps the list that backs the adapter.
        listMyInfo = initList();
        MyInfoAdapter myInfoAdapter = new MyInfoAdapter(listMyInfo);
        myInfoLv.setAdapter(myInfoAdapter);
        myInfoLv.setOnItemClickListener(onItemClickListener);

        // Tapping the avatar opens the profile screen when logged in, and the login screen
        // otherwise.
        ivHeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isLogin(HostXiYiActivity.this)) {
                    Intent intent = new Intent(HostXiYiActivity.this, MyInfoActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(HostXiYiActivity.this, LoginActivity.class);
                    startActivity(intent);
                }

            }
        });


    }

    @Override
    public void initHead() {

        // Relies on initMenu having run first, because ivHeads and tvNum are assigned there. A
        // stored phone number of "none" marks a logged-out user, who sees the default logo and a
        // not-logged-in prompt. Otherwise the number is shown and the avatar is loaded from the
        // server base address joined directly to the stored portrait path.
        if (spfLogin.getLoginInfo().getPhonenum().equals("none")) {
            ivHeads.setImageResource(R.drawable.jms);
            tvNum.setText("您还未登录");
        } else {
            tvNum.setText(spfLogin.getLoginInfo().getPhonenum());
            String urlImage = "http://laundry-app.example/" + spfLogin.getLoginInfo().getHead_portrait();
            ImageLoader.getInstance().displayImage(urlImage, ivHeads);
        }
    }


    /**
     * Pairs icon[i] with iconTxt[i] for each index of icon, giving seven rows; iconTxt must be at
     * least as long as icon.
     */
    private List<MyInfoEntity> initList() {
        List<MyInfoEntity> list = new ArrayList<MyInfoEntity>();
        for (int i = 0; i < icon.length; i++) {
            MyInfoEntity myInfoEntity = new MyInfoEntity();
            myInfoEntity.setIcon(icon[i]);
            myInfoEntity.setIconTxt(iconTxt[i]);
            list.add(myInfoEntity);
        }
        return list;
    }


}
