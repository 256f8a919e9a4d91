/*
 * Shows a login form for phone and password, plus a hint line whose trailing phrase opens the
 * application screen. On login, the JPush registration ID is first saved to the "registerId"
 * preferences, then read back as deviceId in a POST to the login endpoint. On a successful reply,
 * the "data" field is parsed into LoginInfo and stored under "bfuser". The activity then sets
 * result code ADDCODE and finishes. The back control finishes without setting a result.
 */
package com.fenrivia.jms.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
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
import com.fenrivia.jms.entity.LoginInfo;
import com.fenrivia.jms.util.SensorCheck;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouLoginActivity extends BaseActivity {

    private static final String TAG = "ShouLoginActivity";
    /**
     * Result code passed to setResult only after a successful login, so the calling screen can
     * tell that a login took place.
     */
    private static final int ADDCODE = 1000;

    @ViewInject(R.id.edUserName)
    private EditText edUserName;
    @ViewInject(R.id.edPwd)
    private EditText edPwd;

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.tvTishi)
    private TextView tvTishi;//温馨提示

    /**
     * Preference store named "registerId": login writes the push registration ID into it, and
     * sendHttpLogin reads it back for the request.
     */
    SharePreferenceUtil spfRegisterId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_shou);
        // Injection must follow setContentView so that the @ViewInject fields and the @OnClick
        // handler are bound before initVariableAndView uses them.
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        spfRegisterId = SharePreferenceUtil.getInstance(this, "registerId");
        tvAbove.setText("登陆");
        String strTishi = "温馨提示:如果您还不是优洗家的收衣人员,但是想加入我们,可以点击此处了解详情>>";
        // The prefix sits at the start of the text, so fstart is 0 and fend is the prefix length;
        // only that range is painted black.
        int fstart = strTishi.indexOf("温馨提示:");
        int fend = fstart + "温馨提示:".length();
        SpannableStringBuilder style = new SpannableStringBuilder(strTishi);
        style.setSpan(new ForegroundColorSpan(Color.BLACK), fstart, fend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The clickable range is counted back from the end of the text by the length of the link
        // phrase, so the full text and this phrase must change together.
        style.setSpan(new Clickable(), strTishi.length() - "了解详情>>".length(), strTishi.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTishi.setText(style);
        // Without LinkMovementMethod the TextView passes no touches to the ClickableSpan, and the
        // link would not respond.
        tvTishi.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @OnClick({R.id.btnLogin, R.id.linBack})
    private void MyListenClick(View v) {
        // The network check covers only the login button, so the back control still works offline.
        if (v.getId() == R.id.btnLogin && !SensorCheck.isCheckNetworkAvailable(this)) {
            showToast("请先打开网络！");
            return;
        }
        switch (v.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.linBack:
                finish();
                break;
        }
    }

    /**
     * 登陆
     */
    private void login() {
        // The registration ID is stored before the fields are validated, so it is refreshed even
        // when the form is rejected as blank.
        spfRegisterId.setRegisterId(JPushInterface.getRegistrationID(this));
        String strUserName = edUserName.getText().toString().trim();
        String strPwd = edPwd.getText().toString().trim();
        // Both fields were trimmed above, so input made only of spaces counts as blank and no
        // request is sent.
        if (YString.isBlank(strUserName) || YString.isBlank(strPwd)) {
            showToast("账户或密码不能为空!");
        } else {
            sendHttpLogin(strUserName, strPwd);
        }
    }

    /**
     * 登陆
     */
    private void sendHttpLogin(String pStrPhone, String pStrPwd) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", pStrPhone);
        params.addBodyParameter("pwd", pStrPwd);
        params.addBodyParameter("platform", "1");
        params.addBodyParameter("deviceId", spfRegisterId.getRegisterId());
        Log.i(TAG, "--phone->" + pStrPhone + "--platform->1" + "--deviceid->1222222");
        // onStart shows a wait dialog; both onSuccess and onFailure dismiss it before showing any
        // toast.
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://jms.example/mobile/user/login", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在登录,请稍后！", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                dismissDialog();
                // checkHttpReturn yields "ok" for a success reply and otherwise a message, which
                // the else branch shows as a toast.
                String checkResult = YString.checkHttpReturn(responseInfo.result);
                if (checkResult.equals("ok")) {
                    try {
                        String data = new JSONObject(responseInfo.result).getString("data");
                        chuLiLogin(data);
                        // Login data is stored before the result is set and the activity finishes,
                        // so the saved data is in place by the time the caller resumes.
                        setResult(ADDCODE);
                        showToast("登录成功！");
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(checkResult);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissDialog();
                showToast("您的网络不佳，请稍后再试！");
            }
        });
    }


    /**
     * 链接->申请入驻
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        @Override
        public void onClick(View widget) {
            // Tapping the trailing link phrase opens the application screen.
            openActivity(ShenQingActivity.class);
        }

    }

    /**
     * 将登陆用户数据存储起来
     */
    private void chuLiLogin(String pData) {
        Log.i("-------->", pData);
        // Gson maps the "data" JSON onto LoginInfo, and the object is saved in the "bfuser" store,
        // where the order list later reads it back with getLoginInfo.
        LoginInfo loginInfo = new Gson().fromJson(pData, LoginInfo.class);
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(ShouLoginActivity.this, "bfuser");
        sharePreferenceUtil.setLoginInfo(loginInfo);
    }

}
