/*
 * Shows the user's account balance in a list header, above a list of balance entries loaded
 * through pull-to-refresh. Setup reads LoginInfo from the "bfuser" preferences, inflates the
 * header that holds the balance text, then wires the pull-to-refresh frame and starts an automatic
 * refresh. Each refresh posts the user id with a page index and size. It then parses the "data"
 * object into the balance string and the entry list, and rebuilds the adapter. Each reply path
 * ends the refresh so the header spinner stops.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import com.fenrivia.jms.adapter.MyMoneyAdapter;
import com.fenrivia.jms.entity.BalanceEntity;
import com.fenrivia.jms.entity.LoginInfo;
import com.fenrivia.jms.util.DisplayUtil;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyMoneyActivity extends BaseActivity {
	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;
	@ViewInject(R.id.lvMyMoney)
	private ListView lvMyMoney;
	@ViewInject(R.id.load_more_list_view_ptr_frame)
	private PtrFrameLayout ptr;
	private static final String TAG = "MyMoneyActivity";
	private TextView tvUserMoney;
	//分页
	private int mPageIndex=1;
	/**
	 * This is sent with mPageIndex 1, so one request asks for up to 100000000 entries and the
	 * whole list loads as a single page. Neither value changes in this class.
	 */
	private int mPageSize=100000000;
	private List<BalanceEntity> mBalList;
	private LoginInfo mLoginInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_money);
		ViewUtils.inject(this);
		initVariableAndView();
	}
	
	private void initPtr(){	
		//下拉刷新
		MaterialHeader header = new MaterialHeader(this);
		header.setPadding(0, DisplayUtil.dip2px(MyMoneyActivity.this, 12), 0,
				DisplayUtil.dip2px(MyMoneyActivity.this, 12));
		ptr.setHeaderView(header);
		// Registering the header as a UI handler delivers the pull and refresh state changes to
		// it; setHeaderView only places it.
		ptr.addPtrUIHandler(header);
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A refresh is allowed only when the list can't scroll further up, so a pull in
				// the middle of the list scrolls it instead.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, lvMyMoney, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout pFrame) {
				getMoney(mLoginInfo.getId());
			}
		});
		// This starts the first load by way of onRefreshBegin, so no separate initial request is
		// made.
		ptr.autoRefresh();
		
	
	}
	
	/**
	 * 得到用户余额和明细
	 */
	private void getMoney(final String pUserId){
		final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",pUserId);
        params.addBodyParameter("pageIndex",String.valueOf(mPageIndex));
        params.addBodyParameter("pageSize",String.valueOf(mPageSize));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/userBalance/load",
				params, new RequestCallBack<String>() {
        	
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Log.i(TAG, responseInfo.result);
							String isStr=YString.checkHttpReturn(responseInfo.result);
							if (isStr.equals("ok")) {
								try {
									JSONObject jsonObject = new JSONObject(responseInfo.result);
									JSONObject objMy=jsonObject.getJSONObject("data");
									// The list arrives as a JSON string and is mapped to
									// BalanceEntity objects through a TypeToken, which keeps the
									// element type.
									mBalList = new Gson().fromJson(objMy.getString("list"), new TypeToken<List<BalanceEntity>>(){}.getType());
									String userBala=objMy.getString("userBalance");
									showMoneyDetail(userBala,mBalList);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}else{
								showToast(isStr);
							}
							// This runs after the ok, error and JSON-failure branches alike, so
							// the refresh indicator stops after a reply in each of them.
							ptr.refreshComplete();
						}
					
						@Override
						public void onFailure(HttpException e, String s) {
							showToast("您的网络不佳，请稍后再试！");
							// The balance header shows a failure text in place of the previous
							// value.
							tvUserMoney.setText("加载失败！");
							ptr.refreshComplete();
						}
				});
	}
	
	/**
	 * 展示余额明细等等
	 */
	private void showMoneyDetail(String puserBalance,List<BalanceEntity> plist){
		// An empty balance string is shown as "0"; any other value is shown as received.
		if (puserBalance.equals("")) {
			tvUserMoney.setText("0");
		}else{
			tvUserMoney.setText(puserBalance);
		}
		MyMoneyAdapter myMoneyAdapter=new MyMoneyAdapter(this, plist);
		lvMyMoney.setAdapter(myMoneyAdapter);
	}
	

	@Override
	protected void initVariableAndView() {
		SharePreferenceUtil spfLogin=SharePreferenceUtil.getInstance(this, "bfuser");
		mLoginInfo=spfLogin.getLoginInfo();
		tvAbove.setText("我的余额");
		mBalList=new ArrayList<BalanceEntity>();
		// The header must be inflated and tvUserMoney assigned before initPtr runs. The automatic
		// refresh that initPtr starts leads to callbacks that write to tvUserMoney.
		View view = LayoutInflater.from(this).inflate(R.layout.lv_my_money_head, null);
		lvMyMoney.addHeaderView(view);
		tvUserMoney=(TextView)view.findViewById(R.id.tvMyMoney);
		initPtr();
	}
	
	@OnClick(R.id.linBack)
	private void MyClick(View v){
		finish();
	}

}
