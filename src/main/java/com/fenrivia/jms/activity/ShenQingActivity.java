/*
 * Collects a collector application from six text views: name, age, address, health, contact and
 * part-time hours. The first blank field stops submission with a toast. Otherwise the values go
 * into a ShenQingRen, which Gson turns into JSON and sends as the single POST body parameter
 * "data". If YString.checkHttpReturn reports "ok", a non-cancelable dialog opens, and its button
 * clears the "bfuser" preference store and closes the screen. Any other reply, or a network
 * failure, only shows a toast and leaves the form filled for another try.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.entity.ShenQingRen;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

public class ShenQingActivity extends BaseActivity {

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.tvName)
    private TextView tvName;
    @ViewInject(R.id.tvAge)
    private TextView tvAge;
    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;
    @ViewInject(R.id.tvHealth)
    private TextView tvHealth;
    @ViewInject(R.id.tvNum)
    private TextView tvNum;
    @ViewInject(R.id.tvJobTime)
    private TextView tvJobTime;

    /**
     * Opened under the name "bfuser" in initVariableAndView; it is used only to clear that store
     * once the application has been accepted.
     */
    SharePreferenceUtil spfLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing);
        // Injection must come before initVariableAndView, which writes to tvAbove; until then the
        // view fields are null.
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("成为收衣员");
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");


    }

    @OnClick({R.id.btnSubbit, R.id.linBack})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubbit://提交简历
                subbitJianLi();
                break;
            case R.id.linBack://返回
                this.finish();
                break;
            default:
                break;
        }
    }

    private void subbitJianLi() {
        // Each value is trimmed, so surrounding spaces are neither checked nor sent.
        String strName = tvName.getText().toString().trim();
        String strAge = tvAge.getText().toString().trim();
        String strAddress = tvAddress.getText().toString().trim();
        String strHealth = tvHealth.getText().toString().trim();
        String strNum = tvNum.getText().toString().trim();
        String strJobTime = tvJobTime.getText().toString().trim();

        // Checks run in form order and only the first blank field is reported. For example, if the
        // name is filled but the age is empty, only the age toast appears and no request is made.
        if (YString.isBlank(strName)) {
            showToast("姓名不可为空");
        } else if (YString.isBlank(strAge)) {
            showToast("年龄不可为空");
        } else if (YString.isBlank(strAddress)) {
            showToast("地址不可为空");
        } else if (YString.isBlank(strHealth)) {
            showToast("健康状况不可为空");
        } else if (YString.isBlank(strNum)) {
            showToast("联系方式不可为空");
        } else if (YString.isBlank(strJobTime)) {
            showToast("兼职时间不可为空");
        } else {
            ShenQingRen shenQingRen = new ShenQingRen();
            shenQingRen.setName(strName);
            shenQingRen.setAge(strAge);
            shenQingRen.setAddress(strAddress);
            shenQingRen.setIsHealth(strHealth);
            shenQingRen.setTelephone(strNum);
            shenQingRen.setTime(strJobTime);

            // A new HttpUtils is created for each submission; nothing stops a second tap from
            // sending the application again while the first request is still running.
            HttpUtils httpUtils = new HttpUtils();
            RequestParams params = new RequestParams();

            // The whole application travels as one JSON string in the "data" form field, not as
            // separate parameters.
            String shenqing = new Gson().toJson(shenQingRen);
            params.addBodyParameter("data", shenqing);

            httpUtils.send(
                    HttpRequest.HttpMethod.POST,
                    "http://shop.example/mobile/shouyiren/shouyirenApply/save",
                    params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            // The wait dialog opened here is dismissed in both onSuccess and
                            // onFailure, so it closes however the request ends.
                            ShenQingActivity.this
                                    .showWaitDialog("正在提交", true, null);
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            ShenQingActivity.this.dismissDialog();
                            // Anything other than "ok" is treated as a message and shown as it is;
                            // the form stays filled so the user can correct it and resubmit.
                            String isStr = YString.checkHttpReturn(responseInfo.result);
                            if (isStr.equals("ok")) {
                                showDialog();
                            } else {
                                showToast(isStr);
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            ShenQingActivity.this.dismissDialog();
                            showToast("您的网络不佳，请稍后再试!");
                        }
                    });

        }
    }


    /**
     * setCancelable(false) keeps back from closing the dialog, so its single button is the only
     * exit. That button clears the "bfuser" store and then finishes the activity.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setMessage("提交成功，请等待客服与您联系！")
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                spfLogin.clear();
                                ShenQingActivity.this.finish();
                            }
                        }).setCancelable(false).show();
    }
}
