/*
 * Turns a list of JmsAddress into rows, reusing each row's views through a ViewHolder kept in the
 * row tag. The list passed in becomes the adapter's data by reference, so later changes to it
 * appear after notifyDataSetChanged.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.adapter.base.YzzBaseAdapter;
import com.fenrivia.jms.entity.JmsAddress;

import java.util.List;

/**
 * 地址列表: 收件人、电话、地址、默认标记
 */
public class AddressAdapter extends YzzBaseAdapter<JmsAddress> {

    LayoutInflater layoutInflater;

    public AddressAdapter(Context context, List<JmsAddress> list) {
        mDatas = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the layout root's own layout params from the XML are
            // not applied.
            convertView = layoutInflater.inflate(R.layout.lv_address_item, null);
            holder = new ViewHolder();
            holder.tvConsignee = (TextView) convertView.findViewById(R.id.tvConsignee);
            holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            holder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            holder.tvDefault = (TextView) convertView.findViewById(R.id.tvDefault);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        JmsAddress address = mDatas.get(position);
        holder.tvConsignee.setText(address.getConsignee());
        holder.tvPhone.setText(address.getPhone());
        // The four parts are joined with no separator; for example, city "A", county "B", village
        // "C" and addr "12" show as "ABC12".
        holder.tvAddress.setText(address.getCity() + address.getCounty() + address.getVillage() + address.getAddr());
        //默认地址
        if ("1".equals(address.getIsDefault())) {
            // Only the exact string "1" shows the badge; null or any other value hides it, and
            // GONE also removes the space it takes.
            holder.tvDefault.setVisibility(View.VISIBLE);
        } else {
            holder.tvDefault.setVisibility(View.GONE);
        }
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvConsignee;
        public TextView tvPhone;
        public TextView tvAddress;
        public TextView tvDefault;
    }
}
