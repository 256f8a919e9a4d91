/*
 * Lets a user set a new password after a recovery step: the user id and a code arrive as intent
 * extras, and the two typed passwords are checked against each other before being posted. onCreate
 * injects the annotated views, sets the title, reads the user id and wires the submit and back
 * buttons. subbitPassword validates the input and sends the request. Its callback shows a wait
 * dialog, then closes the screen on an "ok" result or shows the returned message.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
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
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.util.YString;

public class InputPassWordActivity extends BaseActivity {
    private EditText etNewPassword, etCopyPassword;
    private Button btnPassword;
    private View linBack;
    /**
     * Filled from the "userId" extra in onCreate; the launching intent must carry extras, because
     * getExtras() is dereferenced directly.
     */
    private String mUserId = "";
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_pasword);
        // Must run before initVariableAndView, which uses the injected tvAbove.
        ViewUtils.inject(this);
        initVariableAndView();
        mUserId = getIntent().getExtras().getString("userId");
        btnPassword = (Button) findViewById(R.id.btnPassword);
        etCopyPassword = (EditText) findViewById(R.id.etCopyPassword);
        etNewPassword = (EditText) findViewById(R.id.etnewPassword);
        btnPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btnPassword) {
                    subbitPassword();
                }
            }
        });
        linBack = findViewById(R.id.linBack);
        linBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Both fields are trimmed first, so " abc " and "abc" count as matching and only "abc" is
     * sent.
     */
    private void subbitPassword() {
        String _etCopyPassword = etCopyPassword.getText().toString().trim();
        String _etNewPassword = etNewPassword.getText().toString().trim();
        // If either field is blank, a toast is shown and no request is made.
        if (YString.isBlank(_etNewPassword) || YString.isBlank(_etCopyPassword)) {
            showToast("密码输入不能为空！");

        } else {
            if (_etCopyPassword.equals(_etNewPassword)) {
                HttpUtils httpUtils = new HttpUtils();
                RequestParams params = new RequestParams();
                params.addBodyParameter("userId", mUserId);
                params.addBodyParameter("newPwd", _etNewPassword);
                // The "code" extra is read at submit time rather than stored in onCreate.
                params.addBodyParameter("code", getIntent().getExtras().getString("code"));
                httpUtils.send(HttpRequest.HttpMethod.POST,
                        "https://laundry-app.example/mobile/user/updatePwdByFind", params,
                        new RequestCallBack<String>() {
                            @Override
                            public void onStart() {
                                showWaitDialog("正在提交",true,null);
                            }

                            @Override
                            public void onSuccess(
                                    ResponseInfo<String> responseInfo) {
                                dismissDialog();
                                // checkHttpReturn turns the raw body into "ok" on success, or into
                                // a message to show otherwise.
                                String strOk = YString.checkHttpReturn(responseInfo.result);
                                if (strOk.equals("ok")) {
                                    showToast("修改成功!");
                                    finish();
                                } else {
                                    showToast(strOk);
                                }
                            }

                            @Override
                            public void onFailure(HttpException e,
                                                  String s) {
                                // On a network failure the dialog is dismissed and a generic retry
                                // message is shown; the screen stays open so the user can submit
                                // again.
                                dismissDialog();
                                showToast("您的网络不佳，请稍后再试！");
                            }
                        });
            } else {
                showToast("两次密码输入不一致!");
            }
        }
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("修改密码");
    }
}
