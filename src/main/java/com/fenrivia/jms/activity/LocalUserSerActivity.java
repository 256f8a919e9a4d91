/*
 * Posts the phone's last known position to the server and lists the nearby clothes collectors it
 * returns. The GPS provider is tried first and the network provider second. A reply that passes
 * YString.checkHttpReturn has its data array turned into rows of name, phone and distance, shown
 * through a SimpleAdapter. A wait dialog from BaseActivity covers the request and is dismissed on
 * both success and failure. No fresh fix is requested, so when neither provider has a cached one
 * the user is only asked to turn location on.
 */
package com.fenrivia.jms.activity;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import com.fenrivia.jms.config.Constants;
import com.fenrivia.jms.util.YString;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近收衣员：取手机最近一次的位置，向服务器查询附近的收衣员并列出来
 */
public class LocalUserSerActivity extends BaseActivity {
    private static final String TAG = "LocalUserSerActivity";

    @ViewInject(R.id.tvAbove)
    private TextView tvAbove;
    @ViewInject(R.id.lvLocalUser)
    private ListView lvLocalUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_user_ser);
        // ViewUtils.inject fills the @ViewInject fields and binds @OnClick, so it must run after
        // setContentView and before initVariableAndView, which uses tvAbove.
        ViewUtils.inject(this);
        initVariableAndView();
    }

    @Override
    protected void initVariableAndView() {
        tvAbove.setText("附近收衣员");
        // getLastKnownLocation returns only a cached fix and never waits, so a phone that has not
        // located recently gets null from both providers.
        Location location = getLastLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = getLastLocation(LocationManager.NETWORK_PROVIDER);
        }
        if (location == null) {
            showToast("无法获取您的位置，请打开定位");
        } else {
            // Longitude goes first and latitude second, matching the x and y parameters of
            // getLocalUser.
            getLocalUser(location.getLongitude(), location.getLatitude());
        }
    }

    /**
     * 该定位方式最近一次的位置；没有、或没有定位权限时为null
     */
    private Location getLastLocation(String pProvider) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // SecurityException covers a missing location permission and IllegalArgumentException
        // covers a provider the device lacks. Both become null, so the caller simply tries the
        // next provider or shows the toast.
        try {
            return locationManager.getLastKnownLocation(pProvider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * 获取附近的收衣员(x经度，y纬度)
     */
    private void getLocalUser(double pX, double pY) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // x carries the longitude and y the latitude, each as the plain decimal text from
        // String.valueOf.
        params.addBodyParameter("x", String.valueOf(pX));
        params.addBodyParameter("y", String.valueOf(pY));
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.GET_LOCATIONSHOUYI_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                showWaitDialog("正在查找附近的收衣员", true, null);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.i(TAG, responseInfo.result);
                dismissDialog();
                // Only the exact value "ok" leads to parsing; any other result is shown to the
                // user as the message.
                String checkResult = YString.checkHttpReturn(responseInfo.result);
                if (checkResult.equals("ok")) {
                    try {
                        JSONArray jsonArray = new JSONObject(responseInfo.result).getJSONArray("data");
                        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jb = jsonArray.getJSONObject(i);
                            Map<String, String> map = new HashMap<String, String>();
                            // optString gives an empty string for a missing key, so an item
                            // without a name, phone or distance still makes a row.
                            map.put("name", jb.optString("name"));
                            map.put("phone", jb.optString("phone"));
                            // The server's distance is wrapped as it comes; for example, 350 shows
                            // as 距离350米.
                            map.put("distance", "距离" + jb.optString("distance") + "米");
                            list.add(map);
                        }
                        // An empty array still sets the empty adapter below after the toast, which
                        // clears any rows shown before.
                        if (list.size() == 0) {
                            showToast("附近暂无收衣员");
                        }
                        lvLocalUser.setAdapter(new SimpleAdapter(LocalUserSerActivity.this, list, R.layout.list_local_user_item,
                                new String[]{"name", "phone", "distance"},
                                new int[]{R.id.tvLocalName, R.id.tvLocalPhone, R.id.tvLocalDistance}));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body or a missing data array ends here, and the list keeps
                        // whatever it showed before.
                        showToast("数据解析失败!");
                    }
                } else {
                    showToast(checkResult);
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                dismissDialog();
                showToast("您的网络不佳，请稍后再试！");
            }
        });
    }

    @OnClick(R.id.linBack)
    private void myOnClick(View v) {
        finish();
    }
}
