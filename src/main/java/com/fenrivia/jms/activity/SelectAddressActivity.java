/*
 * Shows the user's saved addresses fetched from the server and returns the chosen one to the
 * caller as the "result" extra with result code ADDCODE. Tapping an item returns that address.
 * Leaving through the back button or the back key returns the address whose id matches the
 * "addressId" extra passed in, or null when none matches. The list reloads in onRestart, so
 * addresses added in MyAddressActivity through the add button appear on return. The list field
 * holds the latest load, and both item positions and the back lookup index into it.
 */
package com.fenrivia.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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
import com.fenrivia.jms.adapter.AddressAdapter;
import com.fenrivia.jms.entity.JmsAddress;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地址
 */
public class SelectAddressActivity extends BaseActivity {

    private static final String TAG = "SelectAddressActivity";
    SharePreferenceUtil spfLogin;
    private ListView addressLv;
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    List<JmsAddress> list = null;
    AddressAdapter adapter;
    /**
     * Result code set on every exit path, so the caller can tell this screen's reply apart.
     */
    private static final int ADDCODE = 1000;
    private boolean isHasAddress = false;
    private String mAddressId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        ViewUtils.inject(this);
        // The starting intent must carry extras; this id is the one looked up again when the user
        // goes back.
        mAddressId = getIntent().getExtras().getString("addressId");
        // initVariableAndView sets spfLogin and addressLv, which getAddressList and initListener
        // use, so it runs first.
        initVariableAndView();
        getAddressList();
        initListener();
    }

    /**
     * Reloads when the screen comes back into view, for example after adding an address in
     * MyAddressActivity.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getAddressList();
    }

    /**
     * 获取地址列表
     */
    private void getAddressList() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", spfLogin.getLoginInfo().getId());
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://jms.example/mobile/user/useraddress/load", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在获取地址", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG, responseInfo.result);
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    try {
                        JSONObject j = new JSONObject(responseInfo.result);
                        String data = j.getString("data");
                        Gson gson = new Gson();
                        // TypeToken keeps the List<JmsAddress> element type for Gson; the parsed
                        // list replaces the field, so item clicks index into the newest data.
                        list = gson.fromJson(data, new TypeToken<List<JmsAddress>>() {
                        }.getType());
                        if (list.size() > 0) {
                            isHasAddress = true;
                        } else {
                            isHasAddress = false;
                        }
                        // The adapter is built from the same list object that onItemClick reads,
                        // so row positions match list indices.
                        AddressAdapter adapter = new AddressAdapter(SelectAddressActivity.this, list);
                        addressLv.setAdapter(adapter);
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
     * 监听器
     */
    private void initListener() {
        addressLv.setOnItemClickListener(new MyItemClickListener());
    }

    @Override
    protected void initVariableAndView() {
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        addressLv = (ListView) findViewById(R.id.addressLv);
        tvAbove.setText("我的地址");

    }

    @OnClick({R.id.btnAddr, R.id.linBack})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.btnAddr:
                Intent _Intent = new Intent(SelectAddressActivity.this, MyAddressActivity.class);
                _Intent.putExtra("userId", spfLogin.getLoginInfo().getId());
                startActivity(_Intent);
                break;
            case R.id.linBack:
                Intent intent = new Intent();
                JmsAddress ja = null;
                // The null check allows going back before any load has finished. If several ids
                // match, the last one wins, and ja stays null when none does.
                for (int i = 0; list != null && i < list.size(); i++) {
                    if (mAddressId.equals(list.get(i).getId())) {
                        ja = list.get(i);
                    }
                }
                intent.putExtra("result", ja);
                setResult(ADDCODE, intent);
                finish();
                break;
        }
    }

    private class MyItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // arg2 is the clicked row's position in list.
            JmsAddress _rAddress = list.get(arg2);
            Intent intent = new Intent();
            intent.putExtra("result", _rAddress);
            setResult(ADDCODE, intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press event is handled, so holding the key does not repeat setResult and
        // finish; returning true consumes the event.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            Intent intent = new Intent();
            JmsAddress ja = null;
            for (int i = 0; list != null && i < list.size(); i++) {
                if (mAddressId.equals(list.get(i).getId())) {
                    ja = list.get(i);
                }
            }
            intent.putExtra("result", ja);
            setResult(ADDCODE, intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
