/*
 * Shows a list of RecOrder rows and lets the user act on each row according to its status code:
 * accept it, open the scan screen for it, or delete it. getView fills a recycled row through a
 * ViewHolder and gives each button a MyOnclickListener. That listener dispatches by view id to
 * recOrder, to delOrder after a confirm dialog, or to an Intent for ShouYiSaoMaActivity. Both
 * network methods post the order id with xUtils and show a wait dialog kept in the shared dialog
 * field. On an "ok" reply they remove that order from the backing list and refresh the adapter.
 */
package com.fenrivia.jms.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.ShouYiSaoMaActivity;
import com.fenrivia.jms.entity.RecOrder;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;
import com.fenrivia.jms.view.DialogMaker;

import java.util.List;

public class RecOrderAdapter extends BaseAdapter {
    /**
     * Preferences named "bfuser"; getLoginInfo() on it supplies the userId that recOrder sends.
     */
    private SharePreferenceUtil spfLogin;
    private Context mContext;
    /**
     * Holds the caller's list reference, not a copy, so orders removed here also disappear from
     * the caller's list.
     */
    List<RecOrder> list;
    LayoutInflater layoutInflater;
    /**
     * Wait dialog of the latest request started by recOrder or delOrder; onStart assigns it, and
     * onSuccess and onFailure dismiss whatever it holds at that moment.
     */
    private Dialog dialog;

    public RecOrderAdapter(Context context, List<RecOrder> pList) {
        list = pList;
        layoutInflater = LayoutInflater.from(context);
        mContext = context;
        spfLogin = SharePreferenceUtil.getInstance(context, "bfuser");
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
        // The id is just the position, so ids of later rows shift down by one whenever an order is
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and has its views looked up; a recycled row gets the same
        // lookups back from its tag.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_order_shouyi_item, null);
            holder = new ViewHolder(); // 初始化这个View的holder
            holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tvOrderNo);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.btnReceive = (Button) convertView.findViewById(R.id.btnReceive);
            holder.btnDel = (Button) convertView.findViewById(R.id.btnDel);
            holder.btnRecClothes = (Button) convertView.findViewById(R.id.btnRecClothes);
            convertView.setTag(holder); // 把View和Holder绑定起来
        } else {
            holder = (ViewHolder) convertView.getTag(); // 通过tag还原
        }
        //订单编号
        holder.tvOrderNo.setText(list.get(position).getNo());
        holder.tvTime.setText(list.get(position).getPlaceTime());
        // The status decides the price text and which one of the three buttons is visible. For
        // example, "0" masks the price as "￥ ***" and shows only receive, "1" shows the money and
        // only the clothes button, and "2" shows the money and only delete.
        String state = list.get(position).getProStatus();
        if(state.equals("0")){
            holder.tvPrice.setText("￥ " + "***");
            holder.btnReceive.setVisibility(View.VISIBLE);
            holder.btnDel.setVisibility(View.GONE);
            holder.btnRecClothes.setVisibility(View.GONE);
        }else if(state.equals("1")){
            //总金额
            holder.tvPrice.setText("￥ " + list.get(position).getMoney());
            holder.btnReceive.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.GONE);
            holder.btnRecClothes.setVisibility(View.VISIBLE);
        }else if(state.equals("2")){
            holder.tvPrice.setText("￥ " + list.get(position).getMoney());
            holder.btnReceive.setVisibility(View.GONE);
            holder.btnDel.setVisibility(View.VISIBLE);
            holder.btnRecClothes.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind because a recycled row's buttons still carry the
        // listener for the position they showed before.
        holder.btnReceive.setOnClickListener(new MyOnclickListener(position));
        holder.btnDel.setOnClickListener(new MyOnclickListener(position));
        holder.btnRecClothes.setOnClickListener(new MyOnclickListener(position));
        return convertView;
    }
    /**
     * The order object is captured before the request so the later removal targets that same order
     * even if the list changed while the request was running.
     */
    private void recOrder(int pPost) {
        final RecOrder order = list.get(pPost);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(list.get(pPost).getId()));
        params.addBodyParameter("userId", spfLogin.getLoginInfo().getId());
        // The reply is handled on the callback; nothing after send waits for it.
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/order/receivingOrder", params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = DialogMaker.showCommenWaitDialog(mContext, "正在接收", null, true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.i("RecOrderAdapter", responseInfo.result);
                        // Only a checkHttpReturn result equal to "ok" counts as accepted; any
                        // other string is shown to the user as the message.
                        String strOk = YString.checkHttpReturn(responseInfo.result);
                        if (strOk.equals("ok")) {
                            // Removing by object rather than by pPost keeps the right row if
                            // positions moved during the request.
                            list.remove(order);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "接收成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, strOk, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A network failure leaves the list and the row unchanged.
                        Toast.makeText(mContext, "您的网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Keeps the position bound at getView time; each button gets its own instance, and onClick
     * tells them apart by view id.
     */
    private class MyOnclickListener implements View.OnClickListener {
        int mPosition;

        public MyOnclickListener(int pPosition) {
            mPosition = pPosition;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnReceive:
                    recOrder(mPosition);
                    break;
                case R.id.btnDel:
                    // Deletion is confirmed first: delOrder runs only from the positive button,
                    // and the negative button just closes the dialog.
                    new AlertDialog.Builder(mContext)
                            .setMessage("您确认删除!")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    delOrder(mPosition);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .show();
                    break;
                case R.id.btnRecClothes:
                    Intent intent = new Intent(mContext, ShouYiSaoMaActivity.class);
                    // The order is read at click time, so the extra comes from whatever order is
                    // at mPosition then.
                    intent.putExtra("orderId", list.get(mPosition).getId());
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same flow as recOrder, but it posts only orderId with no userId and uses its own wait and
     * success texts.
     */
    private void delOrder(int pPost) {
        final RecOrder order = list.get(pPost);
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", String.valueOf(list.get(pPost).getId()));
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/order/deleteByCollecter", params, new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        dialog = DialogMaker.showCommenWaitDialog(mContext, "正在删除", null, true, null);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Log.i("RecOrderAdapter", responseInfo.result);
                        String strOk = YString.checkHttpReturn(responseInfo.result);
                        if (strOk.equals("ok")) {
                            // As in recOrder, the captured object is removed, so a shifted index
                            // cannot drop a different order.
                            list.remove(order);
                            notifyDataSetChanged();
                            Toast.makeText(mContext, "删除成功!", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(mContext, strOk, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Toast.makeText(mContext, "您的网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    /**
     * Caches the row's view lookups; getView stores it as the row view's tag.
     */
    public final class ViewHolder {
        public TextView tvOrderNo;
        public TextView tvPrice;
        public TextView tvTime;
        public Button btnReceive, btnDel, btnRecClothes;
    }
}
