/*
 * Hosts the main screen: two bottom tabs swap ShouYiFragment and ShouYiMyInfoFragment into
 * flContent, and the fragments call back here through their OnCallBack interfaces. On create it
 * starts LocationService, which onDestroy stops, and reads the saved login to choose the online or
 * offline look of the first menu row. It then shows tab 0. initMenu builds a side menu: a header
 * with avatar and number, followed by one row per icon/iconTxt pair. Picking the status row opens
 * a dialog that posts the new state; on "ok" the list is refreshed and the state is saved. Tapping
 * the avatar opens MyInfoActivity for a result, and a result equal to REQUEST_CODE closes this
 * screen.
 */
package com.fenrivia.jms.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.adapter.MyInfoAdapter;
import com.fenrivia.jms.entity.MyInfoEntity;
import com.fenrivia.jms.fragment.ShouYiFragment;
import com.fenrivia.jms.fragment.ShouYiMyInfoFragment;
import com.fenrivia.jms.service.LocationService;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页收益和我的信息页面
 */
public class HostShouYiActivity extends BaseActivity implements ShouYiFragment.OnCallBack, ShouYiMyInfoFragment.OnCallBack {
    /**
     * Serves both as the request code for MyInfoActivity and as the result code that makes this
     * screen finish.
     */
    public static final int REQUEST_CODE=1000;
    private View linMyInfoPage, linXiyiPage;
    private ImageView ivXiYiPage, ivMyInfoPage;
    private TextView tvXiYiPage, tvMyInfoPage;
    //头像、编号
    private ImageView ivHeads;
    private TextView tvNum;
    private FragmentManager fragmentManager;
    private ShouYiMyInfoFragment shouYiMyInfoFragment;
    private ShouYiFragment shouYiFragment;
    /**
     * listView填充的实体类容器
     */
    MyInfoAdapter myInfoAdapter;
    private List<MyInfoEntity> listMyInfo;
    /**
     * 图标文字
     **/
    private final static String ONLINE = "在    线", OUTLINE = "离    线";
    /**
     * icon and iconTxt are parallel arrays: index i holds the picture and label of menu row i.
     * Only index 0 is rewritten, by initVariableAndView, to reflect the online state.
     */
    private int[] icon = {R.drawable.online, R.drawable.wo_shou_yi, R.drawable.wo_de_pingjia, R.drawable.local_map};
    private String[] iconTxt = {ONLINE, "我的收益", "我的评价", "附近收衣人员"};
    /**
     * 表示在线还是离线
     */
    String onLineStr = ONLINE;
    private Intent  intentService;//定位服务
    /**
     * 保存登陆信息
     */
    SharePreferenceUtil spfLogin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_host_shou_yi);
        initVariableAndView();
        initViews();
        // Must be assigned before setTabSelection, which opens a transaction on it.
        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);


    }

    private void initViews() {
        //下面的布局
        linMyInfoPage = findViewById(R.id.linMyInfo);
        linXiyiPage = findViewById(R.id.linXiyiPage);
        ivXiYiPage = (ImageView) findViewById(R.id.ivXiYiPage);
        ivMyInfoPage = (ImageView) findViewById(R.id.ivInfoPage);
        tvXiYiPage = (TextView) findViewById(R.id.tvXiyiPage);
        tvMyInfoPage = (TextView) findViewById(R.id.tvMyInfoPage);
        linXiyiPage.setOnClickListener(new MyClickListener());
        linMyInfoPage.setOnClickListener(new MyClickListener());
    }

    @Override
    protected void initVariableAndView() {
        // On a new instance the field is null, so the service is started once here; the kept
        // intent is what onDestroy passes to stopService.
        if(intentService==null){
            intentService = new Intent(this, LocationService.class);
            startService(intentService);
        }

       spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        // Only the value "0" selects the offline icon and label; any other value, including "1",
        // selects online.
        if (spfLogin.getLoginInfo().getOnline().equals("0")){
            icon[0] = R.drawable.outline;
            iconTxt[0] = OUTLINE;
        }else {
            icon[0] = R.drawable.online;
            iconTxt[0] = ONLINE;
        }
    }
    @Override
    public Activity getActivity() {
        return this;
    }

    /**
     * 侧滑菜单：头像、编号和功能列表
     */
    @Override
    public void initMenu(ListView listView) {
        View view = LayoutInflater.from(HostShouYiActivity.this).inflate(R.layout.layout_heads, null);
        // The header is added as non-selectable and takes position 0, so the first list row (the
        // status row, listMyInfo index 0) arrives as position 1.
        listView.addHeaderView(view, null, false);
        ivHeads = (ImageView) view.findViewById(R.id.ivHeads);
        tvNum = (TextView) view.findViewById(R.id.tvNum);
        tvNum.setText(spfLogin.getLoginInfo().getPhonenum());
        // The stored avatar path is appended to a fixed host to form the image URL.
        ImageLoader.getInstance().displayImage("http://api.example/" + spfLogin.getLoginInfo().getHead_portrait(), ivHeads);

        // Built from icon/iconTxt after initVariableAndView has set index 0, so the status row
        // matches the saved state.
        listMyInfo = initList();
        myInfoAdapter = new MyInfoAdapter(listMyInfo);
        listView.setAdapter(myInfoAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are one higher than listMyInfo indexes because of the header. For
                // example, position 2 is index 1, the earnings row.
                switch (position) {
                    case 1://在线
                        onLineChange();
                        break;
                    case 2://我的收益
                       openActivity(WoDeShouYiActivity.class);
                        break;
                    case 3://我的评价
                        openActivity(MyRatingBar.class);
                        break;
                    case 4://附近收衣人员
                        // An exception from opening the nearby-users screen is caught and printed,
                        // so it does not propagate out of the click handler.
                        try {
                            openActivity(LocalUserSerActivity.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;

                    case REQUEST_CODE:
                        finish();
                        break;
                }
            }
        });
        ivHeads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(HostShouYiActivity.this,MyInfoActivity.class);
                // Launched for a result so that onActivityResult can close this screen when
                // MyInfoActivity returns REQUEST_CODE.
                startActivityForResult(intent,REQUEST_CODE);
            }
        });
    }

    @Override
    public void finishActivity() {
        finish();
    }

    /**
     * 个人信息中的listView
     */
    private List<MyInfoEntity> initList() {
        List<MyInfoEntity> list = new ArrayList<MyInfoEntity>();
        // Each row gets its own entity, so onLineChange can change row 0 in place and then call
        // notifyDataSetChanged.
        for (int i = 0; i < icon.length; i++) {
            MyInfoEntity myInfoEntity = new MyInfoEntity();
            myInfoEntity.setIcon(icon[i]);
            myInfoEntity.setIconTxt(iconTxt[i]);
            list.add(myInfoEntity);
        }
        return list;
    }

    /**
     * 点击在线—离线时，进行选择
     */
    public void onLineChange() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Item order fixes the mapping: which 0 is offline and sends "0"; which 1 is online and
        // sends "1".
        String[] strarr = {OUTLINE, ONLINE};
        builder.setItems(strarr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declared final so the request callback can read it when saving the state.
                final String type;

                // Row 0 is changed before the request is sent. The adapter is only notified, and
                // the preference only saved, after an "ok" reply; on failure nothing is persisted.
                if (which == 1) {
                    type = "1";
                    onLineStr = ONLINE;
                    listMyInfo.get(0).setIcon(R.drawable.online);
                    listMyInfo.get(0).setIconTxt(onLineStr);
                } else {
                    type = "0";
                    onLineStr = OUTLINE;
                    listMyInfo.get(0).setIcon(R.drawable.outline);
                    listMyInfo.get(0).setIconTxt(onLineStr);
                }
                RequestParams params = new RequestParams();
                // The user id comes from the stored login, so it identifies which account's online
                // flag is changed.
                params.addBodyParameter("id", spfLogin.getLoginInfo().getId());
                params.addBodyParameter("online", type);
                HttpUtils httpUtils = new HttpUtils();
                httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/online", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                showWaitDialog("加载中...", true, null);
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                dismissDialog();
                                String isStr = YString.checkHttpReturn(responseInfo.result);
                                if (isStr.equals("ok")) {
                                    myInfoAdapter.notifyDataSetChanged();
                                    spfLogin.setLoginOnLine(type);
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
        });
        builder.show();
    }

    @Override
    public void showToash(String pMsg) {
        showToast(pMsg);
    }

    private void setTabSelection(int index) {
        // Any existing tab fragment is hidden, and then flContent is replaced with a new instance.
        // As a result, each tab switch builds its fragment afresh rather than reusing the earlier
        // one.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:// 首页
                initShouYi();
                shouYiFragment = new ShouYiFragment();
                transaction.replace(R.id.flContent, shouYiFragment);
                break;
            case 1:// 我的
                initMyInfo();
                shouYiMyInfoFragment = new ShouYiMyInfoFragment();
                transaction.replace(R.id.flContent, shouYiMyInfoFragment);
                break;
        }
        transaction.commit();
    }

    /**
     * 首页
     */
    private void initShouYi() {
        // The selected tab gets its blue icon and blue text, and the other tab gets its grey icon
        // and black text; initMyInfo applies the reverse.
        ivXiYiPage.setImageResource(R.drawable.shouyi_lan);
        tvXiYiPage.setTextColor(getResources().getColor(R.color.jms_blue));
        ivMyInfoPage.setImageResource(R.drawable.ge_ren_zhong_xin_hui);
        tvMyInfoPage.setTextColor(getResources().getColor(R.color.black));
    }

    /**
     * 我的页面
     */
    private void initMyInfo() {
        ivXiYiPage.setImageResource(R.drawable.shouyi_hui);
        tvXiYiPage.setTextColor(getResources().getColor(R.color.black));
        ivMyInfoPage.setImageResource(R.drawable.ge_ren_zhong_xin_lan);
        tvMyInfoPage.setTextColor(getResources().getColor(R.color.jms_blue));
    }

    private void hideFragments(FragmentTransaction transaction) {
        // Each fragment field stays null until its tab is first selected, so each one is checked
        // before hiding.
        if (shouYiMyInfoFragment != null) {
            transaction.hide(shouYiMyInfoFragment);
        }
        if (shouYiFragment != null) {
            transaction.hide(shouYiFragment);
        }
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
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The screen only finishes when both the request code and the result code equal
        // REQUEST_CODE; any other result is ignored.
        switch (requestCode) {
            case REQUEST_CODE:
                switch (resultCode)
                {
                    case REQUEST_CODE:
                        finish();
                        break;
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the LocationService started in initVariableAndView, so it does not keep running
        // after this screen is gone.
        if(intentService!=null){
            stopService(intentService);
        }
    }
}
