// Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library): the pull-to-refresh ListView. The list
// has one header row (so item positions start at 1) that shows "正在加载…" while refreshing.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView mLoadingView;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context);
        FrameLayout header = new FrameLayout(context);
        // Unlike the library, whose header is an animated loading layout, the loading row here is
        // a plain centred TextView with fixed text, shown only through showLoading.
        mLoadingView = new TextView(context);
        mLoadingView.setText("正在加载…");
        mLoadingView.setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        mLoadingView.setPadding(0, padding, 0, padding);
        mLoadingView.setVisibility(View.GONE);
        header.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    protected void showLoading(boolean show) {
        mLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }
}
