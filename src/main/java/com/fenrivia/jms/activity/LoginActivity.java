/*
 * Logs a user in by posting phone, password, a platform value and the JPush registration id, then
 * stores the returned user data and closes with result code ADDCODE. Register passes the typed
 * phone and password to GetCodeActivity and waits for its result. A REGISTER_OK result only shows
 * a toast, because the fields still hold the credentials. The registration id is written to the
 * LOGIN_INFO preferences in login() and read back in sendHttpLogin, so that order matters. The
 * forgot-password link opens FindPasswordActivity.
 */
package com.fenrivia.jms.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.fenrivia.jms.config.Constants;
import com.fenrivia.jms.entity.LoginInfo;
import com.fenrivia.jms.util.SensorCheck;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录(注册走 GetCodeActivity，忘记密码走 FindPasswordActivity)
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG = "LoginActivity";
    /**
     * Result code set just before finish after a successful login, for the screen that started
     * this one.
     */
    private static final int ADDCODE = 1000;
    /** 注册(GetCodeActivity)的请求码 */
    private static final int REGISTER = 2000;
    /** GetCodeActivity 注册成功的返回码 */
    private static final int REGISTER_OK = 20000;

    @ViewInject(R.id.edUserName)
    private EditText edUserName;
    @ViewInject(R.id.edPwd)
    private EditText edPwd;

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;

    /**
     * Preferences named LOGIN_INFO, opened in initVariableAndView; they carry the push
     * registration id from login() to the request.
     */
    SharePreferenceUtil spfLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        spfLogin = SharePreferenceUtil.getInstance(this, SharePreferenceUtil.LOGIN_INFO);
        tvAbove.setText("登录");
    }

    @OnClick({R.id.btnLogin, R.id.btnRegister, R.id.tvForgetPwd, R.id.linBack})
    private void MyListenClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // The network check guards only login; register and forgot-password open their
                // screens without it.
                if (!SensorCheck.isCheckNetworkAvailable(this)) {
                    showToast("请先打开网络！");
                    return;
                }
                login();
                break;
            case R.id.btnRegister:
                register();
                break;
            case R.id.tvForgetPwd:
                openActivity(FindPasswordActivity.class);
                break;
            case R.id.linBack:
                finish();
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Saved first because sendHttpLogin reads it back from the same preferences as deviceId;
        // this happens even when the fields turn out blank.
        spfLogin.setRegisterId(JPushInterface.getRegistrationID(this));
        // Both fields are trimmed, so leading and trailing spaces are neither checked nor sent.
        String strUserName = edUserName.getText().toString().trim();
        String strPwd = edPwd.getText().toString().trim();
        if (YString.isBlank(strUserName) || YString.isBlank(strPwd)) {
            showToast("账户或密码不能为空!");
        } else {
            sendHttpLogin(strUserName, strPwd);
        }
    }

    /**
     * 注册：用输入的手机号和密码去获取验证码
     */
    private void register() {
        String strUserName = edUserName.getText().toString().trim();
        String strPwd = edPwd.getText().toString().trim();
        if (YString.isBlank(strUserName) || YString.isBlank(strPwd)) {
            showToast("请先输入手机号码和密码!");
        } else {
            Intent intent = new Intent(this, GetCodeActivity.class);
            intent.putExtra("phone", strUserName);
            intent.putExtra("pwd", strPwd);
            // Started for a result so onActivityResult can tell a finished registration
            // (REGISTER_OK) from one the user backed out of.
            startActivityForResult(intent, REGISTER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 输入框里的手机号和密码保留着，用户可直接登录
        if (requestCode == REGISTER && resultCode == REGISTER_OK) {
            showToast("注册成功，请登录！");
        }
    }

    /**
     * 登录
     */
    private void sendHttpLogin(String pStrPhone, String pStrPwd) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", pStrPhone);
        params.addBodyParameter("pwd", pStrPwd);
        // platform is fixed at "1" for every login sent from this screen.
        params.addBodyParameter("platform", "1");
        params.addBodyParameter("deviceId", spfLogin.getRegisterId());
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.LOGIN_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在登录,请稍后！", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                // Dismissed before the body is checked, so the dialog closes whichever way the
                // reply goes.
                dismissDialog();
                String checkResult = YString.checkHttpReturn(responseInfo.result);
                if (checkResult.equals("ok")) {
                    try {
                        // data is taken as a string and handed to chuLiLogin for Gson to parse; a
                        // missing key throws JSONException. In that case the catch skips
                        // setResult, the toast and finish, so the screen stays open.
                        String data = new JSONObject(responseInfo.result).getString("data");
                        chuLiLogin(data);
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
     * 将登录用户数据存储起来
     */
    private void chuLiLogin(String pData) {
        // Gson fills LoginInfo by matching JSON keys to its field names.
        LoginInfo loginInfo = new Gson().fromJson(pData, LoginInfo.class);
        // Stored in preferences named "bfuser", which are separate from the LOGIN_INFO preferences
        // that hold the registration id.
        SharePreferenceUtil sharePreferenceUtil = SharePreferenceUtil.getInstance(LoginActivity.this, "bfuser");
        sharePreferenceUtil.setLoginInfo(loginInfo);
    }
}
