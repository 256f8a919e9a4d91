/*
 * Has no binding; onCreate does all the setup. It registers the listener on the GPS and network
 * providers, where present, at a 30-second interval, and uploads the newest cached fix right away.
 * Each later update is posted with the logged-in user's id, longitude as x and latitude as y, and
 * every reply or failure is ignored. onDestroy removes the listener. Without location permission,
 * requestLocationUpdates throws SecurityException.
 */
package com.fenrivia.jms.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.fenrivia.jms.config.Constants;
import com.fenrivia.jms.util.SharePreferenceUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

/**
 * 收衣员定位：运行期间把位置上传到服务器
 */
public class LocationService extends Service {
    // 定位间隔（毫秒）
    private static final long MIN_TIME = 30 * 1000;

    private LocationManager mLocationManager;

    /**
     * Only position changes matter here; status and provider events are ignored.
     */
    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            upLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        List<String> providers = mLocationManager.getAllProviders();
        Location lastLocation = null;
        // Checks GPS first, then network; a provider the device does not have is skipped.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (!providers.contains(provider)) {
                continue;
            }
            // A minimum distance of 0 means only the time interval limits updates.
            mLocationManager.requestLocationUpdates(provider, MIN_TIME, 0, mLocationListener);
            Location location = mLocationManager.getLastKnownLocation(provider);
            // Keeps the newest cached fix by time. For example, a GPS fix at time 1000 and a
            // network fix at time 2000 leave the network fix.
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        // With no cached fix on either provider, the first upload waits for the listener.
        if (lastLocation != null) {
            upLocation(lastLocation);
        }
    }

    /**
     * 上传位置
     */
    private void upLocation(Location location) {
        HttpUtils httpUtils = new HttpUtils();
        RequestParams params = new RequestParams();
        // The user id comes from the login info in the "bfuser" preference file.
        params.addBodyParameter("id", SharePreferenceUtil.getInstance(this, "bfuser").getLoginInfo().getId());
        params.addBodyParameter("x", String.valueOf(location.getLongitude()));
        params.addBodyParameter("y", String.valueOf(location.getLatitude()));
        // Both callbacks are empty: a failed upload is neither retried nor reported, and the next
        // fix simply sends again.
        httpUtils.send(HttpRequest.HttpMethod.POST, Constants.SHOUYI_LOCATION_PATH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the updates; without this the listener would keep uploading after the service is
        // gone.
        mLocationManager.removeUpdates(mLocationListener);
    }
}
