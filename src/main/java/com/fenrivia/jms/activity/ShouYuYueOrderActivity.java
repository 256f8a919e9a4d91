/*
 * Shows a three-tab order screen above a pull-to-refresh list. Each tab has a clickable label and
 * a companion view, and selectItem(index) shows the chosen tab's companion view, hides the other
 * two and colours the labels to match. The list is filled once from rows built in initData through
 * a SimpleAdapter. Switching tabs does not change the list, and an item click shows a toast.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShouYuYueOrderActivity extends BaseActivity {
    /**
     * Each pair is a clickable tab label (the …Order view) and its companion view, which is
     * visible only while that tab is selected.
     */
    private TextView  tvCurrentOrder, tvCurrent;
    private TextView  tvHostoryOrder, tvHostory;
    private TextView  tvExitOrder, tvExit;
    /**
     * Pull-to-refresh wrapper; the adapter and item listener set on it serve the list it contains.
     */
    private PullToRefreshListView lvYuYue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_shou_yuyue);
        initVariableAndView();
        // Must follow initVariableAndView, because the listeners are set on views that method
        // looks up.
        initListener();
    }

    @Override
    protected void initVariableAndView() {
        tvCurrentOrder = (TextView) findViewById(R.id.tvCurrentOrder);
        tvCurrent = (TextView) findViewById(R.id.tvCurrent);
        tvHostoryOrder = (TextView) findViewById(R.id.tvHostoryOrder);
        tvHostory = (TextView) findViewById(R.id.tvHostory);
        tvExitOrder = (TextView) findViewById(R.id.tvExitOrder);
        tvExit = (TextView) findViewById(R.id.tvExit);
        lvYuYue = (PullToRefreshListView) findViewById(R.id.lvYuYue);
        lvYuYue.setOnRefreshListener(refresh);
        // The screen opens with the first tab selected.
        selectItem(0);
        initListView();
    }

    private void initListView() {
        // Binds each map's "address" and "time" values to tvAddress and tvTime in the row layout,
        // pairing keys and ids by their position in the two arrays.
        SimpleAdapter simplead = new SimpleAdapter(ShouYuYueOrderActivity.this, initData(), R.layout.lv_yuorder_shouyi_item,
                new String[]{"address", "time"}, new int[]{R.id.tvAddress, R.id.tvTime});
        lvYuYue.setAdapter(simplead);
    }


    protected void initListener() {
        // Each label gets its own MyClickListener; the class holds no state, so one shared
        // instance would behave the same.
        tvCurrentOrder.setOnClickListener(new MyClickListener());
        tvHostoryOrder.setOnClickListener(new MyClickListener());
        tvExitOrder.setOnClickListener(new MyClickListener());
        lvYuYue.setOnItemClickListener(onItemClickListener);
    }

    private class MyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps each label's id to the tab index selectItem expects: 0, 1 or 2.
            switch (v.getId()) {
                case R.id.tvCurrentOrder:
                    selectItem(0);
                    break;
                case R.id.tvHostoryOrder:
                    selectItem(1);
                    break;
                case R.id.tvExitOrder:
                    selectItem(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each branch sets all three companion views and all three label colours, so the result does
     * not depend on the previous tab; indexes other than 0, 1 and 2 change nothing. Example:
     * selectItem(1) leaves only tvHostory visible, with tvHostoryOrder blue and the other two
     * labels black.
     */
    private void selectItem(int pPosition) {
        if (pPosition == 0) {
            tvCurrent.setVisibility(View.VISIBLE);
            tvHostory.setVisibility(View.GONE);
            tvExit.setVisibility(View.GONE);
            tvCurrentOrder.setTextColor(getResources().getColor(R.color.jms_blue));
            tvHostoryOrder.setTextColor(getResources().getColor(R.color.black));
            tvExitOrder.setTextColor(getResources().getColor(R.color.black));
        }
        if (pPosition == 1) {
            tvCurrent.setVisibility(View.GONE);
            tvHostory.setVisibility(View.VISIBLE);
            tvExit.setVisibility(View.GONE);
            tvCurrentOrder.setTextColor(getResources().getColor(R.color.black));
            tvHostoryOrder.setTextColor(getResources().getColor(R.color.jms_blue));
            tvExitOrder.setTextColor(getResources().getColor(R.color.black));
        }
        if (pPosition == 2) {
            tvCurrent.setVisibility(View.GONE);
            tvHostory.setVisibility(View.GONE);
            tvExit.setVisibility(View.VISIBLE);
            tvCurrentOrder.setTextColor(getResources().getColor(R.color.black));
            tvHostoryOrder.setTextColor(getResources().getColor(R.color.black));
            tvExitOrder.setTextColor(getResources().getColor(R.color.jms_blue));
        }
    }

    /**
     * Builds one map per row from two parallel arrays; the loop runs to address.length, so time
     * needs at least as many entries. Both hold four here, giving four rows.
     */
    private List<Map<String, Object>> initData() {
        String[] address = {"xx小区12栋12组12号", "xx小区54栋12组132号", "xx小区132栋12组32号", "xx小区12栋22组13号"};
        String[] time = {"2015-12-12 12.00 收", "2015-12-12 13.00  收", "2015-12-12 14.00  收", "2015-12-12 15.00  收"};
        List<Map<String, Object>> listems = new ArrayList<>();
        for (int i = 0; i < address.length; i++) {
            Map<String, Object> listem = new HashMap<>();
            listem.put("address", address[i]);
            listem.put("time", time[i]);
            listems.add(listem);
        }
        return listems;
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            showToast("暂未布局");
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> refresh = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        }
    };
}
