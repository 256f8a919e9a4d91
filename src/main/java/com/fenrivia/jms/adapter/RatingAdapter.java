/*
 * Turns each MyRatingEntity into a row with three star bars (washing, pickup and delivery service)
 * plus the review text and time. Row views are reused through a ViewHolder kept in the row tag,
 * and the caller's list serves as the data.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.adapter.base.YzzBaseAdapter;
import com.fenrivia.jms.entity.MyRatingEntity;

import java.util.List;

/**
 * 我的评价: 洗衣、收衣、送衣服务的星级, 评价内容和时间
 */
public class RatingAdapter extends YzzBaseAdapter<MyRatingEntity> {

    LayoutInflater layoutInflater;

    public RatingAdapter(Context context, List<MyRatingEntity> list) {
        mDatas = list;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    protected View getRealView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // The layout is inflated with a null parent, so its root layout params are not
            // applied.
            convertView = layoutInflater.inflate(R.layout.lv_rating_item, null);
            holder = new ViewHolder();
            // There is one bar per service, so a single row can show, for example, 5, 3 and 4
            // stars.
            holder.rbService = (RatingBar) convertView.findViewById(R.id.rbService);
            holder.rbPickupService = (RatingBar) convertView.findViewById(R.id.rbPickupService);
            holder.rbDeliveryService = (RatingBar) convertView.findViewById(R.id.rbDeliveryService);
            holder.tvServiceResult = (TextView) convertView.findViewById(R.id.tvServiceResult);
            holder.tvEvaluationTime = (TextView) convertView.findViewById(R.id.tvEvaluationTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyRatingEntity rating = mDatas.get(position);
        // Each score goes straight into setRating with no scaling; for example, a score of 4 fills
        // four stars.
        holder.rbService.setRating(rating.getService());
        holder.rbPickupService.setRating(rating.getPickupService());
        holder.rbDeliveryService.setRating(rating.getDeliveryService());
        // The review text and time are shown exactly as stored; the time is not reformatted.
        holder.tvServiceResult.setText(rating.getServiceResult());
        holder.tvEvaluationTime.setText(rating.getEvaluationTime());
        return convertView;
    }

    public final class ViewHolder {
        public RatingBar rbService;
        public RatingBar rbPickupService;
        public RatingBar rbDeliveryService;
        public TextView tvServiceResult;
        public TextView tvEvaluationTime;
    }
}
