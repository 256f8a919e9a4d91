// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): a vertical layout around one scrolling view;
// a drag down at the top (or up at the bottom) fires the refresh listener. The layout attribute ptrMode, read by
// name: disabled=0, pullFromStart=1 (default), pullFromEnd=2, both=3.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<V extends View> extends LinearLayout {
    private static final int MODE_PULL_FROM_START = 1;
    private static final int MODE_PULL_FROM_END = 2;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final V mRefreshableView;
    private final float mThreshold;
    private int mMode = MODE_PULL_FROM_START;
    private float mDownY;
    private boolean mRefreshing;
    private OnRefreshListener<V> mOnRefreshListener;
    private OnRefreshListener2<V> mOnRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("ptrMode".equals(attrs.getAttributeName(i))) {
                mMode = attrs.getAttributeIntValue(i, MODE_PULL_FROM_START);
            }
        }
        mThreshold = 50 * context.getResources().getDisplayMetrics().density;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract V createRefreshableView(Context context, AttributeSet attrs);

    // Shows or hides the "loading" indicator.
    protected abstract void showLoading(boolean show);

    public V getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<V> listener) {
        mOnRefreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener2<V> listener) {
        mOnRefreshListener2 = listener;
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        showLoading(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    private boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing) {
            float dy = event.getY() - mDownY;
            if (dy > mThreshold && (mMode & MODE_PULL_FROM_START) != 0
                    && !mRefreshableView.canScrollVertically(-1)) {
                // In this stub the refresh starts as soon as a move passes the threshold; the
                // library starts it only when the finger is released past the pull distance.
                startRefresh(true);
                return true;
            }
            if (-dy > mThreshold && (mMode & MODE_PULL_FROM_END) != 0
                    && !mRefreshableView.canScrollVertically(1)) {
                startRefresh(false);
                return true;
            }
        }
        return false;
    }

    private void startRefresh(boolean pullDown) {
        mRefreshing = true;
        showLoading(true);
        // Both listeners fire here if both are set; the library calls OnRefreshListener and uses
        // OnRefreshListener2 only when no OnRefreshListener is set.
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
        if (mOnRefreshListener2 != null) {
            if (pullDown) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
