/*
 * Builds one tab per pager page in a horizontal row inside the scroll view, and keeps tab and page
 * in step both ways: a tap sets the pager's item, and onPageSelected calls selectTab. selectTab
 * records mSelected, recolours the tabs, centres the chosen one and invalidates. onDraw then
 * underlines the tab at mSelected. Tabs are built only in setViewPager, which needs the pager's
 * adapter already set.
 */
package com.fenrivia.jms.userdefine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivia.jms.R;

/**
 * ViewPager 上方的标签栏：每页一个标签(标题取 adapter.getPageTitle)，点标签切到该页，
 * 当前页的标签为蓝色字并带下划线，其余为黑色。
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private int mSelected = 0;
    private Paint mLinePaint = new Paint();
    private int mLineHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With fill viewport, the tab row is stretched to the strip's width when the tabs are
        // narrower, so the weights below can share out the spare space.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the underline would never be painted.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 3dp rounded to pixels, e.g. 3 × 2.75 = 8.25, plus 0.5 then truncated gives 8.
        mLineHeight = (int) (3 * getResources().getDisplayMetrics().density + 0.5f);
        mLinePaint.setColor(getResources().getColor(R.color.jms_blue));
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        mTabsContainer.removeAllViews();
        int padding = (int) (12 * getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // Each tab is as wide as its text plus 12dp padding per side, with weight 1 so spare
            // width is split evenly; when the tabs are wider than the strip it scrolls instead.
            mTabsContainer.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Replaces any listener set earlier through setOnPageChangeListener; only page selection
        // is used, so the highlight jumps when a page settles rather than following the swipe.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Highlights the current item now, since onPageSelected only reports later changes.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        mSelected = position;
        for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) mTabsContainer.getChildAt(i);
            tab.setTextColor(getResources().getColor(i == position ? R.color.jms_blue : R.color.black));
        }
        View tab = mTabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab: with left 400, tab width 100 and strip width 300 the target is 400
            // - 100 = 300, showing 300..600 with the tab at 400..500. An index with no tab gives
            // null, so nothing scrolls.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = mTabsContainer.getChildAt(mSelected);
        if (tab != null) {
            // Tab bounds are in the tab row's coordinates, the same scrolled space this onDraw
            // draws in, so the line moves with its tab; it fills the bottom mLineHeight pixels.
            canvas.drawRect(tab.getLeft(), getHeight() - mLineHeight, tab.getRight(), getHeight(), mLinePaint);
        }
    }
}
