/*
 * The check image is added in the constructor, before the views inflated from the layout, so it is
 * this layout's first child. setChangeImg compares its argument with this view's own id, and
 * PayRadioGroup calls it on every item after each change.
 */
package com.fenrivia.jms.payway;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * PayRadioGroup 里的一项支付方式：说明文字等来自布局，右侧的勾选图由本类自己加上。
 */
public class PayRadioPurified extends RelativeLayout {

    private ImageView mIvCheck;

    public PayRadioPurified(Context context, AttributeSet attrs) {
        super(context, attrs);
        mIvCheck = new ImageView(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(mIvCheck, lp);
        // Starts unchecked; PayRadioGroup switches the image when inflation finishes.
        mIvCheck.setImageResource(android.R.drawable.radiobutton_off_background);
    }

    /**
     * checkedId 是本项的id时显示选中图，否则显示未选中图
     */
    public void setChangeImg(int checkedId) {
        if (checkedId == getId()) {
            mIvCheck.setImageResource(android.R.drawable.radiobutton_on_background);
        } else {
            mIvCheck.setImageResource(android.R.drawable.radiobutton_off_background);
        }
    }
}
