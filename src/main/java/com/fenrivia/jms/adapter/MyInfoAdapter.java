/*
 * Feeds a list view with menu rows, one per MyInfoEntity, each showing an icon and two lines of
 * text. The adapter keeps the list it is given and does not copy it, so changes to that list
 * appear once the list view redraws. getView reuses recycled rows through a ViewHolder stored as
 * the row's tag.
 */
package com.fenrivia.jms.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.entity.MyInfoEntity;

import java.util.List;

public class MyInfoAdapter extends BaseAdapter {
    private List<MyInfoEntity> mlist;
    LayoutInflater layoutInflater;

    public MyInfoAdapter(List<MyInfoEntity> pList) {
        mlist = pList;
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The inflater is taken from the parent's context on every call, because the constructor
        // receives no context.
        layoutInflater = LayoutInflater.from(parent.getContext());
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_my_info_menu, null);
            holder = new ViewHolder();
            holder.ivInfoIcon = (ImageView) convertView.findViewById(R.id.ivInfoIcon);
            holder.tvInfoTxt = (TextView) convertView.findViewById(R.id.tvInfoTxt);
            holder.tvAboveTxt = (TextView) convertView.findViewById(R.id.tvAboveTxt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getIcon is used as a drawable resource id, so it must name an existing drawable.
        holder.ivInfoIcon.setImageResource(mlist.get(position).getIcon());
        holder.tvInfoTxt.setText(mlist.get(position).getIconTxt());
        holder.tvAboveTxt.setText(mlist.get(position).getAboveTxt());
        return convertView;
    }

    public final class ViewHolder {
        public ImageView ivInfoIcon;
        public TextView tvInfoTxt;
        public TextView tvAboveTxt;
    }
}
