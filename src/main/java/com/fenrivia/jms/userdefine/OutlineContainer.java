/*
 * Adds nothing to FrameLayout; the two constructors pass straight through, so it can be created in
 * code or inflated from XML.
 */
package com.fenrivia.jms.userdefine;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * JazzyViewPager 的页面外框：页面是它的第一个子View (getChildAt(0))。
 */
public class OutlineContainer extends FrameLayout {

    public OutlineContainer(Context context) {
        super(context);
    }

    public OutlineContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
