/*
 * Shows one image for a shipment's stage, chosen from the "state" extra of the launching intent.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;

public class WuLiuActivity extends BaseActivity {
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    private ImageView ivLiuCheng;
    private String mState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wu_liu);
        ViewUtils.inject(this);

        initVariableAndView();
    }


    @Override
    protected void initVariableAndView() {
        tvAbove.setText("物流信息");
        // ivLiuCheng is looked up directly rather than injected, so it must be found before the
        // state check.
        ivLiuCheng = (ImageView) findViewById(R.id.ivLiuCheng);
        // The launching intent must carry a "state" string extra. With no extras or no such key,
        // this line or the next throws a NullPointerException.
        mState = getIntent().getExtras().getString("state");
        // Maps states to six images: "2" and "8" share the third, and "5" and "7" share the sixth.
        // Any other value, such as "6", leaves the image the layout set.
        if (mState.equals("0")) {
            ivLiuCheng.setImageResource(R.drawable.liu_cheng_1);
        } else if (mState.equals("1")) {
            ivLiuCheng.setImageResource(R.drawable.liu_cheng_2);
        } else if (mState.equals("2") || mState.equals("8")) {
            ivLiuCheng.setImageResource(R.drawable.liu_cheng_3);
        } else if (mState.equals("3")) {
            ivLiuCheng.setImageResource(R.drawable.liu_cheng_4);
        } else if (mState.equals("4")) {
            ivLiuCheng.setImageResource(R.drawable.liu_cheng_5);
        } else if (mState.equals("5")) {
            ivLiuCheng.setImageResource(R.drawable.liu_cheng_6);
        } else if (mState.equals("7")) {
            ivLiuCheng.setImageResource(R.drawable.liu_cheng_6);
        }

    }

    @OnClick({R.id.linBack})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            default:
                break;
        }
    }
}
