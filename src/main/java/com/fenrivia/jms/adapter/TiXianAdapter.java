/*
 * Renders withdrawal history rows from the inherited mDatas, showing the apply time, the amount
 * with a "元" suffix and a status label. getRealView reuses rows through a ViewHolder whose fields
 * ViewUtils.inject fills from the @ViewInject ids. It then passes the status code to showStatus,
 * which sets the label text and color.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.fenrivia.jms.R;
import com.fenrivia.jms.adapter.base.YzzBaseAdapter;
import com.fenrivia.jms.entity.TixianHistoryEntity;

public class TiXianAdapter extends YzzBaseAdapter<TixianHistoryEntity> {
    private Context mContext;
    private static final String WAITCHEAK="待审核";
    private static final String AGREED="已同意";
    private static final String SUCCUSS="提现成功";
    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // mContext is refreshed from the parent on every bind; showStatus reads colors through it,
        // so it needs getRealView to have run at least once.
        mContext=parent.getContext();
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getLayoutInflater(parent.getContext()).inflate(R.layout.list_tiixanhistory_item, null);
            // Injection happens only for a new row; recycled rows reuse the already filled holder
            // from the tag.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvHistoryTixian.setText(mDatas.get(position).getApplyTime());
        // The amount text is String.valueOf of getMoney with "元" appended.
        holder.tvMoneyTixian.setText(String.valueOf(mDatas.get(position).getMoney())+"元");
        showStatus(mDatas.get(position).getStatus(),holder.tvStatusTixan);
        return convertView;
    }
    /**
     * Maps "0" to 待审核 in orange, "1" to 已同意 in red, and "2" to 提现成功 in green. Any other code
     * leaves the view's text and color as they were.
     */
    public void showStatus(String status,TextView view){
        if (status.equals("0")) {
            view.setText(WAITCHEAK);
            view.setTextColor(mContext.getResources().getColor(R.color.orange));

        }else if(status.equals("1")){
            view.setText(AGREED);
            view.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        else if(status.equals("2")){
            view.setTextColor(mContext.getResources().getColor(R.color.green));
            view.setText(SUCCUSS);
        }
    }
    /**
     * The fields are public and annotated so ViewUtils.inject can assign them by view id.
     */
    public final class ViewHolder {
        @ViewInject(R.id.tvHistoryTixian)
        public TextView tvHistoryTixian;
        @ViewInject(R.id.tvMoneyTixian)
        public TextView tvMoneyTixian;
        @ViewInject(R.id.tvStatusTixan)
        public TextView tvStatusTixan;
    }

}
