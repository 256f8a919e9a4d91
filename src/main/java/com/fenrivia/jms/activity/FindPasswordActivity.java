/*
 * Runs the first half of password recovery. checkNum posts the entered phone number to the
 * user-info endpoint; on "ok" it stores the returned user as loginInfo and calls getCode, which
 * starts the 60-second resend countdown and requests an SMS code. Submitting a non-blank code
 * passes loginInfo's id and the code to InputPassWordActivity in a Bundle. The timer is shared
 * state: getCode starts it, its ticks lock the code button, and onDestroy cancels it.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.entity.LoginInfo;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "FindPasswordActivity";
    private EditText et_forgetPass_PhoneNum; //获取手机号码的输入框
    private Button btnGetCode;//获取验证码
    private Button but_forgetpass_toSetCodes;//提交按钮
    private TextView et_phoneCodes;//输入验证码的输入框
    /**
     * Holds the empty LoginInfo from initVariableAndView until checkNum succeeds; the submit
     * branch reads its id in either case.
     */
    LoginInfo loginInfo;

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    private View linBack; //返回键

    /**
     * Counts down 60000 ms in 1000 ms steps. onTick shows whole seconds by integer division, so
     * 45300 ms left shows "45s", and setClickable(false) blocks repeat requests until onFinish
     * restores the button.
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long l) {
            btnGetCode.setClickable(false);
            btnGetCode.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            btnGetCode.setClickable(true);
            btnGetCode.setEnabled(true);
            btnGetCode.setText("重新获取");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pasword);
        ViewUtils.inject(this);
        // initVariableAndView runs before the findViewById lookups below, so it can only touch
        // tvAbove, the one field ViewUtils injects.
        initVariableAndView();
        et_forgetPass_PhoneNum = (EditText) findViewById(R.id.et_forgetPass_PhoneNum);
        btnGetCode = (Button) findViewById(R.id.btnGetCode1);
        but_forgetpass_toSetCodes = (Button) findViewById(R.id.but_forgetpass_toSetCodes);
        but_forgetpass_toSetCodes.setOnClickListener(FindPasswordActivity.this);
        et_phoneCodes = (EditText) findViewById(R.id.et_phoneCodes);//输入验证码的那个部分
        btnGetCode.setOnClickListener(FindPasswordActivity.this);
        linBack = findViewById(R.id.linBack);
        linBack.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the countdown stops its callbacks from writing to the button after the screen
        // is gone.
        timer.cancel();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from InputPassWordActivity, closes it instead of
        // showing it again.
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            case R.id.but_forgetpass_toSetCodes://提交按钮
                //判断号码与验证码
                String _code = et_phoneCodes.getText().toString().trim();
                // Only blankness is checked here; the code goes on unchanged in the Bundle
                // together with the user id.
                if (YString.isBlank(_code)) {
                    showToast("验证码不能为空!");
                } else {
                    Bundle _bBundle = new Bundle();
                    _bBundle.putString("userId", loginInfo.getId());
                    _bBundle.putString("code", _code);
                    openActivity(InputPassWordActivity.class, _bBundle);
                }
                break;
            case R.id.btnGetCode1://获取验证码按钮
                //判断手机号码
                String phone = et_forgetPass_PhoneNum.getText().toString().trim();
                // A blank number is stopped here; any other input goes to the server check
                // unchanged.
                if (YString.isBlank(phone)) {
                    showToast("手机号码不能为空!");
                } else {
                    //开启校验
                    checkNum(phone);
                }
                break;
        }
    }

    /**
     * 校验手机号码
     *
     * @param pStrPhone 号码
     */
    private void checkNum(final String pStrPhone) {

        // The phone number is first matched against an existing account, and the SMS request is
        // sent only after this reply is ok.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", pStrPhone);

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://server.example/mobile/user/getUserInfo", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在校验手机号码", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                dismissDialog();
                //获取验证结果
                String strOk = YString.checkHttpReturn(responseInfo.result);
                if (strOk.equals("ok")) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        // The data object's text is mapped onto LoginInfo by Gson and replaces the
                        // empty placeholder; getCode then reuses the same phone number.
                        loginInfo = new Gson().fromJson(jsonObject.getString("data"), LoginInfo.class);
                        getCode(pStrPhone);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-ok result string is shown as the error, and no code is requested.
                    showToast(strOk);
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
     * 获取验证码
     *
     * @param pStrPhone 号码
     */
    private void getCode(String pStrPhone) {
        // The countdown starts before the request is sent, so the button stays locked for the full
        // 60 s even if sending fails.
        timer.start();
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("phone", pStrPhone);
        httpUtils.send(
                HttpRequest.HttpMethod.POST,
                "http://server.example/mobile/sms/getRegisterCode",
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String strOk = YString.checkHttpReturn(responseInfo.result);
                        // A successful send shows nothing; only a non-ok result or a failure is
                        // reported, and neither one stops the timer.
                        if (!strOk.equals("ok")) {
                            showToast(strOk);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToast("您的网络不佳，请稍后再试！");
                    }
                }
        );
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("找回密码");
        // Gives loginInfo a non-null starting value, so the submit branch can call getId before
        // any lookup has run.
        loginInfo = new LoginInfo();
    }
}
