/*
 * Lists cart entries with name, price and quantity, and lets the user raise or lower each quantity
 * or remove the entry. The plus and minus buttons call AddAndSub with a flag (1 add, 2 subtract, 0
 * delete), and the flag picks the endpoint. The callback from requestCallBack applies the same
 * change to the local list only after an "ok" reply. It then recomputes the summed quantity and
 * saves it in the "carNum" preferences. Finally it writes the money total from totalMoney into the
 * tvTotal view that the caller supplied.
 */
package com.fenrivia.jms.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.fenrivia.jms.R;
import com.fenrivia.jms.entity.CartEntity;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.List;

public class XuanHaoProductAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference, so deletions here also remove entries from the caller's
     * list.
     */
    private List<CartEntity> mList = null;


    private Context mContext;
    /**
     * Owned by the host screen; rewritten with the money total after each confirmed change.
     */
    private TextView tvTotal;
    /**
     * Preferences "carNum", which receive the summed quantity of all entries after each confirmed
     * change.
     */
    SharePreferenceUtil sharePreferenceUtil;
    public XuanHaoProductAdapter(Context context, List<CartEntity> pList,TextView ptvTotal) {
        this.mList = pList;
        mContext = context;
        tvTotal=ptvTotal;
        sharePreferenceUtil=SharePreferenceUtil.getInstance(context, "carNum");

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView =  View.inflate(mContext, R.layout.lv_xuanhao_product_item, null);
            holder.item_serial = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.tvPrice);
            holder.item_reduce = (ImageButton) convertView.findViewById(R.id.item_reduce);
            holder.item_number = (TextView) convertView.findViewById(R.id.item_number);
            holder.item_increase = (ImageButton) convertView.findViewById(R.id.item_increase);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item_serial.setText(mList.get(position).getGoods().getName());
        holder.tvPrice.setText("￥"+mList.get(position).getGoods().getPrice());
        // The quantity is a string and is shown exactly as stored.
        holder.item_number.setText(mList.get(position).getNum()+"");
        holder.item_reduce.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Quantity above 1 subtracts at once. At 1 the user is asked to confirm deletion
                // instead, so minus never sends a subtract for a single item.
                final CartEntity cartEntity = mList.get(position);
                if (Integer.valueOf(mList.get(position).getNum())>1) {
                    AddAndSub(cartEntity,2);

                }else {
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("是否删除!")
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            AddAndSub(cartEntity,0);
                                        }
                                    }).setNegativeButton("取消", null).show();

                }
            }
        });

        holder.item_increase.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AddAndSub(mList.get(position),1);
            }
        });
        return convertView;
    }

    /**
     * Builds a separate callback for each request that captures the entry and flag, so each reply
     * updates the entry it was sent for.
     */
    private RequestCallBack<String> requestCallBack(final CartEntity pCart, final int isAddSubDel) {
        return new RequestCallBack<String>() {
        @Override
        public void onSuccess(ResponseInfo<String> responseInfo) {
            Log.i("---->", "here-->" + responseInfo.result);
            String strOk = YString.checkHttpReturn(responseInfo.result);
            // Any reply other than "ok" is shown as a toast and leaves the list, the preferences
            // and the total unchanged.
            if (!strOk.equals("ok")) {
                Toast.makeText(mContext, strOk, Toast.LENGTH_SHORT).show();
                return;
            }
            // The local count changes only after the server confirms. For example, "3" becomes "4"
            // for flag 1 or "2" for flag 2.
            if (isAddSubDel==1) {
                int num=Integer.valueOf(pCart.getNum());
                pCart.setNum(num+1 + "");
            }

            if (isAddSubDel==2) {
                int num=Integer.valueOf(pCart.getNum());
                pCart.setNum(num-1 + "");
            }

            // Removal uses the entry object, so it stays correct even if positions changed while
            // the request was pending.
            if (isAddSubDel==0) {
                mList.remove(pCart);
            }
            // The sum is recomputed over the whole list. For example, quantities "2" and "1" give
            // totalNum 3.
            int totalNum=0;
            for (CartEntity cartEntity:mList) {
                totalNum=totalNum+Integer.valueOf(cartEntity.getNum());
            }
            notifyDataSetChanged();
            sharePreferenceUtil.setCarNum(totalNum);
            tvTotal.setText( "合计:￥ "+ totalMoney(mList));
        }

        @Override
        public void onFailure(HttpException e, String s) {
            Toast.makeText(mContext, "您的网络不佳，请稍后再试！", Toast.LENGTH_SHORT).show();
        }
        };
    }

    /**
     * Sends scId as the entry id; the flag selects the endpoint, and a flag other than 0, 1 or 2
     * sends nothing.
     */
    private void AddAndSub(CartEntity pCart,int isFlag) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("scId", pCart.getId());
        if(isFlag==1){
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/shopCartCtrl/addNum", params, requestCallBack(pCart, isFlag));
        }
        if(isFlag==2){
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/shopCartCtrl/subtractNum", params, requestCallBack(pCart, isFlag));
        }
        if(isFlag==0){
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/shopCartCtrl/delete", params, requestCallBack(pCart, isFlag));
        }
    }
    /**
     * Sums quantity times price for every entry. For example, 2 at 3.5 and 1 at 10 give 17.0.
     * Quantity is read with Integer.valueOf, so a non-numeric quantity throws
     * NumberFormatException.
     */
    public double totalMoney(List<CartEntity> plist){
        double money = 0D;
        for (CartEntity cartEntity:plist) {
            money=money+Integer.valueOf(cartEntity.getNum())*Double.valueOf( cartEntity.getGoods().getPrice());
        }
        return  money;
    }
    /**
     * Caches the row's view lookups; getView stores it as the row view's tag.
     */
    private final class ViewHolder {

        TextView item_serial;
        TextView tvPrice;
        ImageButton item_reduce;
        TextView item_number;
        ImageButton item_increase;

    }
}
