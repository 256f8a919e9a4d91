/*
 * Lists an order's goods for scanning. Each row shows the item's name, quantity and the barcode it
 * currently holds, plus a button that reports its row position to the ButtonCallback supplied by
 * the screen. The screen and the adapter share one list, so a barcode written into an item appears
 * once the list is redrawn.
 */
package com.fenrivia.jms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivia.jms.R;
import com.fenrivia.jms.adapter.base.YzzBaseAdapter;
import com.fenrivia.jms.entity.OrderGoods;

import java.util.List;

/**
 * 扫码收衣列表: 每件衣物一行, 显示名称、数量、已扫的条形码和扫码按钮
 */
public class OrderSaoMaAdapter extends YzzBaseAdapter<OrderGoods> {

    LayoutInflater layoutInflater;
    /**
     * Must not be null, because the row button calls it without a check.
     */
    private ButtonCallback mCallback;

    public interface ButtonCallback {
        //点击第 position 行的扫码按钮
        void weigtClick(int position);
    }

    public OrderSaoMaAdapter(Context context, List<OrderGoods> list, ButtonCallback callback) {
        //与界面共用同一个列表, 扫到的条形码直接写进去
        mDatas = list;
        layoutInflater = LayoutInflater.from(context);
        mCallback = callback;
    }

    @Override
    protected View getRealView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.lv_saoma_item, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvNum = (TextView) convertView.findViewById(R.id.tvNum);
            holder.tvBarCode = (TextView) convertView.findViewById(R.id.tvBarCode);
            holder.btnSaoMa = (Button) convertView.findViewById(R.id.btnSaoMa);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mDatas.get(position).getName());
        holder.tvNum.setText("x" + mDatas.get(position).getNum());
        // Shows whatever barcode the item holds at bind time.
        holder.tvBarCode.setText(mDatas.get(position).getBarcode());
        // A new listener is set on every bind, so a recycled row reports the position it now
        // shows, not the one it was created for.
        holder.btnSaoMa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.weigtClick(position);
            }
        });
        return convertView;
    }

    public final class ViewHolder {
        public TextView tvName;
        public TextView tvNum;
        public TextView tvBarCode;
        public Button btnSaoMa;
    }
}
