package com.fenrivia.jms.activity;

/*
 * Stand-in for the camera barcode scanner: the camera is a device this build does not drive, so this
 * screen lets the code be typed instead. 确定 returns RESULT_OK with the extra "result" = the typed
 * text (what ShouYiSaoMaActivity reads); back leaves the default RESULT_CANCELED.
 */

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenrivia.jms.R;

/**
 * 扫码(手动输入条码)
 */
public class MipcaActivityCapture extends Activity {

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.edBarCode)
    private EditText edBarCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mipca_capture);
        ViewUtils.inject(this);
        tvAbove.setText("扫一扫");
    }

    @OnClick({R.id.btnScanOk, R.id.linBack})
    private void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.btnScanOk:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("result", edBarCode.getText().toString().trim());
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.linBack:
                finish();
                break;
        }
    }
}
