/*
 * Builds the Tencent, Yixin and WeChat SDK handles when the screen is created. The share button
 * passes all three to ShardUtils, together with a fixed download link, title, logo URL and slogan,
 * and ShardUtils shows the share dialog. Activity results are forwarded to the Tencent handle.
 */
package com.fenrivia.jms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.share.utils.ShardUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

public class ShareActivity extends BaseActivity {

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    //操作QQ及QQ空间share实体类
    private Tencent mTencent;
    //操作yx分享对象
    private IYXAPI yxApi;
    //操作微信朋友圈实体类
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Injection must come before initVariableAndView, which writes to the injected tvAbove
        // field; until then that field is null.
        ViewUtils.inject(this);
        initVariableAndView();
    }


    /**
     * initVariable && initView
     */
    @Override
    protected void initVariableAndView() {
        tvAbove.setText("分享");
        // The SDK handles are created here, during onCreate, so they already exist before any
        // share tap can reach MyClick.
        shardCof();
    }

    @OnClick({R.id.linBack, R.id.btnShare})
    private void MyClick(View v) {
        if (v.getId() == R.id.linBack) {
            this.finish();
        }
        if (v.getId() == R.id.btnShare) {

            // Each tap builds a new ShardUtils from the handles created in shardCof and the fixed
            // link, title, logo URL and slogan.
            ShardUtils share = new ShardUtils(this, mTencent, yxApi, wxapi,
                    "http://shop.example/beyond-admin/page/common/inc/appdownload.html",
                    "洁美仕APP", "", "http://shop.example/assets/img/jmslogo.png", "指尖上的洗衣管家", "");
            share.dialogShowShard();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only when a Tencent handle exists; other results just go through
        // the superclass.
        if (mTencent != null) {
            mTencent.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onComplete(Object o) {

    }

    public void onError(UiError uiError) {

    }

    public void onCancel() {

    }

    private void shardCof() {
        mTencent = Tencent.createInstance(getString(R.string.appid), this.getApplicationContext());
        // The Yixin handle is registered right after it is created, while the WeChat handle is
        // only created.
        yxApi = YXAPIFactory.createYXAPI(this, getString(R.string.app_name) + "YIXIN_APP_ID_PLACEHOLDER");
        yxApi.registerApp();
        wxapi = WXAPIFactory.createWXAPI(this, getString(R.string.wxappid));

    }

}
