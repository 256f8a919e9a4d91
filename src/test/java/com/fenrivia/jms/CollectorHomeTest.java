/*
 * Robolectric tests for the screens reached through the 收衣 entry, for both a customer applying and
 * a logged-in collector. shouYi logs in through that entry and returns a controller for whatever
 * the entry opens next. The other static helpers handle common waiting and lookup: finding a
 * showing confirmation dialog, pressing a button and then running the main looper, opening the My
 * Info menu, and reading pull-to-refresh lists without their header rows. CollectorOrderTest
 * imports these helpers statically. Tests check results both on screen and in the server's stored
 * records.
 */
package com.fenrivia.jms;

import android.app.*;
import android.content.*;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.*;
import android.os.*;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import com.fenrivia.jms.activity.*;
import com.fenrivia.jms.entity.MyInfoEntity;
import com.fenrivia.jms.service.LocationService;
import com.fenrivia.jms.util.CommonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CollectorHomeTest extends JmsTestBase {
    // logs in through 收衣 → ShouLoginActivity; what 收衣 opens then
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> shouYi(String phone) throws Exception {
        // When logged out, the first tap on the entry leads to the login screen. After login, a
        // second tap starts the screen for this user's role.
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivShouyi);
        Activity login = follow(launcher);
        type(login, R.id.edUserName, phone);
        type(login, R.id.edPwd, PASSWORD);
        click(login, R.id.btnLogin);
        waitFor("the login", login::isFinishing);
        click(launcher, R.id.ivShouyi);
        Intent i = nextStarted(launcher);
        // The target class is loaded by name from the started intent and built with setup, which
        // runs create, start and resume. The cast to T is unchecked, so the caller must expect the
        // right type.
        return Robolectric.buildActivity((Class<T>) Class.forName(i.getComponent().getClassName()), i).setup();
    }

    static AlertDialog alert() {
        // ProgressDialog is a subclass of AlertDialog, so it is excluded explicitly. Otherwise a
        // loading spinner could be returned in place of the real question.
        waitFor("a dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Running the main looper lets the work posted by the click handler finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView menu(Activity host) {
        // Tapping My Info switches the host to the tab that holds the menu list.
        click(host, R.id.linMyInfo);
        return (ListView) host.findViewById(R.id.lvMyInfoMenu);
    }

    static String text(Object a, int id) {
        // An Activity is searched for the view first. Calling findViewById again on that view
        // returns the view itself, so both kinds of argument end at the same TextView.
        View v = a instanceof View ? (View) a : ((Activity) a).findViewById(id);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static ListView list(Activity a, int id) {
        View v = a.findViewById(id);
        // The pull-to-refresh wrapper holds the real ListView, so it is unwrapped before adapter
        // calls.
        return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
    }

    static int count(Activity a, int id) {
        ListView lv = list(a, id);
        // -1 means no adapter yet, which is different from an empty list. Header rows are
        // subtracted, so one header over 5 data rows gives 5.
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    static View row(Activity a, int id, int i) {
        ListView lv = list(a, id);
        // Index i is shifted past the headers, so i = 0 is the first data row.
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    @Test
    public void customerAppliesFieldByFieldThenIsStoredAndLoggedOut() throws Exception {
        Activity shen = shouYi(CUSTOMER).get();
        // The two arrays are parallel. Each submit names the first field still empty, in this
        // order, and the test then fills it with x0 to x5.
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
        // The last field, x5, is stored under "time" in the first application.
        assertEquals("x5", stored("applications").get(0).get("time").getAsString());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shen.isFinishing());
        // Confirming the dialog closes the form and resets the stored type to "none".
        assertEquals("none", CommonUtils.getTypeShouXi(shen));
    }

    @Test
    public void theBannerStopsTurningWhenItsTabIsLeft() throws Exception {
        Activity host = shouYi(COLLECTOR).get();
        ViewPager banner = (ViewPager) host.findViewById(R.id.index_product_images_container);
        waitFor("the banner", () -> banner.getAdapter() != null);
        menu(host);
        // Ten seconds pass on the main looper after leaving the banner's tab. The page must not
        // move during that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, banner.getCurrentItem());
    }

    @Test
    public void homeShowsBannerBadgeIconsAndMenuAndTheUnopenedScreensOpen() throws Exception {
        Activity host = shouYi(COLLECTOR).get();
        ViewPager banner = (ViewPager) host.findViewById(R.id.index_product_images_container);
        waitFor("the banner", () -> banner.getAdapter() != null);
        assertEquals(3, banner.getAdapter().getCount());
        // The badge is the second child of the order icon's parent.
        TextView badge = (TextView) ((ViewGroup) host.findViewById(R.id.ivOrder).getParent()).getChildAt(1);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        // These two entries only show an in-development toast.
        for (int id : new int[]{R.id.ivYuYue, R.id.ivPaiHangBang}) {
            click(host, id);
            assertEquals("此功能正在开发中", toast());
        }
        click(host, R.id.ivOrder);
        assertTrue(follow(host) instanceof ShouYiOrderActivity);

        ListView menu = menu(host);
        Class<?>[] opens = {WoDeShouYiActivity.class, MyRatingBar.class, LocalUserSerActivity.class};
        for (int i = 0; i < opens.length; i++) {
            // Menu positions 2, 3 and 4 open the three screens in order.
            menu.performItemClick(null, i + 2, 0);
            assertEquals(opens[i].getName(), nextStarted(host).getComponent().getClassName());
        }
        // Position 1 is the online status item, and choice 0 sets the user offline. The menu item
        // then shows the offline text and icon.
        menu.performItemClick(null, 1, 0);
        shadowOf(alert()).clickOnItem(0);
        waitFor("offline on the server", () -> "0".equals(stored("users").get(1).get("online").getAsString()));
        MyInfoEntity online = (MyInfoEntity) menu.getAdapter().getItem(1);
        assertEquals("离    线", online.getIconTxt());
        assertEquals(R.drawable.outline, online.getIcon());

        // These screens are opened directly here because the home screen only shows a toast for
        // them.
        Activity yuYue = open(ShouYuYueOrderActivity.class);
        assertEquals(4, count(yuYue, R.id.lvYuYue));
        click(yuYue, R.id.tvExitOrder);
        assertEquals(View.VISIBLE, yuYue.findViewById(R.id.tvExit).getVisibility());
        assertNotNull(open(PaiHangActivity.class).findViewById(android.R.id.content));
    }

    @Test
    public void locationIsSentWhileHomeIsOpenAndNearbyFindsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<Activity> home = shouYi(COLLECTOR);
        // Robolectric only records the service start. The test therefore builds and creates the
        // service itself from the same intent.
        Intent si = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), si.getComponent().getClassName());
        ServiceController<LocationService> service = Robolectric.buildService(LocationService.class, si).create();
        // The simulated fix is at longitude 121.5 and a fixed latitude of 31.25. Its upload is
        // read back from the second stored user.
        shadowOf(lm).simulateLocation(at(121.5));
        waitFor("the upload", () -> "121.5".equals(stored("users").get(1).get("x").getAsString()));
        menu(home.get()).performItemClick(null, 4, 0);
        // Menu position 4 opens the nearby list. Its first row shows a distance of zero.
        assertEquals("距离0米", nearby(follow(home.get())));

        home.pause().stop().destroy();
        // Destroying the home screen stops the location service.
        assertEquals(si.getComponent(), shadowOf(app).getNextStoppedService().getComponent());
        service.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMinutes(1)); // past the 30 s interval
        shadowOf(lm).simulateLocation(at(121.6));
        // After the service is gone, the new fix at 121.6 is not uploaded. The stored position
        // stays at 121.5, so the distance is no longer zero.
        settle(300);
        assertNotEquals("距离0米", nearby(open(LocalUserSerActivity.class)));
    }

    private static Location at(double x) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(x);
        l.setLatitude(31.25);
        // Stamping the fix with the current elapsed-realtime clock gives it a current time.
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return l;
    }

    private static String nearby(Activity a) {
        waitFor("rows", () -> count(a, R.id.lvLocalUser) > 0);
        return text(row(a, R.id.lvLocalUser, 0), R.id.tvLocalDistance);
    }

    /** Waits for the server's withdrawal window: the button is recoloured (green open, grey closed). */
    private static void windowAnswered(Activity tx) {
        // Each getDrawable call returns a new object, so the green button is recognised by
        // comparing constant states.
        Drawable green = tx.getResources().getDrawable(R.drawable.selector_green_corners_button);
        waitFor("the withdrawal window", () -> tx.findViewById(R.id.btn_tixian_rand).getBackground() instanceof ColorDrawable
                || green.getConstantState().equals(tx.findViewById(R.id.btn_tixian_rand).getBackground().getConstantState()));
    }

    @Test
    public void ratingsEarningsDetailAndWithdrawals() throws Exception {
        Activity host = shouYi(COLLECTOR).get();
        menu(host).performItemClick(null, 3, 0);
        Activity ratings = follow(host);
        waitFor("rows", () -> count(ratings, R.id.lvPingJia) > 0);
        View row = row(ratings, R.id.lvPingJia, 0);
        // The delta of 0 requires exactly four stars.
        assertEquals(4f, ((RatingBar) row.findViewById(R.id.rbPickupService)).getRating(), 0);
        assertEquals("洗得很干净", text(row, R.id.tvServiceResult));
        assertEquals("2024-05-02 18:00:00", text(row, R.id.tvEvaluationTime));

        menu(host).performItemClick(null, 2, 0);
        Activity mine = follow(host);
        waitFor("the total", () -> text(mine, R.id.tv_all_shouyi).equals("￥56.50"));
        click(mine, R.id.btnEarnings);
        Activity detail = follow(mine);
        // The detail screen shows five rows, plus the day's earnings and the running total.
        waitFor("rows", () -> count(detail, R.id.list_shouyi_detail) == 5);
        assertEquals("3.00", text(detail, R.id.tv_day_shouyi));
        assertEquals("12.10", text(detail, R.id.tv_leiji_shouyi));

        click(mine, R.id.btn_tixian);
        Activity tx = follow(mine);
        waitFor("rows", () -> count(tx, R.id.list_tixian_history) == 2);
        // The balance shown equals the earnings total of 56.50.
        assertEquals("56.50", text(tx, R.id.tv_leftmoney));
        windowAnswered(tx);
        // An empty amount and 56.51, one cent above the balance, are both refused with a toast.
        String[][] refused = {{"", "请输入提现金额！"}, {"56.51", "提现金额输入有误！"}};
        for (String[] r : refused) {
            type(tx, R.id.ed_tixian, r[0]);
            click(tx, R.id.btn_tixian_rand);
            assertEquals(r[1], toast());
        }
        type(tx, R.id.ed_tixian, "10");
        click(tx, R.id.btn_tixian_rand);
        AlertDialog d = alert();
        assertEquals("您确认提现 10元？", shadowOf(d).getMessage());
        // Here the negative button is the one that carries out the withdrawal. The history grows
        // to 3 rows and the balance becomes 56.50 − 10 = 46.50.
        press(d, AlertDialog.BUTTON_NEGATIVE);
        waitFor("rows", () -> count(tx, R.id.list_tixian_history) == 3);
        assertEquals("46.50", text(tx, R.id.tv_leftmoney));

        // A fresh screen is opened so it reads the closed window from the server. The button then
        // refuses the request.
        server.setWithdrawOpen(false);
        Activity closed = open(TixianAcitvity.class);
        windowAnswered(closed);
        type(closed, R.id.ed_tixian, "10");
        click(closed, R.id.btn_tixian_rand);
        assertEquals("不在提现期限内，不能提现!", toast());
    }
}
