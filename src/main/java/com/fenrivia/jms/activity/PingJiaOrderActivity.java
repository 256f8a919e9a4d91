/*
 * Shows one order's number, time and amount taken from the launching intent, then loads any
 * existing evaluation for that order and either displays it read-only or lets the user give three
 * star ratings plus a text comment and post them. Each start of the activity posts the order id to
 * the load endpoint. If the reply's data is an empty JSON object, the submit button is shown;
 * otherwise the reply is parsed into the shared myRatingEntity field and locked into the views.
 * Separately, the service user's name, phone and avatar are fetched once during creation. All
 * three requests use xUtils HttpUtils and treat a YString.checkHttpReturn result of "ok" as
 * success.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.entity.MyInfo;
import com.fenrivia.jms.entity.MyRatingEntity;
import com.fenrivia.jms.util.YString;

import org.json.JSONException;
import org.json.JSONObject;

public class PingJiaOrderActivity extends BaseActivity{
    private static final String TAG = "PingJiaOrderActivity";

    @ViewInject(R.id.tvOrderNo)
    private TextView tvOrderNo;
    @ViewInject(R.id.tvOrderTime)
    private TextView tvOrderTime;
    @ViewInject(R.id.tvOrderMoney)
    private TextView tvOrderMoney;
    @ViewInject(R.id.rbXiyiPj)
    private RatingBar rbXiyiPj;
    @ViewInject(R.id.rbShouyiPj)
    private RatingBar rbShouyiPj;
    @ViewInject(R.id.rbSongyiPj)
    private RatingBar rbSongyiPj;
    @ViewInject(R.id.tvXiYiPj)
    private TextView tvXiYiPj;
    @ViewInject(R.id.tvShouYiPj)
    private TextView tvShouYiPj;
    @ViewInject(R.id.tvSongYiPj)
    private TextView tvSongYiPj;
    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.edPjContent)
    private EditText edPjContent;
    @ViewInject(R.id.btnSubbit)
    private Button btnSubbit;
    @ViewInject(R.id.ivHeads)
    private ImageView ivHeads;
    @ViewInject(R.id.tvNames)
    private TextView tvNames;
    @ViewInject(R.id.tvNums)
    private TextView tvNums;
    /**
     * Intent extras read in initVariableAndView; mOrderId must hold an integer string, because
     * submitting parses it with Integer.parseInt.
     */
    private String mOrderNo;
    private String mOrderTime;
    private String mOrderMoney;
    private String mOrderId;
    /**
     * Filled only by a successful load reply and read only by showPingjia; submitting builds its
     * own local entity instead.
     */
    private MyRatingEntity myRatingEntity;
    private String serviceUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ping_jia_order);
        // Injection has to run before initVariableAndView, which writes to the injected views
        // right away; until then those fields are null.
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs after onCreate and again whenever the activity returns to the foreground,
        // so the saved evaluation is reloaded each time.
        getOrderRating(mOrderId);
    }

    @Override
    protected void initVariableAndView() {
        mOrderId=getIntent().getExtras().getString("orderId");
        mOrderNo=getIntent().getExtras().getString("orderNo");
        mOrderTime=getIntent().getExtras().getString("orderTime");
        mOrderMoney=getIntent().getExtras().getString("orderMoney");
        serviceUserId=getIntent().getExtras().getString("serviceUserId");
        tvOrderNo.setText(mOrderNo);
        tvOrderTime.setText(mOrderTime);
        tvOrderMoney.setText(mOrderMoney);
        tvAbove.setText("我的评价");
        // Each listener rewrites its label on every rating change and ignores fromUser, so labels
        // also update when showPingjia sets ratings from code.
        rbXiyiPj.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        tvXiYiPj.setText(getStrToType(rating));
                    }
                }
        );
        rbShouyiPj.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        tvShouYiPj.setText(getStrToType(rating));
                    }
                }
        );
        rbSongyiPj.setOnRatingBarChangeListener(
                new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        tvSongYiPj.setText(getStrToType(rating));
                    }
                }
        );
        // Called only from here, so the service user's info loads once per creation, unlike the
        // order evaluation.
        getMyInfo(serviceUserId);
    }

    /**
     * Matches the float exactly against 1 to 5 and returns one of five labels; any other value
     * yields an empty string, e.g. 3.0f gives the third label while 3.5f or 0 gives "".
     */
    private String getStrToType(float pType) {
        String typeStr = "";
        if (pType == 1) {
            typeStr = "很不满意";
        } else if (pType == 2) {
            typeStr = "不满意";
        } else if (pType == 3) {
            typeStr = "一般";
        } else if (pType == 4) {
            typeStr = "满意";
        } else if (pType == 5) {
            typeStr = "很满意";
        }
        return typeStr;
    }

    /**
     * xUtils binds this handler to both ids; any other id falls through the switch and does
     * nothing.
     */
    @OnClick({R.id.linBack, R.id.btnSubbit})
    private void MyClick(View v) {
        switch (v.getId()) {
            case R.id.linBack:
                finish();
                break;
            case R.id.btnSubbit:
                subbitOrderPj();
                break;
        }
    }

    private void subbitOrderPj() {
        float rbxiyi = rbXiyiPj.getRating();
        float rbShouyi = rbShouyiPj.getRating();
        float rbSong = rbSongyiPj.getRating();
        // The checks run in bar order and stop at the first unrated bar, so only one toast appears
        // per tap.
        if (rbxiyi <= 0) {
            showToast("洗衣服务未评分");
            return;
        }
        if (rbShouyi <= 0) {
            showToast("收衣服务未评分");
            return;
        }
        if (rbSong <= 0) {
            showToast("送衣服务未评分");
            return;
        }
        // Trimmed comment text; an empty comment is allowed and sent as "".
        String fuwu = edPjContent.getText().toString().trim();
        MyRatingEntity myRatingEntity = new MyRatingEntity();
        myRatingEntity.setOrderId(Integer.parseInt(mOrderId));
        // Casting to int drops any fractional part, e.g. a rating of 3.5 is stored as 3.
        myRatingEntity.setService((int) rbxiyi);
        myRatingEntity.setPickupService((int) rbShouyi);
        myRatingEntity.setDeliveryService((int) rbSong);
        myRatingEntity.setServiceResult(fuwu);
        // The whole entity is serialized by Gson and sent as the single form field "data".
        sendOrderRating(new Gson().toJson(myRatingEntity));
    }

    private void sendOrderRating(String pjson) {//发送订单评价
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("data", pjson);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/OrderEvaluation/save", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("加载中", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG, responseInfo.result);
                String isStr = YString.checkHttpReturn(responseInfo.result);
                // On success the activity finishes, so the user never sees the form again after
                // saving; any other result only shows the returned message and keeps the inputs.
                if (isStr.equals("ok")) {
                    showToast("保存成功!");
                    finish();
                } else {
                    showToast(isStr);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissDialog();
                showToast(getResources().getString(R.string.errer_http_txt));
            }
        });
    }

    /**
     * Any failure here — network error, a non-"ok" reply or malformed JSON — finishes the
     * activity, because without the reply it cannot tell whether to show or collect an evaluation.
     */
    private void getOrderRating(String orderId) {//加载订单评价
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("orderId", orderId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/OrderEvaluation/load2", params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("加载中", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                dismissDialog();
                Log.i(TAG, responseInfo.result);
                String isStr = YString.checkHttpReturn(responseInfo.result);
                if (isStr.equals("ok")) {
                    try {
                        JSONObject js = new JSONObject(responseInfo.result);
                        // getString returns the data value as text, so an empty object arrives as
                        // exactly "{}"; any other text, even an empty object with spaces in it, is
                        // parsed as an existing evaluation.
                        String data = js.getString("data");
                        Log.i(TAG, data);
                        if (data.equals("{}")) {
                            inputPingjia();
                        } else {
                            myRatingEntity = new Gson().fromJson(data, MyRatingEntity.class);
                            showPingjia();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        finish();
                    }
                } else {
                    showToast(isStr);
                    finish();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissDialog();
                showToast(getResources().getString(R.string.errer_http_txt));
                finish();
            }
        });

    }

    /**
     * Fills bars, labels and comment from the loaded entity, then makes the bars indicators and
     * the comment unfocusable so the saved evaluation can only be viewed.
     */
    private void showPingjia() {
        rbXiyiPj.setRating(myRatingEntity.getService());
        rbShouyiPj.setRating(myRatingEntity.getPickupService());
        rbSongyiPj.setRating(myRatingEntity.getDeliveryService());

        // Ratings are ints here, widened to float for getStrToType, so values 1 to 5 map to their
        // labels and others to "".
        tvXiYiPj.setText(getStrToType(myRatingEntity.getService()));
        tvShouYiPj.setText(getStrToType(myRatingEntity.getPickupService()));
        tvSongYiPj.setText(getStrToType(myRatingEntity.getDeliveryService()));

        edPjContent.setText(myRatingEntity.getServiceResult());
        rbXiyiPj.setIsIndicator(true);
        rbShouyiPj.setIsIndicator(true);
        rbSongyiPj.setIsIndicator(true);
        edPjContent.setFocusable(false);
    }

    private void inputPingjia() {
        // The only place the submit button is made visible, so submitting is offered only when no
        // evaluation exists yet.
        btnSubbit.setVisibility(View.VISIBLE);
        //现在收集评价等数据
    }

    /**
     * Unlike the other two requests this one shows no wait dialog and never finishes the activity;
     * failures only show a toast.
     */
    private void getMyInfo(String pUserId) {//加载我的信息
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId", pUserId);
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/person/getPersonInfo",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i(TAG, responseInfo.result);
                        String isStr = YString.checkHttpReturn(responseInfo.result);
                        if (isStr.equals("ok")) {
                            try {
                                JSONObject js = new JSONObject(responseInfo.result);
                                String data = js.getString("data");
                                // Reached only for an "ok" reply whose data parsed; a JSON error
                                // is logged and the views keep their layout defaults.
                                chuLiMyInfo(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(isStr);
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        showToast("您的网络不佳，请稍后再试！");
                    }
                });
    }

    private void chuLiMyInfo(String data) {//加载信息
        // Gson maps the data text to MyInfo; the name and phone labels get fixed prefixes before
        // the values.
        MyInfo myInfo = new Gson().fromJson(data, MyInfo.class);
        tvNames.setText("收衣人姓名: "+myInfo.getNickname());
        tvNums.setText("联系方式: "+myInfo.getPhonenum());
        // The avatar path from the reply is relative, so it is joined to the server base address
        // before ImageLoader loads it into ivHeads.
        String path = "http://api.example/" + myInfo.getHead_portrait();
        ImageLoader.getInstance().displayImage(path, ivHeads);

    }
}
