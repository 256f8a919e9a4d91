/*
 * Shows the user's orders in a list and lets each row act on its order. getView fills a new or
 * recycled row from the Order at that position, then uses the order's status string to choose
 * which of the five buttons are visible and which status image appears. Clicks go through
 * MyOnclickListener, which either opens another screen with order details in the intent or calls
 * delOrder, cancelOrder or finishOrder. Each of those three posts the order id to the server and
 * shows a wait dialog while the request runs. On an "ok" reply it changes the shared list and
 * calls notifyDataSetChanged so the rows redraw.
 */
package com.fenrivia.jms.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.PingJiaOrderActivity;
import com.fenrivia.jms.activity.WuLiuActivity;
import com.fenrivia.jms.entity.Order;
import com.fenrivia.jms.util.YString;
import com.fenrivia.jms.view.DialogMaker;

import java.util.List;

/**
 * 我的订单数据适配器
 */
public class OrderAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied. The order actions remove entries from it or change them in
     * place, so the caller's list changes too.
     */
    List<Order> list;
    LayoutInflater layoutInflater;

    /**
     * Wait dialog of the most recently started request. Each request's onStart assigns it, and its
     * success or failure callback dismisses it.
     */
    private Dialog dialog;
    /**
     * Kept for the wait dialogs, the toasts and starting the detail screens.
     */
    private Context mContext;

    public OrderAdapter(Context context, List<Order> list) {
        this.list = list;
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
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

    /**
     * Every call rebinds all five button listeners and sets the three texts, because a recycled
     * row still carries the previous order's listeners and values.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_order_xiyi_item, null);
            holder = new ViewHolder();
            holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.btnPingjia = (Button) convertView.findViewById(R.id.btnPingjia);
            holder.btnWuLiu = (Button) convertView.findViewById(R.id.btnWuliu);
            holder.btnDel = (Button) convertView.findViewById(R.id.btnDel);
            holder.btnQuXiao = (Button) convertView.findViewById(R.id.btnQuXiao);
            holder.btnFinish = (Button) convertView.findViewById(R.id.btnFinish);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A fresh listener holding this position is attached to each button on every bind.
        holder.btnPingjia.setOnClickListener(new MyOnclickListener(position));
        holder.tvOrderNo.setText(list.get(position).getNo());
        holder.tvPrice.setText(list.get(position).getMoney());
        holder.tvTime.setText(list.get(position).getPlaceTime());
        holder.btnWuLiu.setOnClickListener(new MyOnclickListener(position));
        holder.btnQuXiao.setOnClickListener(new MyOnclickListener(position));
        holder.btnDel.setOnClickListener(new MyOnclickListener(position));
        holder.btnFinish.setOnClickListener(new MyOnclickListener(position));

        // 设置按钮状态
        String state = list.get(position).getStatus();
        // Each recognised status sets all five buttons and the image explicitly, since the row may
        // be recycled from an order in another status. Status "0" shows only the cancel button. A
        // status that matches no branch leaves the row's visibilities and image as they were. The
        // status must not be null.
        if (state.equals("0")) {
            holder.btnDel.setVisibility(View.GONE);
            holder.btnWuLiu.setVisibility(View.GONE);
            holder.btnPingjia.setVisibility(View.GONE);
            holder.btnFinish.setVisibility(View.GONE);
            holder.btnQuXiao.setVisibility(View.VISIBLE);
            holder.ivState.setImageResource(R.drawable.ord_weifukuan);
        } else if (state.equals("1")) {
            holder.btnFinish.setVisibility(View.GONE);
            holder.btnQuXiao.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.GONE);
            holder.btnWuLiu.setVisibility(View.VISIBLE);
            holder.btnPingjia.setVisibility(View.GONE);
            holder.ivState.setImageResource(R.drawable.ord_xiadanchenggong);
        } else if (state.equals("2") || state.equals("8")) {// 上门收衣
            holder.btnFinish.setVisibility(View.GONE);
            holder.btnQuXiao.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.GONE);
            holder.btnWuLiu.setVisibility(View.VISIBLE);
            holder.btnPingjia.setVisibility(View.GONE);
            holder.ivState.setImageResource(R.drawable.ord_shangmenshouyi);
        } else if (state.equals("3")) {// 洗衣中
            holder.btnFinish.setVisibility(View.GONE);
            holder.btnQuXiao.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.GONE);
            holder.btnWuLiu.setVisibility(View.VISIBLE);
            holder.btnPingjia.setVisibility(View.GONE);
            holder.ivState.setImageResource(R.drawable.ord_xiyi);
        } else if (state.equals("4")) {// 送到门口
            holder.btnFinish.setVisibility(View.VISIBLE);
            holder.btnQuXiao.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.GONE);
            holder.btnWuLiu.setVisibility(View.VISIBLE);
            holder.btnPingjia.setVisibility(View.GONE);
            holder.ivState.setImageResource(R.drawable.ord_songyi);
        } else if (state.equals("5")) {// 已签收
            holder.btnFinish.setVisibility(View.GONE);
            holder.btnQuXiao.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.VISIBLE);
            holder.btnWuLiu.setVisibility(View.VISIBLE);
            holder.btnPingjia.setVisibility(View.VISIBLE);
            holder.ivState.setImageResource(R.drawable.ord_yishouhuo);
        } else if (state.equals("6")) {// 已取消
            holder.btnFinish.setVisibility(View.GONE);
            holder.btnQuXiao.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.VISIBLE);
            holder.btnWuLiu.setVisibility(View.GONE);
            holder.btnPingjia.setVisibility(View.GONE);
            holder.ivState.setImageResource(R.drawable.ord_quxiao);
        } else if (state.equals("7")) {// 已完成
            holder.btnFinish.setVisibility(View.GONE);
            holder.btnQuXiao.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.VISIBLE);
            holder.btnWuLiu.setVisibility(View.VISIBLE);
            holder.btnPingjia.setVisibility(View.VISIBLE);
            holder.ivState.setImageResource(R.drawable.ord_wancheng);
        }

        return convertView;
    }

    /**
     * 删除订单
     */
    private void delOrder(final int pPost) {
        // The Order object is captured before the request, so the callback removes that object
        // even if positions shift while the request runs.
        final Order order = list.get(pPost);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The id is sent as a string body parameter, in the same form that finishOrder and
        // cancelOrder use.
        params.addBodyParameter("orderId", String.valueOf(list.get(pPost).getId()));

        httpUtils.send(HttpRequest.HttpMethod.POST, "http://jms.example/mobile/order/deleteOrder", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = DialogMaker.showCommenWaitDialog(mContext, "正在删除", null, true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // This dismisses whatever dialog the shared field holds when the reply
                        // arrives.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.i("OrderAdapter", responseInfo.result);
                        // The reply is reduced to a string. Exactly "ok" means success, and any
                        // other text is shown to the user as the toast.
                        String strOk = YString.checkHttpReturn(responseInfo.result);

                        if (strOk.equals("ok")) {
                            // List.remove(Object) drops the first element equal to the captured
                            // order. notifyDataSetChanged then makes the list view rebuild its
                            // rows, so later orders move up one position.
                            list.remove(order);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "删除成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, strOk, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // Any transport failure, whatever its message, gives the same generic
                        // toast, and the list is left unchanged.
                        Toast.makeText(mContext, "您的网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 用户完成订单
     */
    private void finishOrder(final int pPost) {
        // As in delOrder, the order is captured up front, but here it stays in the list and only
        // its status changes.
        final Order order = list.get(pPost);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(list.get(pPost).getId()));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://jms.example/mobile/order/finishOrder", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = DialogMaker.showCommenWaitDialog(mContext, "正在确认收货", null, true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        String strOk = YString.checkHttpReturn(responseInfo.result);

                        if (strOk.equals("ok")) {
                            // Setting the status to "5" locally, without reloading, makes the next
                            // getView show the delete, logistics and review buttons for this row.
                            order.setStatus("5");
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "确认收货成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, strOk, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(mContext, "您的网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * 取消订单
     */
    private void cancelOrder(final int pPost) {
        // Same request shape as delOrder and finishOrder, posting the order id to the cancel
        // endpoint.
        final Order order = list.get(pPost);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(list.get(pPost).getId()));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://jms.example/mobile/order/cancelOrder", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();

                        dialog = DialogMaker.showCommenWaitDialog(mContext, "正在取消", null, true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.i("OrderAdapter", responseInfo.result);
                        String strOk = YString.checkHttpReturn(responseInfo.result);

                        if (strOk.equals("ok")) {
                            // Status "6" makes getView show only the delete button for this row
                            // once notifyDataSetChanged runs.
                            order.setStatus("6");
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "取消成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, strOk, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException exception, String message) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        Toast.makeText(mContext, "您的网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Click handler tied to one row position. The adapter creates one for each button on each
     * bind.
     */
    private class MyOnclickListener implements View.OnClickListener {
        /**
         * The position at bind time. The order is read from the list only when the click happens,
         * so the click acts on whatever order then sits at that index.
         */
        int mPosition;

        public MyOnclickListener(int pPosition) {
            mPosition = pPosition;
        }

        @Override
        public void onClick(View v) {
            // Dispatch goes by the clicked view's id, so one listener class serves all five
            // buttons.
            switch (v.getId()) {
                case R.id.btnWuliu:
                    Intent intent = new Intent(mContext, WuLiuActivity.class);
                    // The logistics screen receives only the status string, with no order id.
                    intent.putExtra("state", list.get(mPosition).getStatus());
                    mContext.startActivity(intent);
                    break;
                case R.id.btnPingjia:
                    Intent intentPj = new Intent(mContext, PingJiaOrderActivity.class);
                    // The review screen receives the order's id, number and time, its service
                    // user, and its money prefixed with a currency sign and a space.
                    intentPj.putExtra("orderId", list.get(mPosition).getId());
                    intentPj.putExtra("orderNo", list.get(mPosition).getNo());
                    intentPj.putExtra("orderTime", list.get(mPosition).getPlaceTime());
                    intentPj.putExtra("orderMoney", "￥ " + list.get(mPosition).getMoney());
                    intentPj.putExtra("serviceUserId", list.get(mPosition).getServiceUser());
                    mContext.startActivity(intentPj);
                    break;
                case R.id.btnDel:
                    // Delete, cancel and finish each start their own server request straight from
                    // the click.
                    delOrder(mPosition);
                    break;
                case R.id.btnQuXiao:
                    cancelOrder(mPosition);
                    break;
                case R.id.btnFinish:
                    finishOrder(mPosition);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Caches the nine child views of one order row. It is stored as the row's tag, so recycled
     * rows skip the findViewById lookups.
     */
    public final class ViewHolder {
        public TextView tvOrderNo; // 订单号
        public TextView tvPrice; // 订单总价
        public ImageView ivState; // 订单状态
        public TextView tvTime; // 下单时间
        public Button btnPingjia; // 评价
        public Button btnWuLiu; // 查看物流
        public Button btnDel; // 删除
        public Button btnQuXiao; // 取消
        public Button btnFinish; // 确认收货
    }
}
