package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.entity.OrderStat;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情里的商品列表: 名称、数量、单价
 */
public class OrderProductAdapter extends BaseAdapter {

    List<OrderStat> list;
    LayoutInflater layoutInflater;

    public OrderProductAdapter(Context context, List<OrderStat> list) {
        //订单没有商品时 list 可能为 null
        this.list = list == null ? new ArrayList<OrderStat>() : list;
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_order_product_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(list.get(position).getName());
        holder.tvNum.setText("x" + list.get(position).getNum());
        holder.tvPrice.setText("￥" + list.get(position).getPrice());
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvName;
        public TextView tvNum;
        public TextView tvPrice;
    }
}
