/*
 * Shows the signed-in user's saved addresses and opens InsertAddressActivity to add or edit one.
 * The user id comes from the launching intent's extras. Each onResume posts that id to the
 * address-load endpoint, and an "ok" reply is parsed with Gson into mAddressList, which backs a
 * new AddressAdapter. Because the list reloads on every resume, the changed data shows when the
 * user comes back from the insert screen. Tapping a row sends that entry with isAdd false, while
 * the add button sends isAdd true and no address.
 */
package com.fenrivia.jms.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.fenrivia.jms.adapter.AddressAdapter;
import com.fenrivia.jms.entity.JmsAddress;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity {
	@ViewInject(R.id.addressLv)
	private ListView lvAddress;
	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;
	
	private String mUserId;
	/**
	 * Each successful load replaces this list. Row clicks index into it, so it must stay the same
	 * list the current adapter was built from.
	 */
	List<JmsAddress> mAddressList;
	private static final String TAG = "MyAddressActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		ViewUtils.inject(this);
		initVariableAndView();
	}
	
	@Override
	protected void initVariableAndView() {
		// The launching intent must carry extras holding "userId"; if getExtras() returns null,
		// this line throws.
		mUserId=getIntent().getExtras().getString("userId");
		mAddressList= new ArrayList<JmsAddress>();
		lvAddress.setOnItemClickListener(onItemClickListener);
		tvAbove.setText("我的地址");
	}

	@OnClick({R.id.linBack,R.id.btnAddAddress})
	private void MyClick(View v){
		switch (v.getId()) {
		case R.id.linBack:
			finish();
			break;
		case R.id.btnAddAddress:
			Bundle b=new Bundle();
			b.putBoolean("isAdd", true);
			openActivity(InsertAddressActivity.class, b);
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
        super.onResume();
        getAddressList();
    }
	
	/**
	 * 得到用户地址
	 */
	private void getAddressList() {
		final HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("userId",mUserId);
        Log.i(TAG, "userid->"+mUserId);
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/useraddress/load",
				params, new RequestCallBack<String>() {
        	
				@Override
				public void onStart() {
						showWaitDialog("正在获取地址",true,null);
				}
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dismissDialog();
						Log.i(TAG, responseInfo.result);
						String isStr=YString.checkHttpReturn(responseInfo.result);
						// Only the "ok" result from checkHttpReturn is parsed. Any other string it
						// returns is shown to the user as a toast, unchanged.
						if (isStr.equals("ok")) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								String addr=jsonObject.getString("data");
								// The "data" field holds a JSON array. Gson maps it to JmsAddress
								// objects through a TypeToken, because a plain List class would
								// lose the element type.
								mAddressList = new Gson().fromJson(addr, new TypeToken<List<JmsAddress>>(){}.getType());
								AddressAdapter addAdapter=new AddressAdapter(MyAddressActivity.this,mAddressList);
								lvAddress.setAdapter(addAdapter);
							} catch (JSONException e) {
								e.printStackTrace();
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

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Bundle bundle = new Bundle();
			// This list has no header view, so the clicked position is the same as the index in
			// mAddressList. JmsAddress travels to the next screen as a Serializable extra.
			bundle.putSerializable("address", mAddressList.get(position));
			bundle.putBoolean("isAdd", false);
			openActivity(InsertAddressActivity.class, bundle);
		}
	};

}
