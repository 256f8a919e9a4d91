/*
 * Tests the balance, points and recharge screens reached from the personal-centre menu, plus the
 * pull-down refresh after paying an order by balance. The helpers render list rows to "|"-joined
 * text so whole lists compare as one string, and pullDown drives the refresh header by moving the
 * clock. Recharge is checked with each payment choice: the Alipay, UnionPay and WeChat paths end
 * unpaid, and paid UnionPay results update the balance shown.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.fenrivia.jms.activity.*;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyMoneyTest extends JmsTestBase {

    static HostXiYiActivity personalCenter() throws Exception {
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivXiyi);
        // follow builds HostXiYiActivity from the launcher's start, as Android would.
        HostXiYiActivity host = follow(launcher);
        click(host, R.id.linMyInfo);
        return host;
    }

    /** Launcher → 洗衣 → 个人中心 → the menu row at this position (0: the head). */
    static Activity fromPersonalCenter(int position) throws Exception {
        HostXiYiActivity host = personalCenter();
        ((ListView) host.findViewById(R.id.lvMyInfoMenu)).performItemClick(null, position, 0);
        // Opens the screen that the menu row started.
        return follow(host);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Walks the view tree depth-first, adding each TextView's text and a "|"; a row with texts "a"
     * and "b" gives "a|b|".
     */
    static String texts(View v) {
        String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * Renders every adapter row anew, ending each with a newline; no adapter gives an empty
     * string.
     */
    static String rows(ListView lv) {
        String s = "";
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            s += texts(lv.getAdapter().getView(i, null, lv)) + "\n";
        }
        return s;
    }

    static String dialogMessage() {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when there is no dialog or it was dismissed, so a waitFor can poll it.
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /** A finger pulls down; the clock moves on while the header's scroller re-posts itself. */
    static void pullDown(View v, ListView lv, String expected) throws Exception {
        // Thirteen events from y 100 to 700 in steps of 50: action 0 (down) first, 1 (up) last and
        // 2 (move) between.
        for (int y = 100; y <= 700; y += 50) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 100 ? 0 : y == 700 ? 1 : 2, 100, y, 0));
        }
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 10000; !rows(lv).matches(expected) && System.currentTimeMillis() < end; ) {
            // Advancing the clock by 20 ms lets the scroller's delayed re-posts fall due; without
            // it the header would never finish moving.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            // At most 50 tasks per step, so a task that keeps re-posting itself cannot hold up the
            // loop.
            for (int i = 0; i < 50 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            Thread.sleep(10);
        }
        assertTrue(rows(lv), rows(lv).matches(expected));
    }

    @Test
    public void balanceAndHistoryFromTheServerAndPullDownReloads() throws Exception {
        login(CUSTOMER, PASSWORD);
        Activity money = fromPersonalCenter(2);
        ListView lv = money.findViewById(R.id.lvMyMoney);
        String seeded = "订单支付|2024-05-01 10:05:00|-100.00|\n账户充值|2024-04-30 12:00:00|300.00|\n";
        // The first row is the balance header, 200.00, followed by the two seeded entries.
        waitFor("the history", () -> rows(lv).equals("账户余额（元）|200.00|\n" + seeded));

        // order 1 (26.00) paid by balance on the pay screen, opened as the order detail does
        Intent intent = new Intent().putExtra("orderId", "1").putExtra("orderNo", "x").putExtra("orderMoney", "26.0")
                .putExtra("orderName", "示例店铺");
        // Builds the pay screen with the extras the order detail passes.
        PayWayActivity pay = Robolectric.buildActivity(PayWayActivity.class, intent).setup().get();
        click(pay, R.id.linYuEPay);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("the payment", pay::isFinishing);

        // After paying, the refresh must show 200.00 − 26.00 = 174.00 and a new payment row, its
        // order number and time matched loosely, above the seeded rows, whose "|" are escaped for
        // the regex.
        pullDown(money.findViewById(R.id.load_more_list_view_ptr_frame), lv,
                "账户余额（元）\\|174.00\\|\n订单支付:\\d+\\|[-0-9: ]+\\|-26.00\\|\n" + seeded.replace("|", "\\|"));
    }

    @Test
    public void pointsTotalAndRowsFromTheServer() throws Exception {
        login(CUSTOMER, PASSWORD);
        ListView lv = fromPersonalCenter(3).findViewById(R.id.lvMyScore);
        waitFor("the points", () -> rows(lv).equals("我的积分|120|\n订单消费赠送积分|2024-05-01 10:05:00|120|\n"));
    }

    @Test
    public void rechargeAmountRulesAndEachPayWayEndsUnpaid() throws Exception {
        login(CUSTOMER, PASSWORD);
        Activity r = fromPersonalCenter(4);
        waitFor("the balance", () -> text(r, R.id.tvYuE).equals("￥200.00"));
        click(r, R.id.btnPay);
        assertEquals("请输入充值金额", toast());
        // Each typed amount and what the field keeps: "012" becomes "0", "1.234" is cut to two
        // decimals, "." becomes "0." and "0.55" stays.
        String[][] amounts = {{"012", "0"}, {"1.234", "1.23"}, {".", "0."}, {"0.55", "0.55"}};
        for (String[] typed : amounts) {
            type(r, R.id.tvChongzhi, typed[0]);
            assertEquals(typed[0], typed[1], text(r, R.id.tvChongzhi));
        }

        type(r, R.id.tvChongzhi, "50");
        click(r, R.id.btnPay);
        // p1, checked first, is the Alipay choice; its reply ends in the failure dialog.
        waitFor("Alipay's answer (p1 is checked first)", () -> "支付失败".equals(dialogMessage()));

        click(r, R.id.p2);
        click(r, R.id.btnPay);
        waitFor("the UnionPay screen", () -> shadowOf(r).peekNextStartedActivity() != null);
        Intent up = nextStarted(r);
        Activity plugin = Robolectric.buildActivity(PayActivity.class, up).setup().get();
        // Builds the UnionPay plug-in screen from the intent and hands its own result back to the
        // recharge screen.
        shadowOf(r).receiveResult(up, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        assertEquals("用户取消了支付", dialogMessage());

        click(r, R.id.p3);
        click(r, R.id.btnPay);
        waitFor("the WeChat answer", () -> shadowOf(r).peekNextStartedActivity() != null);
        follow(r);
        settle(100);
        assertEquals("支付已取消", toast());
        // A cancelled WeChat payment leaves the balance as it was.
        assertEquals("￥200.00", text(r, R.id.tvYuE));
    }

    @Test
    public void eachPaidRechargeAddsToTheBalanceShownAndAnUnreadBalanceIsAskedAgain() throws Exception {
        login(CUSTOMER, PASSWORD);
        // The balance read fails at open; the address is restored before paying.
        System.setProperty("jms.server", "http://127.0.0.1:1"); // the balance does not get through
        Activity r = open(RechargeActivity.class);
        waitFor("the failed balance", () -> text(r, R.id.tvYuE).equals("余额获取失败"));
        System.setProperty("jms.server", server.getUrl());
        click(r, R.id.p2);
        // The expected texts trace it: after the failed read, the first paid 10 makes the screen
        // ask the server again and show ￥200.00; then 20 and 10 are added on screen, 200 + 20 =
        // 220.00 and 220 + 10 = 230.00, shown without the ￥ sign.
        String[][] paid = {{"10", "￥200.00"}, {"20", "220.00"}, {"10", "230.00"}};
        for (String[] p : paid) {
            type(r, R.id.tvChongzhi, p[0]);
            click(r, R.id.btnPay);
            waitFor("the UnionPay screen", () -> shadowOf(r).peekNextStartedActivity() != null);
            // the plug-in answers paid: only a test does this
            shadowOf(r).receiveResult(nextStarted(r), Activity.RESULT_OK, new Intent().putExtra("pay_result", "success"));
            waitFor("the balance " + p[1], () -> text(r, R.id.tvYuE).equals(p[1]));
        }
    }
}
