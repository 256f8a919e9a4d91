/*
 * The adapter records each page's object by position with setObjectForPosition. findViewFromObject
 * turns that object back into a child view through the adapter's isViewFromObject. On every
 * scroll, the CubeOut effect rotates the two visible pages before the normal scroll handling runs.
 * With no effect set, pages scroll flat.
 */
package com.fenrivia.jms.userdefine;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;

/**
 * 广告轮播用的ViewPager：适配器把每一页的View登记在这里(setObjectForPosition)，
 * 翻页时按选定的效果转动相邻两页。
 */
public class JazzyViewPager extends ViewPager {

    public enum TransitionEffect {
        CubeOut
    }

    private TransitionEffect mEffect;
    /**
     * Entries are overwritten by position and never removed, so a stale object only matters while
     * it still matches a child.
     */
    private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTransitionEffect(TransitionEffect effect) {
        mEffect = effect;
    }

    public void setObjectForPosition(Object obj, int position) {
        mObjs.put(position, obj);
    }

    /**
     * 返回position这一页当前在ViewPager里的View，没有则为null
     */
    public View findViewFromObject(int position) {
        // A position that was never registered, or a pager with no adapter, yields null.
        Object obj = mObjs.get(position);
        PagerAdapter adapter = getAdapter();
        if (obj == null || adapter == null) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (adapter.isViewFromObject(child, obj)) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        // For example, offset 0.5 turns the left page to -45 degrees and the right page to 45. At
        // offset 0 the left page is flat and the right page is edge-on at 90 degrees.
        if (mEffect == TransitionEffect.CubeOut) {
            // 左页绕右边缘、右页绕左边缘转动，像立方体的外侧
            View left = findViewFromObject(position);
            View right = findViewFromObject(position + 1);
            if (left != null) {
                left.setPivotX(left.getMeasuredWidth());
                left.setPivotY(left.getMeasuredHeight() * 0.5f);
                left.setRotationY(-90f * offset);
            }
            if (right != null) {
                right.setPivotX(0);
                right.setPivotY(right.getMeasuredHeight() * 0.5f);
                right.setRotationY(90f * (1 - offset));
            }
        }
        // Called after the rotations so the base pager's own scroll handling still runs on every
        // frame.
        super.onPageScrolled(position, offset, offsetPixels);
    }
}
