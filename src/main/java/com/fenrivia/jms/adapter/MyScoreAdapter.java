/*
 * Lists score records from ScoreEntity items, each row showing the use detail, the time and a
 * signed count. The list is kept as given, and one inflater is built from the constructor's
 * context. getView inflates a row only when the list view offers no recycled one. It caches the
 * row's three TextViews in a ViewHolder set as the row's tag, then fills them from the entity at
 * that position.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.entity.ScoreEntity;

import java.util.List;

public class MyScoreAdapter extends BaseAdapter {

    List<ScoreEntity> list;
    LayoutInflater layoutInflater;

    public MyScoreAdapter(Context context, List<ScoreEntity> list) {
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
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_my_score_item_layout, null);
            holder = new ViewHolder();
            holder.tvScoreCategory = (TextView) convertView.findViewById(R.id.tvScoreCategory);
            holder.tvScoreDate = (TextView) convertView.findViewById(R.id.tvScoreDate);
            holder.tvScoreNo = (TextView) convertView.findViewById(R.id.tvScoreNo);
            convertView.setTag(holder);
        } else {
            // The tag always holds a ViewHolder, because every row inflated above gets one before
            // it is returned.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tvScoreCategory.setText(list.get(position).getUseDetail());
        holder.tvScoreDate.setText(list.get(position).getUseTime());

        String score;
        // A status of "0" puts a minus sign before useNumber, so "15" shows as "-15". Other
        // statuses show the number as it is. A null status would make equals throw.
        if (list.get(position).getStatus().equals("0")) {
            score = "-" + list.get(position).getUseNumber();
        } else {
            score = list.get(position).getUseNumber();
        }

        holder.tvScoreNo.setText(score);

        return convertView;
    }

    public final class ViewHolder {
        public TextView tvScoreCategory;
        public TextView tvScoreDate;
        public TextView tvScoreNo;
    }
}
