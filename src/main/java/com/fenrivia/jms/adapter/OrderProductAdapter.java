/*
 * Shows each OrderStat of an order as one row with name, quantity and unit price, reusing row
 * views through a ViewHolder stored in the tag. The given list is used directly as the data.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.adapter.base.YzzBaseAdapter;
import com.fenrivia.jms.entity.OrderStat;

import java.util.List;

/**
 * 订单详情里的商品列表: 名称、数量、单价
 */
public class OrderProductAdapter extends YzzBaseAdapter<OrderStat> {

    LayoutInflater layoutInflater;

    public OrderProductAdapter(Context context, List<OrderStat> list) {
        mDatas = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the root params of the inflated layout are ignored.
            convertView = layoutInflater.inflate(R.layout.lv_order_product_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mDatas.get(position).getName());
        // The quantity gets an "x" prefix, so 3 shows as x3.
        holder.tvNum.setText("x" + mDatas.get(position).getNum());
        // The stored price follows a ￥ sign with no formatting; for example, 12.5 shows as ￥12.5.
        holder.tvPrice.setText("￥" + mDatas.get(position).getPrice());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvName;
        public TextView tvNum;
        public TextView tvPrice;
    }
}
