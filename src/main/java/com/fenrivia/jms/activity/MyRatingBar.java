/*
 * Lists the signed-in user's order evaluations. Setup gets the "bfuser" preference store and takes
 * the inner ListView out of the PullToRefreshListView. Each onStart then posts the stored login id
 * as "customer" to the evaluation endpoint while a wait dialog shows. An "ok" reply has its "data"
 * array mapped by Gson into mRatingList and displayed through a new RatingAdapter. Other replies
 * and network failures are reported in a toast.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.fenrivia.jms.R;
import com.fenrivia.jms.activity.base.BaseActivity;
import com.fenrivia.jms.adapter.RatingAdapter;
import com.fenrivia.jms.entity.MyRatingEntity;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRatingBar extends BaseActivity {
	@ViewInject(R.id.lvPingJia)
	private PullToRefreshListView pullListView;
	/**
	 * This is the refreshable view inside pullListView; the adapter is set on this inner list, not
	 * on the wrapper.
	 */
	private ListView listView;
	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;
	private static final String TAG = "MyRatingBar";
	private List<MyRatingEntity> mRatingList;
	private SharePreferenceUtil spfLogin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_rating_bar);
		ViewUtils.inject(this);
		initVariableAndView();
	}
	
	@Override
	protected void initVariableAndView() {
		tvAbove.setText("我的评价");
		mRatingList=new ArrayList<MyRatingEntity>();
		spfLogin=SharePreferenceUtil.getInstance(this, "bfuser");
		listView=pullListView.getRefreshableView();
	}

	
	@Override
	protected void onStart() {
		super.onStart();
		// Because the load runs from onStart, the request repeats each time the screen becomes
		// visible again, not only when it is created.
		getMyRating();
	}
	
	/**
	 * 获得订单评价
	 */
	private void getMyRating(){
		final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The login id is read at call time, so a stored login must exist before this screen
        // starts.
        params.addBodyParameter("customer",spfLogin.getLoginInfo().getId());
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/OrderEvaluation/load",
				params, new RequestCallBack<String>() {
        	
				@Override
				public void onStart() {
						showWaitDialog("正在获取地址",true,null);
				}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// The dialog is closed before the result is checked, so each reply that
						// reaches this callback closes it.
						dismissDialog();
						Log.i(TAG, responseInfo.result);
						String isStr=YString.checkHttpReturn(responseInfo.result);
						if (isStr.equals("ok")) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String data=jsonObject.getString("data");
								mRatingList = new Gson().fromJson(data, new TypeToken<List<MyRatingEntity>>(){}.getType());
								RatingAdapter lvAdapter=new RatingAdapter(MyRatingBar.this, mRatingList);
								listView.setAdapter(lvAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
								// A malformed reply also shows a parse-failure toast, in addition
								// to the stack trace.
								showToast("数据解析失败!");
							}
						}else{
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

	@OnClick(R.id.linBack)
	private void MyClick(View v){
		switch (v.getId()) {
		case R.id.linBack:
			finish();
			break;

		default:
			break;
		}
	}
	
}
