package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.jms.activity.*;
import com.fenrivia.jms.entity.MyInfoEntity;
import com.fenrivia.jms.service.LocationService;
import com.fenrivia.jms.util.CommonUtils;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CollectorHomeTest extends JmsTestBase {

    /** Logs in on the launcher's 收衣 path (ShouLoginActivity) and returns what 收衣 starts then. */
    static Intent shouYi(String phone) throws Exception {
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivShouyi);
        Activity login = follow(launcher);
        type(login, R.id.edUserName, phone);
        type(login, R.id.edPwd, PASSWORD);
        click(login, R.id.btnLogin);
        waitFor("the login", login::isFinishing);
        click(launcher, R.id.ivShouyi);
        return nextStarted(launcher);
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> start(Intent i) throws Exception {
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    static AlertDialog alert() {
        waitFor("a dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in server's record (users, orders, withdrawals, ...), read as it stands. */
    @SuppressWarnings("unchecked")
    static List<JsonObject> stored(String list) throws Exception {
        Field f = server.getClass().getDeclaredField(list);
        f.setAccessible(true);
        return (List<JsonObject>) f.get(server);
    }

    static JsonObject record(String list, String id) throws Exception {
        for (JsonObject o : stored(list)) {
            if (o.get("id").getAsString().equals(id)) {
                return o;
            }
        }
        return null;
    }

    static ListView menu(Activity host) {
        click(host, R.id.linMyInfo);
        return (ListView) host.findViewById(R.id.lvMyInfoMenu);
    }

    @Test
    public void customerAppliesFieldByFieldThenIsStoredAndLoggedOut() throws Exception {
        Activity shen = start(shouYi(CUSTOMER)).get();
        assertTrue(shen instanceof ShenQingActivity);
        int[] ids = {R.id.tvName, R.id.tvAge, R.id.tvAddress, R.id.tvHealth, R.id.tvNum, R.id.tvJobTime};
        String[] names = {"姓名", "年龄", "地址", "健康状况", "联系方式", "兼职时间"};
        for (int i = 0; i < ids.length; i++) {
            click(shen, R.id.btnSubbit);
            assertEquals(names[i] + "不可为空", toast());
            type(shen, ids[i], "x" + i);
        }
        click(shen, R.id.btnSubbit);
        AlertDialog d = alert();
        assertEquals("提交成功，请等待客服与您联系！", shadowOf(d).getMessage());
        assertEquals("x0", stored("applications").get(0).get("name").getAsString());
        assertEquals("x5", stored("applications").get(0).get("time").getAsString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shen.isFinishing());
        assertEquals("none", CommonUtils.getTypeShouXi(shen));
    }

    @Test
    public void homeShowsBannerBadgeIconsAndMenu() throws Exception {
        Activity host = start(shouYi(COLLECTOR)).get();
        assertTrue(host instanceof HostShouYiActivity);
        ViewPager banner = (ViewPager) host.findViewById(R.id.index_product_images_container);
        waitFor("the banner", () -> banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        TextView badge = (TextView) ((ViewGroup) host.findViewById(R.id.ivOrder).getParent()).getChildAt(1);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        click(host, R.id.ivYuYue);
        assertEquals("此功能正在开发中", toast());
        click(host, R.id.ivPaiHangBang);
        assertEquals("此功能正在开发中", toast());
        click(host, R.id.ivOrder);
        Activity orders = follow(host);
        assertTrue(orders instanceof ShouYiOrderActivity);
        settle(500);
        TextView badge2 = (TextView) ((ViewGroup) open(HostShouYiActivity.class).findViewById(R.id.ivOrder).getParent()).getChildAt(1);
        settle(500);
        assertEquals("orders seen: no badge", View.GONE, badge2.getVisibility());

        ListView menu = menu(host);
        Class<?>[] opens = {WoDeShouYiActivity.class, MyRatingBar.class, LocalUserSerActivity.class};
        for (int i = 0; i < opens.length; i++) {
            menu.performItemClick(null, i + 2, 0);
            assertEquals(opens[i].getName(), nextStarted(host).getComponent().getClassName());
        }
        assertEquals("在    线", ((MyInfoEntity) menu.getAdapter().getItem(1)).getIconTxt());
        menu.performItemClick(null, 1, 0);
        shadowOf(alert()).clickOnItem(0);
        waitFor("offline on the server", () -> {
            try {
                return record("users", "2").get("online").getAsString().equals("0");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        settle(200);
        MyInfoEntity online = (MyInfoEntity) menu.getAdapter().getItem(1);
        assertEquals("离    线", online.getIconTxt());
        assertEquals(R.drawable.outline, online.getIcon());
        MyInfoEntity again = (MyInfoEntity) menu(open(HostShouYiActivity.class)).getAdapter().getItem(1);
        assertEquals("the stored state is shown next time", "离    线", again.getIconTxt());
    }

    @Test
    public void locationIsSentWhileHomeIsOpenAndNearbyFindsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<Activity> home = start(shouYi(COLLECTOR));
        Intent si = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), si.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, si).create();
        shadowOf(lm).simulateLocation(at(121.5, 31.25));
        waitFor("the upload", () -> x().equals("121.5"));

        menu(home.get()).performItemClick(null, 4, 0);
        Activity nearby = follow(home.get());
        ListView lv = (ListView) nearby.findViewById(R.id.lvLocalUser);
        waitFor("the nearby list", () -> lv.getAdapter() != null);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("距离0米", ((TextView) row.findViewById(R.id.tvLocalDistance)).getText().toString());

        home.pause().stop().destroy();
        assertEquals(si.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        shadowOf(lm).simulateLocation(at(100.0, 20.0));
        settle(500);
        assertEquals("121.5", x());
    }

    private static Location at(double x, double y) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(x);
        l.setLatitude(y);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    private static String x() {
        try {
            return record("users", "2").get("x").getAsString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void unopenedScreensOpen() {
        Activity yuYue = open(ShouYuYueOrderActivity.class);
        ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) yuYue.findViewById(R.id.lvYuYue))
                .getRefreshableView();
        assertEquals(4, lv.getAdapter().getCount() - lv.getHeaderViewsCount());
        assertEquals(View.VISIBLE, yuYue.findViewById(R.id.tvCurrent).getVisibility());
        click(yuYue, R.id.tvExitOrder);
        assertEquals(View.VISIBLE, yuYue.findViewById(R.id.tvExit).getVisibility());
        assertEquals(View.GONE, yuYue.findViewById(R.id.tvCurrent).getVisibility());
        assertNotNull(open(PaiHangActivity.class).getWindow().getDecorView());
    }
}
