/*
 * Home screen with two entries, one for washing and one for collecting clothes, that also checks
 * for a newer app build on start. checkApk posts to the version endpoint. When the server's
 * version_code exceeds the installed one, it asks whether to update and hands the full download
 * URL to DownLoadApk. The collecting entry routes by the stored type: "0" opens the application
 * screen, "1" or "2" the collector home, and any other value the login screen. Back presses go
 * through a two-press exit, and a result with request code 0x01 shows a network-status tip.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.util.CommonUtils;
import com.fenrivia.jms.util.DownLoadApk;
import com.fenrivia.jms.util.TipsToast;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

public class ShouXiClothesActivity extends BaseActivity {
    private ImageView ivShouyi;
    private ImageView ivXiyi;
    /**
     * Time of the last back press that showed the exit prompt; the starting value 0 makes the
     * first press always show the prompt.
     */
    private long exitTime = 0;
    private String mPathApk;
    /**
     * Static, so a single tip toast is created lazily in showTips and reused on later calls.
     */
    private static TipsToast tipsToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shou_xi_clothes);
        initVariableAndView();
        initListener();
        // The version check runs after the views are set up; it is asynchronous and shows a dialog
        // only when a newer build exists.
        checkApk();
    }

    @Override
    protected void initVariableAndView() {
        ivShouyi = (ImageView) findViewById(R.id.ivShouyi);
        ivXiyi = (ImageView) findViewById(R.id.ivXiyi);
    }

    /**
     * 检测是否更新APK
     */
    private void checkApk() {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        httpUtils.send(HttpRequest.HttpMethod.POST, "https://jms.example/mobile/JmsAppVersion/downNewVersion", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (YString.checkHttpReturn(responseInfo.result).equals("ok")) {
                    try {
                        JSONObject jsonData = new JSONObject(responseInfo.result).getJSONObject("data");
                        int versioncode = jsonData.getInt("version_code");
                        YString yString = new YString(ShouXiClothesActivity.this);
                        // Example: a server version_code of 12 against an installed 11 prompts for
                        // an update, while 11 or lower does nothing.
                        if (versioncode > yString.getVersionCode()) {
                            String url = jsonData.getString("server_url");
                            // server_url is treated as a relative path and appended to the host
                            // base to form the download address.
                            mPathApk = "https://jms.example/" + url;
                            updataApk(mPathApk);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A failed version check is ignored, so the home screen works normally without it.
            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    /**
     * 接口更新
     */
    private void updataApk(final String pPath) {
        // The dialog cannot be cancelled by back or an outside tap, so the user must choose update
        // or cancel; cancel only closes it.
        AlertDialog inputDialog = new AlertDialog.Builder(ShouXiClothesActivity.this).setMessage("是否更新应用").setCancelable(false).
                setPositiveButton("更新",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                DownLoadApk downLoadApk = new DownLoadApk(ShouXiClothesActivity.this);
                                downLoadApk.showDownloadDialog(pPath);

                            }
                        }).setNegativeButton(R.string.cancel_txt, null).create();
        inputDialog.show();
    }

    protected void initListener() {
        ivShouyi.setOnClickListener(new MyClickListener());
        ivXiyi.setOnClickListener(new MyClickListener());
    }

    private class MyClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ivXiyi:
                    //洗衣
                    openActivity(HostXiYiActivity.class);
                    break;
                case R.id.ivShouyi:
                    //收衣
                    String type = CommonUtils.getTypeShouXi(ShouXiClothesActivity.this);
                    // The type string decides where the collecting entry leads; any value other
                    // than "0", "1" or "2" is treated as not logged in.
                    if (type.equals("0")) {
                        openActivity(ShenQingActivity.class);
                    } else if (type.equals("1") || type.equals("2")) {
                        openActivity(HostShouYiActivity.class);
                    } else {
                        openActivity(ShouLoginActivity.class);
                    }
                    break;
            }
        }
    }

    /**
     * 监听返回--是否退出程序
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // For back, super.onKeyDown is skipped, so the default back handling is replaced by
            // the two-press logic in exit().
            flag = false;
            exit();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * 退出程序
     */
    public void exit() {
        // Example: a second press 1500 ms after the prompt exits, while one after 2500 ms shows
        // the prompt again and restarts the 2000 ms window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // After finishing this screen, System.exit ends the whole process rather than
            // returning to another activity.
            System.exit(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode,
                data);

        switch (requestCode) {
            // Request code 0x01 carries a "key" extra: "-1" means the network dropped, and any
            // other value, including a missing key, means it is back.
            case 0x01:
                String keyStr = data.getStringExtra("key");
                System.out
                        .println("--------- onActivityResult -------keyStr="
                                + keyStr);
                if ("-1".equals(keyStr)) {
                    showTips(R.drawable.tips_error, "网络不可用...");
                } else {
                    showTips(R.drawable.tips_smile, "网络已恢复正常...");
                }
                break;

            default:
                break;
        }
    }

    /**
     * 短时间显示Toast
     */
    public void showTips(int iconResId, String msg) {
        if (tipsToast != null) {
            // When a tip toast already exists, it is cancelled first only below Ice Cream
            // Sandwich; on later versions the existing toast is shown again as is.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                tipsToast.cancel();
            }
        } else {
            // Built on the application's base context, so the static toast holds no reference to
            // this activity.
            tipsToast = TipsToast.makeText(getApplication().getBaseContext(), msg, Toast.LENGTH_SHORT);
        }

        tipsToast.show();
        tipsToast.setIcon(iconResId);
        tipsToast.setText(msg);
    }
}
