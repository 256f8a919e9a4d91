/*
 * Drives the customer home screen (HostXiYiActivity), reached from the launcher's ivXiyi tap,
 * against the seeded shop server and checks what the user sees. It covers the ad banner and its
 * dots, the personal-centre tab before and after login, and the category icons that fetch goods
 * types, cache them and open XiYiProductActivity. Server replies arrive on background threads, so
 * checks run after waitFor or after an explicit looper idle. Started intents are taken off the
 * activity's shadow queue one at a time, so each nextStarted or screen call sees the next start in
 * order.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.fenrivia.jms.activity.*;
import com.fenrivia.jms.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends JmsTestBase {

    /** Launcher → 洗衣, as the user goes. */
    private static ActivityController<HostXiYiActivity> home() {
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivXiyi);
        // Uses the intent the launcher just started, which also removes it from that queue. The
        // controller is returned, not the activity, so a test can pause and resume the screen
        // later.
        return Robolectric.buildActivity(HostXiYiActivity.class, nextStarted(launcher)).setup();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent, so consecutive calls check consecutive starts; if nothing
     * was started the null intent ends the test with an exception.
     */
    private static String screen(Activity a) {
        return nextStarted(a).getComponent().getClassName();
    }

    /**
     * Drawables inflated from the same resource share one ConstantState, so equal states mean the
     * dot's background is the current-page drawable.
     */
    private static boolean marked(Activity a, View dot) {
        return dot.getBackground().getConstantState()
                .equals(a.getResources().getDrawable(R.drawable.android_activities_cur).getConstantState());
    }

    @Test
    public void bannerShowsTheServersAdsWithOneDotEachAndAdvancesByItself() {
        HostXiYiActivity home = home().get();
        ViewPager pager = home.findViewById(R.id.index_product_images_container);
        LinearLayout dots = home.findViewById(R.id.index_product_images_indicator);
        // The adapter is set only once the ads reply has been handled on the main thread.
        waitFor("the ads", () -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertTrue(marked(home, dots.getChildAt(0)));
        // The first page's image must be loaded before the clock moves, so the advance is measured
        // from a fully shown banner.
        waitFor("the first picture", () -> pager.getChildCount() > 0 && pageImage(pager).getDrawable() != null);

        // Moves the paused main looper's clock 10 seconds ahead and runs the delayed posts that
        // fall due; the banner is expected to have moved exactly one page, from 0 to 1, with the
        // dot following.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        assertTrue(marked(home, dots.getChildAt(1)));

        // The five category icons stay visible next to the banner.
        for (int id : new int[]{R.id.ivXiyi, R.id.ivXiXie, R.id.ivJuJia, R.id.ivXiBao, R.id.ivSheChi}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
    }

    @Test
    public void theBannerStopsTurningWhenItsTabIsLeft() {
        HostXiYiActivity home = home().get();
        ViewPager pager = home.findViewById(R.id.index_product_images_container);
        waitFor("the ads", () -> pager.getAdapter() != null);
        // Switching to the personal-centre tab must cancel the banner's timer; the page still
        // being 0 after the same 10 seconds shows it did.
        click(home, R.id.linMyInfo);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(0, pager.getCurrentItem());
    }

    private static ImageView pageImage(ViewPager pager) {
        View v = pager.getChildAt(0);
        // The pager's child is either the ImageView itself or a wrapper whose first child is the
        // image.
        return (ImageView) (v instanceof ImageView ? v : ((ViewGroup) v).getChildAt(0));
    }

    @Test
    public void oneAdShowsNoDots() throws Exception {
        // Removes entries 1 and 2 from the server's ads list before the home screen asks for them,
        // leaving one ad.
        stored("ads").subList(1, 3).clear();
        HostXiYiActivity home = home().get();
        ViewPager pager = home.findViewById(R.id.index_product_images_container);
        waitFor("the ad", () -> pager.getAdapter() != null);
        assertEquals(1, pager.getAdapter().getCount());
        // With a single ad the indicator is hidden (GONE), not just left empty.
        assertEquals(View.GONE, home.findViewById(R.id.index_product_images_indicator).getVisibility());
    }

    @Test
    public void myInfoTabShowsTheLoginAndItsRowsOpenTheirScreensOrLoginFirst() {
        ActivityController<HostXiYiActivity> c = home();
        HostXiYiActivity home = c.get();
        click(home, R.id.linMyInfo);
        ListView menu = home.findViewById(R.id.lvMyInfoMenu);
        TextView num = home.findViewById(R.id.tvNum);
        assertEquals("您还未登录", num.getText().toString());
        Class<?> l = LoginActivity.class;
        // Logged out, the first four rows all lead to the login screen, while rows 5 to 7 open
        // their own screens.
        rowsOpen(home, menu, l, l, l, l, LocalUserSerActivity.class, ShareActivity.class, AboutMeActivity.class);
        home.findViewById(R.id.ivHeads).performClick();
        assertEquals(l.getName(), screen(home));

        login(CUSTOMER, PASSWORD);
        // Pause and resume make the tab read the stored login again; without them the number would
        // still show the logged-out text.
        c.pause().resume();
        assertEquals(CUSTOMER, num.getText().toString());
        rowsOpen(home, menu, OrderActivity.class, MyMoneyActivity.class, MyScoreActivity.class, RechargeActivity.class);
        home.findViewById(R.id.ivHeads).performClick();
        assertEquals(MyInfoActivity.class.getName(), screen(home));
    }

    /**
     * Positions start at 1, because position 0 of the menu is not one of these rows; the id passed
     * equals the position.
     */
    private static void rowsOpen(Activity home, ListView menu, Class<?>... screens) {
        for (int row = 1; row <= screens.length; row++) {
            menu.performItemClick(null, row, row);
            assertEquals("row " + row, screens[row - 1].getName(), screen(home));
        }
    }

    @Test
    public void categoryOpensItsTypesAsTabsWithTheirGoodsAndAddingFillsTheCartBadge() throws Exception {
        HostXiYiActivity home = home().get();
        click(home, R.id.ivXiyi);
        // The types come from the server the first time, so the start of XiYiProductActivity is
        // awaited, not expected at once.
        waitFor("the goods types", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent intent = nextStarted(home);
        XiYiProductActivity products = open(XiYiProductActivity.class, intent);
        assertEquals("洗衣", text(products.findViewById(R.id.tvAbove), R.id.tvAbove));
        // The tab strip's first child is the container holding one view per goods type, here
        // three.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) products.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        assertEquals("上装", ((TextView) tabs.getChildAt(0)).getText().toString());

        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", which
        // finds the fragment of the first tab.
        ListView goods = products.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.lvProduct);
        waitFor("the goods", () -> goods.getAdapter().getCount() == 3);
        // Builds the first row outside the list; button clicks on it still reach the adapter.
        View row = goods.getAdapter().getView(0, null, goods);
        assertEquals("衬衫 ￥8.00", text(row, R.id.tvGoodsName) + " " + text(row, R.id.tvGoodsPrice));
        SharedPreferences carNum = products.getSharedPreferences(SharePreferenceUtil.CART_NUM, Context.MODE_PRIVATE);
        waitFor("the stored cart count", () -> carNum.contains("carnum")); // or it may hide the badge later
        click(products, R.id.ivXiyiCart);
        assertEquals("购物车空空如也", toast());

        View cartIcon = products.findViewById(R.id.ivXiyiCart);
        // The badge is the cart icon's sibling, the second child of their shared parent.
        TextView badge = (TextView) ((ViewGroup) cartIcon.getParent()).getChildAt(1);
        row.findViewById(R.id.btnAddCart).performClick();
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        row.findViewById(R.id.btnAddCart).performClick();
        // The second add must raise the badge from 1 to 2, not just keep it visible.
        waitFor("the badge", () -> badge.getText().toString().equals("2"));
        click(products, R.id.ivXiyiCart);
        assertEquals(XuanHaoActivity.class.getName(), screen(products));
        click(products, R.id.btnOk);
        // With goods in the cart, btnOk also opens XuanHaoActivity.
        assertEquals(XuanHaoActivity.class.getName(), screen(products));

        // a second visit uses the cached types, even with the server gone; the cart count then fails
        System.setProperty("jms.server", "http://127.0.0.1:1");
        click(home, R.id.ivXiyi);
        Intent again = nextStarted(home);
        // The same types data as the first visit shows it came from the cache, since the server
        // address now points at port 1 on localhost where the request fails.
        assertEquals(intent.getStringExtra("data"), again.getStringExtra("data"));
        XiYiProductActivity failed = open(XiYiProductActivity.class, again);
        // Only the cart count request fails here; the goods screen then closes itself and shows
        // the network toast.
        waitFor("the screen to close", failed::isFinishing);
        assertEquals("您的网络不佳，请稍后再试！", toast());
    }

    @Test
    public void anUncachedCategoryOpensItselfAfterACachedOneWasTappedMeanwhile() {
        HostXiYiActivity home = home().get();
        // This first tap on ivXiXie fetches and caches its types; the start is then discarded at
        // 171.
        click(home, R.id.ivXiXie);
        waitFor("the 洗鞋 types", () -> shadowOf(home).peekNextStartedActivity() != null);
        nextStarted(home);
        home.findViewById(R.id.ivXiyi).performClick(); // not cached: asks the server
        home.findViewById(R.id.ivXiXie).performClick(); // cached: opens at once
        // The cached category opens at once, so its start (typeid 2) is queued before the slower
        // 洗衣 reply.
        assertEquals("2", nextStarted(home).getStringExtra("typeid"));
        waitFor("the 洗衣 types", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent xiYi = nextStarted(home);
        assertEquals("1", xiYi.getStringExtra("typeid"));
        // When the 洗衣 reply does arrive, it still opens its own screen with typeid 1 and its own
        // types, rather than being dropped or mixed up with the category tapped meanwhile.
        assertTrue(xiYi.getStringExtra("data").contains("上装"));
    }

    @Test
    public void aSavedLoginStaysWhenAndroidRestoresTheGoodsScreenFirst() {
        // what an earlier run of the app saved before Android ended it with the goods screen on top
        Context app = RuntimeEnvironment.getApplication();
        // Writes the login straight into the preferences file, as if saved before, without going
        // through the login screen.
        app.getSharedPreferences(SharePreferenceUtil.LOGIN_INFO, Context.MODE_PRIVATE).edit()
                .putString("phonenum", CUSTOMER).commit();
        // The goods screen is created before any home screen, as when Android restores it first,
        // and carries its extras itself.
        open(XiYiProductActivity.class, new Intent(app, XiYiProductActivity.class)
                .putExtra("typeid", "1").putExtra("data", "[{\"id\":11,\"name\":\"上装\"}]"));
        HostXiYiActivity home = home().get();
        click(home, R.id.linMyInfo);
        // The personal centre still shows the customer, so creating the goods screen first did not
        // clear the saved login.
        assertEquals(CUSTOMER, text(home.findViewById(R.id.tvNum), R.id.tvNum));
    }
}
