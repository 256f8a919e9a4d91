/*
 * Lists the products of one type id and lets each row add its product to a cart. newInstance puts
 * the type id in the arguments and the badge in a field. onAttach requires the host to implement
 * OnCallBack, and onActivityCreated then reads the type id, binds the adapter and posts the list
 * request. A successful response fills mGoodsList with the JSON objects under "data", and
 * ProductAdapter renders them. Each row's button posts that goods id to the cart endpoint; on
 * success the returned count is stored in preferences and shown on the badge. Every user-facing
 * message goes through OnCallBack.showToash.
 */
package com.fenrivia.jms.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.readystatesoftware.viewbadger.BadgeView;
import com.fenrivia.jms.R;
import com.fenrivia.jms.config.Constants;
import com.fenrivia.jms.util.DisplayUtil;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某一类商品的列表(XiYiProductActivity 的一页)，每行可加入购物车
 */
public class XiYiProductFragment extends Fragment {
    private static final String TAG = "XiYiProductFragment";
    private static final String TYPE_ID = "typeId";

    View myInfoView = null;
    @ViewInject(R.id.lvProduct)
    private ListView lvProduct;

    /**
     * Set in onAttach, so it is non-null from attach onward; every toast and the activity lookup
     * depend on it.
     */
    OnCallBack onCallBack;
    /**
     * Taken from the callback in onActivityCreated; addCart needs it for the IMEI and the
     * preference file.
     */
    private Activity mActivity;
    // 购物车角标，由 XiYiProductActivity 传入，加入购物车后直接更新
    private BadgeView mBadgeView;
    private int mTypeId;
    /**
     * Shared by the list request's callback, which clears and refills it, and by the adapter,
     * which reads it on the main thread.
     */
    private List<JSONObject> mGoodsList = new ArrayList<JSONObject>();
    private ProductAdapter mAdapter;

    /**
     * Only the type id goes into the arguments. The badge is held in a plain field, so a fragment
     * the system rebuilds from saved state has no badge, and addCart checks for that.
     */
    public static XiYiProductFragment newInstance(int typeId, BadgeView badge, ImageView cartIcon) {
        XiYiProductFragment fragment = new XiYiProductFragment();
        Bundle b = new Bundle();
        b.putInt(TYPE_ID, typeId);
        fragment.setArguments(b);
        fragment.mBadgeView = badge;
        return fragment;
    }

    /**
     * The cast fails fast at attach time, with a message naming the host, instead of failing later
     * at the first toast.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            onCallBack = (OnCallBack) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + "must implement OnCallBack");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        myInfoView = inflater.inflate(R.layout.fragment_xi_yi_product, container, false);
        // Binds lvProduct from its annotation; it must run here because onActivityCreated uses
        // lvProduct next.
        ViewUtils.inject(this, myInfoView);
        return myInfoView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = onCallBack.getActivity();
        mTypeId = getArguments().getInt(TYPE_ID);
        mAdapter = new ProductAdapter();
        // The adapter is attached before the request is sent, so notifyDataSetChanged in the
        // callback always has a list to refresh.
        lvProduct.setAdapter(mAdapter);
        getProductList();
    }

    /**
     * 获取该类别的商品
     */
    private void getProductList() {
        // Sends the type id as a string body field. Each call creates a new HttpUtils.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("typeId", String.valueOf(mTypeId));
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.GET_PRODUCT_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The response can arrive after the fragment is detached; in that case it is
                // dropped, so no toast or adapter update touches a detached fragment.
                if (!isAdded()) {
                    return;
                }
                // Only the exact string "ok" from checkHttpReturn counts as success; any other
                // value is shown to the user as the message.
                String result = YString.checkHttpReturn(responseInfo.result);
                if (result.equals("ok")) {
                    try {
                        // Parses the raw body a second time to reach the "data" array. If "data"
                        // is missing, the exception is thrown before clear, so the old list stays.
                        JSONArray jsonArray = new JSONObject(responseInfo.result).getJSONArray("data");
                        // Clearing first makes a repeated load replace the rows instead of
                        // appending to them.
                        mGoodsList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            mGoodsList.add(jsonArray.getJSONObject(i));
                        }
                        mAdapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onCallBack.showToash("数据解析失败!");
                    }
                } else {
                    onCallBack.showToash(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (isAdded()) {
                    onCallBack.showToash("您的网络不佳，请稍后再试！");
                }
            }
        });
    }

    /**
     * 加入购物车(购物车按设备imei区分)
     */
    private void addCart(String pGoodsId) {
        // Adds exactly one unit per click. The cart is keyed by the device IMEI rather than by a
        // login.
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("imei", DisplayUtil.getImei(mActivity));
        params.addBodyParameter("goods", pGoodsId);
        params.addBodyParameter("num", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.ADD_CART_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Logs the raw reply before the attached check, so it is logged even if the
                // fragment has gone.
                Log.i(TAG, responseInfo.result);
                if (!isAdded()) {
                    return;
                }
                String result = YString.checkHttpReturn(responseInfo.result);
                if (result.equals("ok")) {
                    SharePreferenceUtil spfCarNum = SharePreferenceUtil.getInstance(mActivity, "carNum");
                    // Fallback count is the stored count plus one. For example, with 3 stored, a
                    // reply with "data":5 gives 5, while a reply without an integer "data" gives
                    // 4.
                    int num = spfCarNum.getCarNum() + 1;
                    try {
                        // 服务器返回该设备购物车的总数
                        num = new JSONObject(responseInfo.result).getInt("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Saved in the "carNum" preference file so the count outlasts this fragment.
                    spfCarNum.setCarNum(num);
                    if (mBadgeView != null) {
                        mBadgeView.setText("" + num);
                        mBadgeView.show();
                    }
                    onCallBack.showToash("已加入购物车");
                } else {
                    onCallBack.showToash(result);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (isAdded()) {
                    onCallBack.showToash("您的网络不佳，请稍后再试！");
                }
            }
        });
    }

    /**
     * Rows are the raw JSON objects in mGoodsList; the item id is simply the position.
     */
    private class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGoodsList.size();
        }

        @Override
        public Object getItem(int position) {
            return mGoodsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard holder reuse: a new row inflates and binds its holder once, and a recycled
            // row takes the holder back from its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_xi_yi_product_item, parent, false);
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final so the click listener below keeps the goods bound at this getView call, not
            // whatever the row shows later.
            final JSONObject goods = mGoodsList.get(position);
            holder.tvGoodsName.setText(goods.optString("name"));
            holder.tvGoodsPrice.setText("￥" + goods.optString("price"));
            String img = goods.optString("img");
            // A blank image path clears the picture, so a recycled row does not keep the previous
            // row's image.
            if (YString.isBlank(img)) {
                holder.ivGoodsPic.setImageDrawable(null);
            } else {
                // The server gives a relative path, which is joined to HOST with a "/".
                ImageLoader.getInstance().displayImage(Constants.HOST + "/" + img, holder.ivGoodsPic);
            }
            // The listener is replaced on every bind, so a recycled row never adds the goods of
            // its earlier position.
            holder.btnAddCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addCart(goods.optString("id"));
                }
            });
            return convertView;
        }
    }

    /**
     * Fields are filled by ViewUtils.inject from the ids in their annotations.
     */
    public final class ViewHolder {
        @ViewInject(R.id.ivGoodsPic)
        public ImageView ivGoodsPic;
        @ViewInject(R.id.tvGoodsName)
        public TextView tvGoodsName;
        @ViewInject(R.id.tvGoodsPrice)
        public TextView tvGoodsPrice;
        @ViewInject(R.id.btnAddCart)
        public Button btnAddCart;
    }

    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface OnCallBack {
        Activity getActivity();

        void showToash(String msg);
    }
}
