/*
 * Shows the about screen: the user's avatar from the saved login record, the installed version
 * name, a button that calls customer service after a confirmation, and a button that checks for
 * updates. The update path runs from checkApk, which posts to the server and compares its
 * version_code with the local one, to updataApk, which asks the user, and then to DownLoadApk,
 * which gets the APK URL. The wait dialog opened in onStart is closed in both onSuccess and
 * onFailure.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.util.DownLoadApk;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutMeActivity extends BaseActivity {

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    SharePreferenceUtil spfLogin;
    /**
     * The version is set as a hint rather than as text, so it only shows while the view has no
     * text.
     */
    @ViewInject(R.id.tvVer)
    private TextView tvVer;
    //更新的路径
    private String mPathApk;

    @ViewInject(R.id.ivHeads)
    private ImageView ivHeads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        // Injection must run before initVariableAndView, which writes to the injected ivHeads,
        // tvVer and tvAbove fields.
        ViewUtils.inject(this);

        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
        // The stored head_portrait value is used as a path under the server host and appended to
        // it unchanged.
        ImageLoader.getInstance().displayImage("http://server.example/"+spfLogin.getLoginInfo().getHead_portrait(),ivHeads);

        YString yString = new YString(this);
        tvVer.setHint("Ver:" + yString.getVersionName());


        tvAbove.setText("关于我们");
    }

    /**
     * One method handles all three injected click targets and picks the action by view id.
     */
    @OnClick({R.id.btnGetApk, R.id.btnCallFeiLe, R.id.linBack})
    private void myClick(View view) {
        switch (view.getId()) {
            case R.id.linBack:
                finish();
                break;
            case R.id.btnCallFeiLe:
                new AlertDialog.Builder(this).setTitle("示例公司客服").setMessage("请您确认是否拨打400-123-4567").setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL places the call without the dialer's own prompt, so the
                        // AlertDialog above is the only confirmation; it needs the CALL_PHONE
                        // permission.
                        Intent intent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + "400-123-4567"));
                        startActivity(intent);
                    }
                }).setNegativeButton("取消", null).show();
                break;
            case R.id.btnGetApk:
                checkApk();
                break;
            default:
                break;
        }
    }

    //检查更新版本
    private void checkApk() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://server.example/mobile/JmsAppVersion/downNewVersion", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                showWaitDialog("正在获取最新版本，请稍后！", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                // Only an "ok" result is parsed; any other result leaves the screen silent once
                // the wait dialog has closed.
                if (YString.checkHttpReturn(responseInfo.result).equals("ok")) {
                    try {
                        //获取服务器返回的json
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        JSONObject obj = jsonObject.getJSONObject("data");
                        //服务器返回的版本号
                        int versioncode = obj.getInt("version_code");
                        //本地的版本号
                        YString yString = new YString(AboutMeActivity.this);
                        //比对，是否要更新
                        if (versioncode > yString.getVersionCode()) {
                            //更新的路径
                            String url = obj.getString("server_url");
                            // Reached only when the server code is strictly greater: server 116
                            // against local 115 leads here, while an equal or lower code shows the
                            // up-to-date toast. The relative server_url is joined to the host and
                            // kept in mPathApk.
                            mPathApk = "https://server.example/" + url;
                            //更新
                            updataApk(mPathApk);
                        } else {
                            showToast("已经是最新！");
                        }
                    } catch (JSONException e) {
                        // A missing data, version_code or server_url key ends up here, so the
                        // check finishes with no message.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // Transport failures also close the wait dialog before the toast, so the dialog
                // does not stay open.
                dismissDialog();
                showToast("更新获取失败，请稍后重试！");
            }
        });
    }

    //更新APK
    private void updataApk(final String pPath) {
        // Because the dialog is not cancelable, back and outside taps cannot close it, and the
        // user must choose update or cancel; cancel only dismisses it.
        AlertDialog inputDialog = new AlertDialog.Builder(this).setMessage("是否更新应用")
                .setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DownLoadApk downLoadApk = new DownLoadApk(AboutMeActivity.this);
                        // Each tap builds a new DownLoadApk bound to this activity and passes it
                        // the full APK URL.
                        downLoadApk.showDownloadDialog(pPath);
                    }
                })
                .setNegativeButton(R.string.cancel_txt, null)
                .create();
        inputDialog.show();
    }

}
