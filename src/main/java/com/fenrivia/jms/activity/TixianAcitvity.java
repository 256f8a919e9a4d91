/*
 * Runs a screen where the logged-in user asks to take money out of their balance. On creation it
 * installs an input filter on the amount field, asks the server whether requests are currently
 * open, and loads the history list and the available balance. A button click checks the open flag,
 * the shown balance and the typed amount, then shows a confirmation dialog whose confirm action
 * posts the request. A successful post clears the field and reloads the history and balance. The
 * open flag isCanTiXian and the balance TextView are shared state: server callbacks write them and
 * the click handler reads them.
 */
package com.fenrivia.jms.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenrivia.jms.adapter.TiXianAdapter;
import com.fenrivia.jms.entity.TixianHistoryEntity;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.fenrivia.jms.util.YString;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TixianAcitvity extends BaseActivity {
	private static final String TAG = "TixianAcitvity";
	@ViewInject(R.id.btn_tixian_rand)
	private Button btnTixianRand;
	@ViewInject(R.id.tvAbove)
	private TextView tvAbove;
	@ViewInject(R.id.tv_leftmoney)
	private TextView tvLeftMoney;
	@ViewInject(R.id.ed_tixian)
	private EditText edTixian;
	@ViewInject(R.id.list_tixian_history)
	private ListView lvTixianHistory;
	private SharePreferenceUtil spfLogin;


	/**
	 * Open flag taken from the getTime response. It stays 0 until that response arrives, and the
	 * click handler rejects only while it is 0, so any nonzero status lets a request through.
	 */
	private int isCanTiXian = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tixian);
		// Injection must follow setContentView so the annotated fields resolve, and must come
		// before initVariableAndView, which uses them.
		ViewUtils.inject(this);

		initVariableAndView();
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The settings item is consumed with no action; every other item goes to the default
		// handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void initVariableAndView() {

		tvAbove.setText("提现");

		edTixian.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// At most two decimal places
				if (s.toString().contains(".")) {
					// Keeps at most two digits after the point. For "12.345" the length is 6,
					// minus 1, minus the point index 2, which gives 3, so the text is cut at index
					// 2+3 and becomes "12.34".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0,
										s.toString().indexOf(".") + 3);
						// setText fires this watcher again with the shortened text; that pass
						// finds nothing to change, and the cursor is then moved to the end.
						edTixian.setText(s);
						edTixian.setSelection(s.length());
					}
				}
				// A lone "." becomes "0." with the cursor placed after the point.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					edTixian.setText(s);
					edTixian.setSelection(2);
				}

				// A leading zero followed by anything other than a point is reduced to "0": "05"
				// becomes "0", while "0.5" is kept.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						edTixian.setText(s.subSequence(0, 1));
						edTixian.setSelection(1);
						return;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The open-flag request and the history request are sent independently, and neither waits
		// for the other.
		getTiXianTime();
		ListTiXianHistory();
	}

	public void tiXianRequst() {
		// Reads the logged-in user's id from the "bfuser" preferences. The amount is sent as
		// typed, already limited to two decimals by the watcher.
		spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String userId = spfLogin.getLoginInfo().getId();
		params.addBodyParameter("userId", userId);
		params.addBodyParameter("takeMoney", String.valueOf(edTixian.getText()));
		httpUtils.send(HttpRequest.HttpMethod.POST, "https://app.example/mobile/salaryTake/takeSalary", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				String isStr = YString.checkHttpReturn(responseInfo.result);
				// checkHttpReturn yields "ok" on success; otherwise it yields a message, which is
				// shown as a toast.
				if (isStr.equals("ok")) {
					showToast("申请成功！");
					edTixian.setText("");
					// Reloading history also refreshes the shown balance, which the next click
					// compares against.
					ListTiXianHistory();
				} else
					showToast(isStr);

			}

			@Override
			public void onFailure(HttpException e, String s) {
				showToast("您的网络不佳，请稍后再试！");
			}
		});
	}

	public void ListTiXianHistory() {
		spfLogin = SharePreferenceUtil.getInstance(this, "bfuser");
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String userId = spfLogin.getLoginInfo().getId();
		params.addBodyParameter("userId", userId);

		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/salaryTake/takeHistory", params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				// The wait dialog is dismissed in both onSuccess and onFailure.
				showWaitDialog("正在获取提现历史记录", true, null);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i(TAG, responseInfo.result);
				dismissDialog();
				String isStr = YString.checkHttpReturn(responseInfo.result);
				if (isStr.equals("ok")) {

					String jsonHistory = null;
					try {
						// Expects data.history as a JSON array string and data.balance as a
						// string. A missing key throws JSONException before the list is built, so
						// both the list and the balance stay unchanged.
						JSONObject jsonObjectdata = new JSONObject(responseInfo.result).getJSONObject("data");
						jsonHistory = jsonObjectdata.getString("history");
						String balance = jsonObjectdata.getString("balance");

						listChildTixian(jsonHistory);

						// A blank balance is shown as "0", so the click handler's blank check
						// passes and any positive amount then exceeds it.
						if (YString.isBlank(balance)) {
							tvLeftMoney.setText("0");
						} else {
							tvLeftMoney.setText(balance);
						}

					} catch (JSONException e) {
						e.printStackTrace();
						showToast("数据解析失败!");
					}
				} else
					showToast(isStr);
			}

			@Override
			public void onFailure(HttpException e, String s) {
				showToast("您的网络不佳，请稍后再试！");
				dismissDialog();
			}
		});
	}

	private void listChildTixian(String data) {
		List<TixianHistoryEntity> list;
		Gson gson = new Gson();
		list = gson.fromJson(data,
				new TypeToken<List<TixianHistoryEntity>>() {
				}.getType());

		// A fresh adapter is built on every load, so the list is replaced rather than appended to.
		TiXianAdapter tiXianAdapter = new TiXianAdapter();
		tiXianAdapter.addData(list);
		lvTixianHistory.setAdapter(tiXianAdapter);
	}

	@OnClick({ R.id.btn_tixian_rand, R.id.tixian_aux, R.id.linBack })
	private void MyClick(View v) {
		switch (v.getId()) {
			case R.id.btn_tixian_rand:

				// The checks run in order: first the open flag, then whether balance text is
				// present, then the amount itself in IsTixian.
				if (isCanTiXian == 0) {
					showToast("不在提现期限内，不能提现!");
					break;
				}
				String canMoney = tvLeftMoney.getText().toString().trim();
				if (YString.isBlank(canMoney)) {
					showToast("可提现余额获取有误！");
					break;
				}
				IsTixian(canMoney, edTixian.getText().toString().trim());
				break;
			case R.id.linBack:
				finish();
				break;
			default:
				break;
		}
	}

	public void IsTixian(String canTixianMoney, String tiXianMoney) {

		// An empty amount only prompts for input. The inner check re-reads the field, which holds
		// the same trimmed text the caller passed.
		if (YString.isBlank(tiXianMoney)) {
			if (YString.isBlank(edTixian.getText().toString().trim())) {
				showToast("请输入提现金额！");
			}
			return;
		}
		float mTixianMoney = Float.parseFloat(tiXianMoney);
		float mCanTixianMoney = Float.parseFloat(canTixianMoney);
		// The amount must be at least 0.001 and no more than the shown balance. With a balance of
		// "50", an input of "50" passes, while "50.01" or "0" is rejected.
		if (mTixianMoney > mCanTixianMoney || mTixianMoney < 0.001) {
			showToast("提现金额输入有误！");
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("您确认提现 " + tiXianMoney + "元？");
		builder.setInverseBackgroundForced(true);
		// The positive slot carries the cancel label and no listener, so it only closes the
		// dialog. The confirm label sits on the negative button, whose listener sends the request.
		builder.setPositiveButton("取消", null);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tiXianRequst();
			}
		});
		builder.create().show();
	}

	/**
	 * 获得提现时间判断
	 */
	public void getTiXianTime() {
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/mobile/reflectDateSet/getTime", new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String isStr = YString.checkHttpReturn(responseInfo.result);
				if (isStr.equals("ok")) {
					try {
						JSONObject jsonObject = new JSONObject(responseInfo.result);
						JSONObject dataobj = jsonObject.getJSONObject("data");
						// Status 1 gives the button its green background and any other value makes
						// it gray, while the click check blocks only 0.
						isCanTiXian = dataobj.getInt("status");
						if (1 == isCanTiXian)
							btnTixianRand.setBackground(getResources().getDrawable(R.drawable.selector_green_corners_button));
						else
							btnTixianRand.setBackgroundColor(getResources().getColor(R.color.gray_bb));
					} catch (JSONException e) {
						e.printStackTrace();
						showToast("数据解析失败!");
					}
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				// Only the button's tag is set here. isCanTiXian keeps its previous value, which
				// is 0 if no earlier response arrived.
				btnTixianRand.setTag(0);
			}
		});
	}
}
