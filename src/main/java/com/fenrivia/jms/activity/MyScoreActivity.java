/*
 * Shows the user's points total in a list header, above the list of point detail entries. onCreate
 * builds the header and reads LoginInfo from the "bfuser" preferences before calling initPtr. This
 * order matters because the automatic refresh started there calls getScore, which needs mLoginInfo
 * and later writes to tvScore. onResume also calls getScore, so the data is fetched again whenever
 * the screen returns to the foreground. Each reply's "data" object supplies the points string and
 * the entry list, which replace the header text and the adapter.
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
import com.fenrivia.jms.adapter.MyScoreAdapter;
import com.fenrivia.jms.entity.LoginInfo;
import com.fenrivia.jms.entity.ScoreEntity;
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

public class MyScoreActivity extends BaseActivity {
	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;
	@ViewInject(R.id.lvMyScore)
	private ListView lvMyScore;
	@ViewInject(R.id.load_more_list_view_ptr_frame)
	private PtrFrameLayout ptr;
	
	private static final String TAG = "MyScoreActivity";
	private TextView tvScore;
	//分页
	private int mPageIndex=1;
	/**
	 * This is paired with page index 1, so one request covers up to 100000000 entries. Neither
	 * field changes in this class.
	 */
	private int mPageSize=100000000;
	private List<ScoreEntity> mScoreList;
	private LoginInfo mLoginInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_score);
		ViewUtils.inject(this);
		initVariableAndView();
		initPtr();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// getScore is called directly here rather than through the refresh frame, so no pull
		// indicator is shown for this load.
		getScore(mLoginInfo.getId());
	}

	private void getScore(final String pUserId){
		HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        params.addBodyParameter("customer",pUserId);
        params.addBodyParameter("pageIndex",String.valueOf(mPageIndex));
        params.addBodyParameter("pageSize",String.valueOf(mPageSize));
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/mobile/user/integralDetail/find",
				params, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.i(TAG, responseInfo.result);
						String isStr=YString.checkHttpReturn(responseInfo.result);
						if (isStr.equals("ok")) {
							try {
								JSONObject jsonObject = new JSONObject(responseInfo.result);
								JSONObject objScore=jsonObject.getJSONObject("data");
								// The detail entries arrive as a JSON array string under
								// "integralDetailList" and are mapped to ScoreEntity through a
								// TypeToken. The total is under "userIntegral".
								mScoreList = new Gson().fromJson(objScore.getString("integralDetailList"), new TypeToken<List<ScoreEntity>>(){}.getType());
								String userScore=objScore.getString("userIntegral");
								showScoreDetail(userScore,mScoreList);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}else{
							showToast(isStr);
						}
						// This stops the refresh indicator after the ok, error and JSON-failure
						// branches alike.
						ptr.refreshComplete();
					}
					
					@Override
					public void onFailure(HttpException e, String s) {
						showToast("您的网络不佳，请稍后再试！");
						ptr.refreshComplete();
					}
				});
	}
	
	private void showScoreDetail(String puserScore,List<ScoreEntity> plist){
		// The points string is shown exactly as received, with no substitute for an empty value.
		tvScore.setText(puserScore);
		MyScoreAdapter myScoreAdapter=new MyScoreAdapter(this, plist);
		lvMyScore.setAdapter(myScoreAdapter);
	}
	
	@Override
	protected void initVariableAndView() {
		SharePreferenceUtil spfLogin=SharePreferenceUtil.getInstance(this, "bfuser");
		mLoginInfo=spfLogin.getLoginInfo();
		tvAbove.setText("我的积分");
		mScoreList=new ArrayList<ScoreEntity>();
		View view = LayoutInflater.from(this).inflate(R.layout.lv_my_score_head, null);
		// The header is added before any adapter is set, so it becomes the first list row, ahead
		// of the entries from MyScoreAdapter.
		lvMyScore.addHeaderView(view);
		tvScore=(TextView)view.findViewById(R.id.tvMyScore);
	}
	
	private void initPtr(){
		//下拉刷新
		MaterialHeader header = new MaterialHeader(MyScoreActivity.this);
		header.setPadding(0, DisplayUtil.dip2px(MyScoreActivity.this, 12), 0,
				DisplayUtil.dip2px(MyScoreActivity.this, 12));
		ptr.setHeaderView(header);
		ptr.addPtrUIHandler(header);
		ptr.setPtrHandler(new PtrHandler() {

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					                         View header) {
				// A pull starts a refresh only when lvMyScore is already at its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						lvMyScore, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getScore(mLoginInfo.getId());
			}
		});
		// This triggers onRefreshBegin right away, so a request starts from here as well as from
		// onResume.
		ptr.autoRefresh();
	}
	
	@OnClick(R.id.linBack)
	private void MyClick(View v){
		finish();
	}

}
