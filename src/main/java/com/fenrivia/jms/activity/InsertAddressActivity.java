/*
 * Creates a new delivery address or edits an existing one, depending on the "isAdd" intent extra.
 * All state sits in one shared address object: edit mode loads it from the "address" extra, and
 * the city, county and village pickers write names and ids into it. Each picker fetches its
 * options from the server using the parent region's id. Submitting checks the text fields, fills
 * in the remaining properties and posts the whole object as JSON. A successful add returns the
 * saved address, with its new server id, to the caller. Delete posts only the id, and a tap
 * outside the focused EditText hides the soft keyboard.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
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
import com.fenrivia.jms.entity.JmsAddress;
import com.fenrivia.jms.entity.SelAddr;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertAddressActivity extends BaseActivity {

    private final static String TAG = "InsertAddressActivity";

    /**
     * Result code passed to setResult, together with the saved address, only after a successful
     * add.
     */
    private static final int RESULT_ADDRESS_CODE = 1001;

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.etCity)
    private EditText etCity;
    @ViewInject(R.id.etCounty)
    private EditText etCounty;
    @ViewInject(R.id.etVillage)
    private EditText etVillage;
    @ViewInject(R.id.etAddress)
    private EditText etAddress;
    @ViewInject(R.id.etConsignee)
    private EditText etConsignee;
    @ViewInject(R.id.etNum)
    private EditText etNum;
    @ViewInject(R.id.cbIsDuf)
    private CheckBox cbIsDuf;
    @ViewInject(R.id.btnDel)
    private Button btnDel;
    @ViewInject(R.id.btnInsert)
    private Button btnInsert;

    /**
     * The single address instance for the whole screen: edit mode replaces it with the intent
     * extra, picker callbacks set region names and ids on it, and getAddress fills the rest and
     * returns this same object.
     */
    private JmsAddress mJmsAddress;
    SharePreferenceUtil msharePreferenceUtil;
    private boolean isAddAddress = false;//判断添加还是编辑

    @ViewInject(R.id.linIsDuf)
    private View linIsDuf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_address);
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        mJmsAddress = new JmsAddress();
        // The "bfuser" preference store supplies the logged-in user whose id becomes the address's
        // customer in getAddress.
        msharePreferenceUtil = SharePreferenceUtil.getInstance(this, "bfuser");
        // A missing "isAdd" extra counts as add mode, so only an explicit false opens the edit
        // form.
        isAddAddress = getIntent().getBooleanExtra("isAdd", true);
        if (isAddAddress == false) {
            //更新状态下，修改页面提示
            tvAbove.setText("修改地址");
            // Edit mode needs the "address" extra; its city and county ids let the county and
            // village pickers run without picking the city again.
            mJmsAddress = (JmsAddress) getIntent().getSerializableExtra("address");
            etCity.setText(mJmsAddress.getCity());
            etCounty.setText(mJmsAddress.getCounty());
            etVillage.setText(mJmsAddress.getVillage());
            etAddress.setText(mJmsAddress.getAddr());
            etConsignee.setText(mJmsAddress.getConsignee());
            etNum.setText(mJmsAddress.getPhone());
            // An address that is already the default hides the checkbox row, and getAddress keeps
            // its flag at "1" whatever the checkbox says.
            if(mJmsAddress.getIsDefault().equals("1")){
                linIsDuf.setVisibility(View.GONE);
            }
            initUpdateAddress();
        } else {
            initAddAddress();
            tvAbove.setText("新增地址");
        }
        // The three region fields are filled only through server pickers triggered by this
        // listener, never by typing.
        etCity.setOnTouchListener(onTouchListener);
        etCounty.setOnTouchListener(onTouchListener);
        etVillage.setOnTouchListener(onTouchListener);
    }
    /**
     * Acts only on ACTION_UP but returns true for every event, so the field's own touch handling
     * never runs; each region field opens a picker whose request uses the id of the level above.
     */
    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.etCity:
                        // The top-level city list is requested with the fixed parent id "0".
                        selAddrToDb(R.id.etCity, "0", "http://api.example/mobile/addressSelect/getAddress");
                        break;
                    case R.id.etCounty:
                        etCounty.setFocusable(false);
                        if (YString.isBlank(etCity.getText().toString().trim())) {
                            showToast("请先选择城市");
                            break;
                        } else {
                            // The county list needs a city in the address object, and its cityId
                            // is the parent id; if the text is filled but the object holds no
                            // city, nothing happens.
                            if (!YString.isBlank(mJmsAddress.getCity())) {
                                selAddrToDb(R.id.etCounty, mJmsAddress.getCityId(),
                                        "http://api.example/mobile/addressSelect/getQuxian");
                            }
                        }
                        break;
                    case R.id.etVillage:
                        etVillage.setFocusable(false);
                        if (YString.isBlank(etCounty.getText().toString().trim())) {
                            showToast("请先选择城市");
                            break;
                        } else {
                            // Same gate one level down: the village list is keyed by the countyId
                            // stored by the county picker or by the edit extra.
                            if (!YString.isBlank(mJmsAddress.getCounty())) {
                                selAddrToDb(R.id.etVillage, mJmsAddress.getCountyId(),
                                        "http://api.example/mobile/addressSelect/getXiaoqu");
                            }
                        }
                        break;
                }
            }
            return true;
        }
    };
    /**
     * 获取输入的地址详细数据
     */
    private JmsAddress getAddress() {
        // Stays null when any check fails; insertAddressToHttp treats null as "do not send".
        JmsAddress resultAddress = null;
        String _etCity = etCity.getText().toString().trim();
        String _etCounty = etCounty.getText().toString().trim();
        String _etVillage = etVillage.getText().toString().trim();
        String _etAddress = etAddress.getText().toString().trim();
        String _etConsignee = etConsignee.getText().toString().trim();
        String _etNum = etNum.getText().toString().trim();

        // Checks run in field order and only the first empty field is reported, so one tap shows
        // at most one toast.
        if (YString.isBlank(_etCity)) {
            showToast("城市不能为空!");
        } else if (YString.isBlank(_etCounty)) {
            showToast("区不能为空!");
        } else if (YString.isBlank(_etVillage)) {
            showToast("小区不能为空!");
        } else if (YString.isBlank(_etAddress)) {
            showToast("详细地址不能为空!");
        } else if (YString.isBlank(_etConsignee)) {
            showToast("收货人不能为空!");
        } else if (YString.isBlank(_etNum)) {
            showToast("电话不能为空!");
        } else {
            // Default-flag rule: add mode follows the checkbox; edit mode keeps "1" for an
            // existing default, otherwise follows the checkbox. For example, editing an address
            // whose flag is "0" with the box ticked sends "1".
            if(isAddAddress){
                if(cbIsDuf.isChecked()){
                    mJmsAddress.setIsDefault("1");
                }else{
                    mJmsAddress.setIsDefault("0");
                }
            }else{
                if(mJmsAddress.getIsDefault().equals("1")){
                    mJmsAddress.setIsDefault("1");
                }else{
                    if(cbIsDuf.isChecked()){
                        mJmsAddress.setIsDefault("1");
                    }else{
                        mJmsAddress.setIsDefault("0");
                    }
                }
            }
            // City, county and village are not copied from the text fields here; the address
            // object already holds them from the pickers or the edit extra.
            mJmsAddress.setCustomer(msharePreferenceUtil.getLoginInfo().getId());
            mJmsAddress.setAddr(_etAddress);
            mJmsAddress.setConsignee(_etConsignee);
            mJmsAddress.setPhone(_etNum);
            // Returns the shared instance itself, so the server response handler and later edits
            // act on the same object.
            resultAddress = mJmsAddress;

        }
        return resultAddress;
    }

    /**
     * 添加的样式
     */
    private void initAddAddress() {
        btnDel.setVisibility(View.GONE);
        btnInsert.setText("提交");
    }

    /**
     * 编辑状态样式
     */
    private void initUpdateAddress() {
        btnDel.setVisibility(View.VISIBLE);
        btnInsert.setText("保存");
    }

    /**
     * Bound by ViewUtils.inject in onCreate; the delete button is shown only in edit mode, so the
     * id used below comes from the edit extra.
     */
    @OnClick({R.id.linBack, R.id.btnDel, R.id.btnInsert})
    private void MyClick(View view) {
        switch (view.getId()) {
            case R.id.linBack:
                this.finish();
                break;
            case R.id.btnDel:
                delAddress(mJmsAddress.getId());
                break;
            case R.id.btnInsert:
                insertAddressToHttp();
                break;
        }
    }


    /**
     * Fetches child regions of parentId from path and shows them in a list dialog. pSelType is the
     * view id of the field being filled and decides which address properties the chosen item sets.
     */
    private void selAddrToDb(final int pSelType, String parentId, String path) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", parentId);
        httpUtils.send(HttpRequest.HttpMethod.POST, path,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        showWaitDialog("获取中...", true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        dismissDialog();
                        // checkHttpReturn yields "ok" on success; any other value is a message
                        // shown to the user as-is.
                        final String isStr = YString.checkHttpReturn(responseInfo.result);
                        if (isStr.equals("ok")) {
                            try {
                                JSONObject jsonObject = new JSONObject(responseInfo.result);
                                // The "data" value is a JSON array that Gson turns into SelAddr
                                // items, each carrying a display address and an id.
                                String data = jsonObject.getString("data");
                                Gson gson = new Gson();
                                final List<SelAddr> selAddrs = gson.fromJson(data, new TypeToken<List<SelAddr>>() {
                                }.getType());

                                int len = selAddrs.size();
                                // An empty list shows a notice and no dialog, so the field keeps
                                // its previous value.
                                if (len == 0) {
                                    showToast("您选择的地区暂时不支持!");
                                } else {
                                    // Labels are built in list order, so the dialog's which index
                                    // points at the same SelAddr.
                                    String[] strarr = new String[len];
                                    for (int i = 0; i < len; i++) {
                                        strarr[i] = selAddrs.get(i).getAddress();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(InsertAddressActivity.this);
                                    builder.setItems(strarr, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Picking a city clears the county, village and detail
                                            // texts, since the lower levels belonged to the
                                            // previous city and must be chosen again.
                                            if (pSelType == R.id.etCity) {
                                                mJmsAddress.setCity(selAddrs.get(which).getAddress());
                                                mJmsAddress.setCityId(selAddrs.get(which).getId());
                                                etCity.setText(mJmsAddress.getCity());
                                                etCounty.setText("");
                                                etVillage.setText("");
                                                etAddress.setText("");
                                                etCity.setFocusable(false);
                                            }
                                            // A new county clears only the levels under it:
                                            // village and detail text.
                                            if (pSelType == R.id.etCounty) {
                                                mJmsAddress.setCounty(selAddrs.get(which).getAddress());
                                                mJmsAddress.setCountyId(selAddrs.get(which).getId());
                                                etCounty.setText(mJmsAddress.getCounty());
                                                etVillage.setText("");
                                                etAddress.setText("");
                                            }
                                            if (pSelType == R.id.etVillage) {
                                                mJmsAddress.setVillage(selAddrs.get(which).getAddress());
                                                mJmsAddress.setVillageId(selAddrs.get(which).getId());
                                                etVillage.setText(mJmsAddress.getVillage());
                                                etAddress.setText("");
                                            }
                                        }
                                    });
                                    builder.show();

                                }
                            } catch (JSONException e) {
                                // A malformed body is only logged; the wait dialog is already
                                // dismissed and the field stays unchanged.
                                e.printStackTrace();
                            }
                        } else {
                            showToast(isStr);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // Any transport failure shows the shared network-error string and closes
                        // the wait dialog.
                        showToast(getResources().getString(R.string.errer_http_txt));
                        dismissDialog();

                    }
                });
    }

    /**
     * 删除地址
     */
    private void delAddress(String pId) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The server deletes by address id alone.
        params.addBodyParameter("id", pId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/useraddress/delete",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        showWaitDialog("正在删除", true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        dismissDialog();
                        String isStr = YString.checkHttpReturn(responseInfo.result);
                        if (isStr.equals("ok")) {
                            showToast("删除成功！");
                            // Closes after deleting without setting a result for the caller.
                            finish();
                        } else {
                            showToast(isStr);
                        }

                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToast(getResources().getString(R.string.errer_http_txt));
                        dismissDialog();

                    }
                });
    }

    /**
     * 新增*修改 地址
     */
    private void insertAddressToHttp() {
        // A null address means validation failed and a toast was already shown, so no request is
        // sent.
        final JmsAddress jmsAddress = getAddress();
        if (jmsAddress != null) {
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            Gson gson = new Gson();
            // The whole address, including region ids, customer id and default flag, goes as one
            // JSON string in the "data" body parameter.
            String dataPost = gson.toJson(jmsAddress);
            params.addBodyParameter("data", dataPost);
            Log.i(TAG, dataPost);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/useraddress/save",
                    params, new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            showWaitDialog("正在提交", true, null);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.i(TAG, responseInfo.result);
                            dismissDialog();
                            String isStr = YString.checkHttpReturn(responseInfo.result);
                            if (isStr.equals("ok")) {
                                // Only an add reads the new id from data.addressId in the
                                // response; an edit just closes.
                                if (isAddAddress) {
                                    showToast("新增成功！");
                                    Intent putAddress = new Intent();
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(responseInfo.result);
                                        String addressid = jsonObject.getJSONObject("data").getString("addressId");
                                        jmsAddress.setId(addressid);
                                        putAddress.putExtra("result", jmsAddress);
                                        // The caller receives the address under the "result"
                                        // extra, with its id set from the server, e.g. data
                                        // {"addressId": "42"} gives an id of "42".
                                        setResult(RESULT_ADDRESS_CODE, putAddress);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Runs even if the id could not be parsed; in that case the screen
                                // closes without a result having been set.
                                finish();
                            } else {
                                showToast(isStr);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            showToast(getResources().getString(R.string.errer_http_txt));
                            dismissDialog();
                        }
                    });
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the keyboard is hidden when the touch lands outside the focused EditText,
        // and the touch still goes through normal dispatch so the tapped view gets it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent when nothing there
        // consumes them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding. Its window rectangle is compared with the
        // touch point: a field at (20,300) sized 200x50 keeps the keyboard for a touch at
        // (100,320) but hides it at (100,400). The strict comparisons treat a touch exactly on the
        // edge as outside.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }

        return false;
    }
}
