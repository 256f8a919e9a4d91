/*
 * Runs the SMS-code step of registration: it reads the phone and password from the launching
 * intent, shows the phone, and requests a code as soon as the page opens. A 60-second countdown
 * locks the resend button while it runs. When the user confirms a non-blank code, it posts phone,
 * password and code to the register endpoint. An "ok" reply returns result 20000 and closes the
 * page. mPhone and mPwd are set in initVariableAndView before any click can use them, and the
 * timer field is shared by getCode and onDestroy.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenrivia.jms.util.YString;

/**
 * 验证码页面
 */
public class GetCodeActivity extends BaseActivity {
    private static final String TAG = "GetCodeActivity";
    @ViewInject(R.id.edCode)
    private EditText edCode;
    @ViewInject(R.id.btnAgain)
    private Button btnAgain;
    @ViewInject(R.id.tvShowPhone)
    private TextView tvShowPhone;
    String mPhone,mPwd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_code);
        // Injection must follow setContentView so the @ViewInject fields resolve, and must precede
        // initVariableAndView, which writes to tvShowPhone.
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        // If the intent carries no extras, getExtras() returns null and this line throws, so the
        // caller must always pass "phone" and "pwd".
        mPhone=getIntent().getExtras().getString("phone");
        mPwd=getIntent().getExtras().getString("pwd");
        tvShowPhone.setText("您的电话号码是："+mPhone);
        getCode(mPhone);
    }
    /**
     * 获取验证码
     */
    private void getCode(String pStrPhone){
        // The countdown starts before the request is sent, so the resend button is locked from the
        // first tick whatever the request's outcome.
        timer.start();
        HttpUtils httpUtils=new HttpUtils();
        RequestParams requestParams=new RequestParams();
        requestParams.addBodyParameter("phone",pStrPhone);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/sms/getRegisterCode", requestParams, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String strOk=YString.checkHttpReturn(responseInfo.result);
                // Only a non-"ok" check result is shown; on success the running countdown is the
                // only feedback.
                if (!strOk.equals("ok")) {
                    showToast(strOk);
                }
            }
            @Override
            public void onFailure(HttpException e, String s) {
                showToast("您的网络不佳，请稍后再试！");
            }
        });
    }
    /**
     * 注册提交
     */
    private void registerHttp(String pStrPhone,String pStrPwd,String pStrCode){
        HttpUtils httpUtils=new HttpUtils();
        RequestParams params=new RequestParams();
        params.addBodyParameter("phone",pStrPhone);
        params.addBodyParameter("pwd",pStrPwd);
        params.addBodyParameter("code",pStrCode);
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/user/register", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在提交", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG,responseInfo.result);
                String isStr=YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")){
                    // 20000 is the result code the launching screen receives for a completed
                    // registration.
                    setResult(20000);
                    finish();
                }else {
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
    /**
     * One handler serves all three views; xUtils binds it through the annotation after
     * ViewUtils.inject.
     */
    @OnClick({R.id.btnYes,R.id.btnAgain,R.id.linBack})
    private void myOnClick(View v){
        switch(v.getId()){
            case R.id.linBack:
                finish();
                break;
            case R.id.btnAgain:
                getCode(mPhone);
                break;
            case R.id.btnYes://提交验证码
                // Trimming makes whitespace-only input count as blank, so it never reaches
                // registerHttp.
                String code=edCode.getText().toString().trim();
                if(YString.isBlank(code)){
                    showToast("验证码不能为空!");
                    return;
                }

                registerHttp(mPhone,mPwd,code);
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further onTick/onFinish calls from touching btnAgain after the activity
        // is destroyed.
        timer.cancel();
    }

    /**
     * Counts 60000 ms in 1000 ms steps; the label uses integer division, so 4500 ms remaining
     * shows as "4s".
     */
    private CountDownTimer timer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            btnAgain.setClickable(false);
            btnAgain.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // onTick sets clickable to false on every tick, so onFinish restores both clickable
            // and enabled to make the button usable again.
            btnAgain.setClickable(true);
            btnAgain.setEnabled(true);
            btnAgain.setText("重新获取");
        }
    };
}
