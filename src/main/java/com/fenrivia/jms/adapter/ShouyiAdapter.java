/*
 * Lists earnings entries, one row per ShouyiDetailEntity with order number, amount and time,
 * reusing views through a ViewHolder kept in the row tag. The list given to the constructor is the
 * data.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.adapter.base.YzzBaseAdapter;
import com.fenrivia.jms.entity.ShouyiDetailEntity;

import java.util.List;

/**
 * 收益明细: 订单号、收益金额、时间
 */
public class ShouyiAdapter extends YzzBaseAdapter<ShouyiDetailEntity> {

    LayoutInflater layoutInflater;

    public ShouyiAdapter(Context context, List<ShouyiDetailEntity> list) {
        mDatas = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout is inflated with a null parent, so its root layout params are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.lv_shouyi_detail_item, null);
            holder = new ViewHolder();
            holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            convertView.setTag(holder);
        } else {
            // The holder saved when the row was first inflated gives back the same views without
            // calling findViewById again.
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvOrderNo.setText(mDatas.get(position).getOrderNo());
        // A plus sign goes before the stored amount with no number formatting; for example, 8.00
        // shows as +8.00.
        holder.tvMoney.setText("+" + mDatas.get(position).getMoney());
        holder.tvTime.setText(mDatas.get(position).getTime());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvOrderNo;
        public TextView tvMoney;
        public TextView tvTime;
    }
}
