/*
 * Robolectric tests for the collector's order list and the barcode scan screen, using the helpers
 * from CollectorHomeTest. orders() logs the collector in and opens the order list with its two
 * waiting orders. pull scrolls the list to one end and then feeds a drag gesture to the
 * pull-to-refresh view. scan runs the scanner screen for one piece and hands its result back.
 * customerSees logs in as the customer and reads the state icon the customer's order list shows
 * for a given order.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fenrivia.jms.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.fenrivia.jms.CollectorHomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CollectorOrderTest extends JmsTestBase {
    /**
     * The pull-to-refresh list id used by both the collector's and the customer's order screens.
     */
    private static final int LIST = R.id.lvDingdan;

    private static Activity orders() throws Exception {
        Activity host = shouYi(COLLECTOR).get();
        click(host, R.id.ivOrder);
        Activity a = follow(host);
        waitFor("rows", () -> count(a, LIST) == 2);
        return a;
    }

    private static View button(Activity a, int row, int id) {
        return row(a, LIST, row).findViewById(id);
    }

    private static void tab(Activity a, int id, int rows) {
        click(a, id);
        waitFor(rows + " rows", () -> count(a, LIST) == rows);
    }

    private static void pull(Activity a, float dy) {
        ListView lv = list(a, LIST);
        // A positive dy pulls down at the top to refresh, and a negative dy pulls up at the bottom
        // for the next page. The list is first scrolled toward that end in steps of up to 200 px,
        // at most 20 times.
        for (int i = 0; i < 20 && lv.canScrollVertically(dy < 0 ? 1 : -1); i++) {
            lv.scrollListBy(dy < 0 ? 200 : -200);
            settle(20);
        }
        View ptr = a.findViewById(LIST);
        // A press at y = 400 followed by a move to 400 + dy is passed straight to the wrapper's
        // onTouchEvent.
        ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400 + dy, 0));
    }

    // the order's state picture on the customer's order list
    private static int customerSees(String orderNo) {
        // Logging in as the customer switches the session away from the collector.
        login(CUSTOMER, PASSWORD);
        Activity a = open(OrderActivity.class);
        waitFor("rows", () -> count(a, LIST) > 0);
        for (int i = 0; ; i++) {
            if (text(row(a, LIST, i), R.id.tvOrderNo).equals(orderNo)) {
                // The state is given as the drawable resource the icon was created from.
                return shadowOf(((ImageView) button(a, i, R.id.ivState)).getDrawable()).getCreatedFromResId();
            }
        }
    }

    @Test
    public void tabsPagesRefreshTakeDeleteAndLogistics() throws Exception {
        Activity a = orders();
        // The number of the taken order is kept so it can be checked on the customer's side at the
        // end.
        String taken = text(row(a, LIST, 0), R.id.tvOrderNo);
        button(a, 0, R.id.btnReceive).performClick();
        waitFor("taken", () -> "接收成功!".equals(toast()));
        assertEquals(1, count(a, LIST));
        // Pulling down clears the rows at once. The reload then brings back two rows, and the
        // first of them offers the clothes-receiving button.
        pull(a, 300);
        assertEquals(0, count(a, LIST));
        waitFor("refreshed", () -> count(a, LIST) == 2);
        assertEquals(View.VISIBLE, button(a, 0, R.id.btnRecClothes).getVisibility());

        tab(a, R.id.tvHostoryOrder, 5);
        System.setProperty("jms.server", "http://127.0.0.1:1"); // the next page does not get through
        // With the server unreachable, loading the next page only shows a network toast and keeps
        // the 5 rows.
        pull(a, -300);
        waitFor("the failed page", () -> "您的网络不佳，请稍后再试！".equals(toast()));
        assertEquals(5, count(a, LIST));
        System.setProperty("jms.server", server.getUrl());
        pull(a, -300);
        // With the server back, there is no second page, and the rows stay at 5.
        waitFor("no second page", () -> "没有更多数据了！".equals(toast()));
        assertEquals(5, count(a, LIST));
        button(a, 0, R.id.btnDel).performClick();
        AlertDialog d = alert();
        assertEquals("您确认删除!", shadowOf(d).getMessage());
        press(d, AlertDialog.BUTTON_POSITIVE);
        waitFor("deleted", () -> "删除成功!".equals(toast()));
        // Reloading the history tab shows the deleted order is gone.
        tab(a, R.id.tvHostoryOrder, 4);

        list(a, LIST).performItemClick(null, 1, 0);
        Activity wuLiu = follow(a);
        // The logistics screen receives the order state "3" as an extra.
        assertEquals("3", wuLiu.getIntent().getExtras().getString("state"));

        // After the server changes the refund status, the exit tab holds one order. The customer
        // then sees the taken order with the ord_shangmenshouyi icon.
        server.setRefundStatus("5", "1", "");
        tab(a, R.id.tvExitOrder, 1);
        assertEquals(R.drawable.ord_shangmenshouyi, customerSees(taken));
    }

    private static void scan(Activity saoMa, int i, String code) {
        row(saoMa, R.id.lvSaoMa, i).findViewById(R.id.btnSaoMa).performClick();
        // Taking the next request removes it from the queue. The same intent starts the scanner
        // and is used again to deliver its result.
        Intent req = shadowOf(saoMa).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, req).setup().get();
        type(scanner, R.id.edBarCode, code);
        click(scanner, R.id.btnScanOk);
        shadowOf(saoMa).receiveResult(req, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void scanningEachItemThenConfirmingReceivesTheOrder() throws Exception {
        Activity a = orders();
        String no = text(row(a, LIST, 1), R.id.tvOrderNo);
        button(a, 1, R.id.btnRecClothes).performClick();
        Activity saoMa = follow(a);
        // The scan screen lists one row per piece, two here.
        waitFor("rows", () -> count(saoMa, R.id.lvSaoMa) == 2);
        click(saoMa, R.id.linBack);
        AlertDialog leave = alert();
        assertEquals("未完成扫码，退出将清空!", shadowOf(leave).getMessage());
        // Both the back link and the hardware back key ask first. Pressing the positive button
        // keeps the screen open.
        press(leave, AlertDialog.BUTTON_POSITIVE);
        assertFalse(saoMa.isFinishing());
        saoMa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        saoMa.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(saoMa.isFinishing());
        press(alert(), AlertDialog.BUTTON_POSITIVE);

        // An 11-digit code is refused, and a 12-digit one is accepted.
        scan(saoMa, 0, "20000000001");
        assertEquals("条形码录入重复或者长度有误", toast());
        scan(saoMa, 0, "200000000001");
        assertEquals("200000000001", text(row(saoMa, R.id.lvSaoMa, 0), R.id.tvBarCode));
        click(saoMa, R.id.btnSubBarCode);
        assertEquals("扫码未完成,请核查!", toast());
        // Reusing the first code on the second piece is refused as a duplicate.
        scan(saoMa, 1, "200000000001");
        assertEquals("条形码录入重复或者长度有误", toast());
        settle(300);
        // Partial scans leave the order's stored proStatus at "1".
        assertEquals("1", stored("orders").get(2).get("proStatus").getAsString());

        scan(saoMa, 1, "200000000002");
        click(saoMa, R.id.btnSubBarCode);
        waitFor("confirmed", saoMa::isFinishing);
        assertEquals("200000000002", stored("orders").get(2).getAsJsonArray("pieces").get(1).getAsJsonObject()
                .get("barcode").getAsString());
        // Once both pieces are scanned, submitting stores the barcodes and finishes the screen.
        // The customer then sees the ord_xiyi icon.
        assertEquals(R.drawable.ord_xiyi, customerSees(no));
    }

    @Test
    public void submittingBeforeTheOrderIsLoadedAsksForTheScans() {
        // The order detail never loads. Submitting must still report that scanning is unfinished.
        System.setProperty("jms.server", "http://127.0.0.1:1"); // the detail does not get through
        Activity saoMa = open(ShouYiSaoMaActivity.class, new Intent().putExtra("orderId", 3));
        waitFor("the failed detail", () -> toast() != null);
        click(saoMa, R.id.btnSubBarCode);
        assertEquals("扫码未完成,请核查!", toast());
    }
}
