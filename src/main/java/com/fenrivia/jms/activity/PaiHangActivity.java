/*
 * Only sets the activity_pai_hang layout. initVariableAndView is empty and nothing is loaded or
 * wired, so the screen shows what the layout holds.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;

import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;

/**
 * 排行榜
 *
 */
public class PaiHangActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pai_hang);
    }

    @Override
    protected void initVariableAndView() {

    }
}
