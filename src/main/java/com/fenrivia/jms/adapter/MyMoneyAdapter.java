/*
 * Lists balance records, one row per BalanceEntity, showing the use detail, the time and a signed
 * amount. The constructor keeps the given list as it is and builds one inflater from the context.
 * getView inflates a row only when no recycled view is offered. Otherwise it reads the cached
 * ViewHolder from the row's tag, so the three TextView lookups happen once per row view.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.entity.BalanceEntity;

import java.util.List;

public class MyMoneyAdapter extends BaseAdapter {

    List<BalanceEntity> list;
    LayoutInflater layoutInflater;

    public MyMoneyAdapter(Context context, List<BalanceEntity> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row made here gets its holder set as its tag before it is returned, and the else
        // branch relies on that for every recycled view.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_my_money_item_layout, null);
            holder = new ViewHolder();
            holder.tvMoneyCategory = (TextView) convertView.findViewById(R.id.tvMoneyCategory);
            holder.tvMoneyDate = (TextView) convertView.findViewById(R.id.tvMoneyDate);
            holder.tvMoneyNo = (TextView) convertView.findViewById(R.id.tvMoneyNo);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvMoneyCategory.setText(list.get(position).getUseDetail());
        holder.tvMoneyDate.setText(list.get(position).getUseTime());

        String money;
        // Status "0" puts a minus sign before the amount, so a useMoney of "20" with status "0"
        // shows "-20". Any other status shows the amount unchanged. getStatus must not return
        // null, or equals throws.
        if (list.get(position).getStatus().equals("0")) {
            money = "-" + list.get(position).getUseMoney();
        } else {
            money = list.get(position).getUseMoney();
        }

        holder.tvMoneyNo.setText(money);

        return convertView;
    }

    public final class ViewHolder {
        public TextView tvMoneyCategory;
        public TextView tvMoneyDate;
        public TextView tvMoneyNo;
    }
}
