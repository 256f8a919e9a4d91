package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.jms.activity.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import static com.fenrivia.jms.CollectorHomeTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CollectorOrderTest extends JmsTestBase {

    private static Activity orders() throws Exception {
        Activity host = start(shouYi(COLLECTOR)).get();
        click(host, R.id.ivOrder);
        return follow(host);
    }

    private static ListView list(Activity a) {
        return ((PullToRefreshListView) a.findViewById(R.id.lvDingdan)).getRefreshableView();
    }

    private static int rows(Activity a) {
        ListView lv = list(a);
        return lv.getAdapter() == null ? -1 : lv.getAdapter().getCount() - lv.getHeaderViewsCount();
    }

    private static View row(Activity a, int i) {
        ListView lv = list(a);
        return lv.getAdapter().getView(i + lv.getHeaderViewsCount(), null, lv);
    }

    private static String no(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.tvOrderNo)).getText().toString();
    }

    private static void tab(Activity a, int id, int expected) {
        click(a, id);
        waitFor(expected + " rows", () -> rows(a) == expected);
    }

    private static void pull(Activity a, float dy) {
        View ptr = a.findViewById(R.id.lvDingdan);
        for (int i = 0; i < 20 && list(a).canScrollVertically(dy < 0 ? 1 : -1); i++) {
            list(a).scrollListBy(dy < 0 ? 200 : -200); // to that end of the list first
            settle(20);
        }
        ptr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        ptr.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 400 + dy, 0));
    }

    /** The state picture of the order on the customer's own order list (logs the customer in). */
    private static int customerSees(String orderNo) {
        login(CUSTOMER, PASSWORD);
        Activity a = open(OrderActivity.class);
        waitFor("the customer's orders", () -> rows(a) > 0);
        for (int i = 0; i < rows(a); i++) {
            if (no(a, i).equals(orderNo)) {
                return shadowOf(((ImageView) row(a, i).findViewById(R.id.ivState)).getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    @Test
    public void tabsPagesRefreshTakeDeleteAndLogistics() throws Exception {
        Activity a = orders();
        waitFor("current orders", () -> rows(a) == 2);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.btnReceive).getVisibility());
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.btnRecClothes).getVisibility());
        String taken = no(a, 0);
        row(a, 0).findViewById(R.id.btnReceive).performClick();
        waitFor("taken", () -> "接收成功!".equals(toast()));
        assertEquals(1, rows(a));
        pull(a, 300);
        assertEquals(0, rows(a));
        waitFor("refreshed", () -> rows(a) == 2);
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.btnRecClothes).getVisibility());

        tab(a, R.id.tvHostoryOrder, 5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvHostory).getVisibility());
        pull(a, -300);
        waitFor("no second page", () -> "没有更多数据了！".equals(toast()));
        assertEquals(5, rows(a));
        row(a, 0).findViewById(R.id.btnDel).performClick();
        AlertDialog d = alert();
        assertEquals("您确认删除!", shadowOf(d).getMessage());
        press(d, AlertDialog.BUTTON_POSITIVE);
        waitFor("deleted", () -> "删除成功!".equals(toast()));
        assertEquals(4, rows(a));
        pull(a, 300);
        assertEquals(0, rows(a));
        waitFor("deleted for good", () -> rows(a) == 4);

        list(a).performItemClick(null, 1, 0);
        Intent wuLiu = nextStarted(a);
        assertEquals(WuLiuActivity.class.getName(), wuLiu.getComponent().getClassName());
        assertEquals("3", wuLiu.getExtras().getString("state"));

        server.setRefundStatus("5", "1", "");
        tab(a, R.id.tvExitOrder, 1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.tvExit).getVisibility());
        assertEquals(R.drawable.ord_shangmenshouyi, customerSees(taken));
    }

    private static View saoMaRow(Activity saoMa, int i) {
        ListView lv = (ListView) saoMa.findViewById(R.id.lvSaoMa);
        return lv.getAdapter().getView(i, null, lv);
    }

    /** Row i's 扫码 → the scanner stand-in → the typed code → its result handed back. */
    private static void scan(Activity saoMa, int i, String code) {
        saoMaRow(saoMa, i).findViewById(R.id.btnSaoMa).performClick();
        Intent req = shadowOf(saoMa).getNextStartedActivityForResult().intent;
        Activity scanner = Robolectric.buildActivity(MipcaActivityCapture.class, req).setup().get();
        type(scanner, R.id.edBarCode, code);
        click(scanner, R.id.btnScanOk);
        assertTrue(scanner.isFinishing());
        shadowOf(saoMa).receiveResult(req, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    private static String code(Activity saoMa, int i) {
        return ((TextView) saoMaRow(saoMa, i).findViewById(R.id.tvBarCode)).getText().toString();
    }

    @Test
    public void scanningEachItemThenConfirmingReceivesTheOrder() throws Exception {
        Activity a = orders();
        waitFor("current orders", () -> rows(a) == 2);
        String no = no(a, 1);
        row(a, 1).findViewById(R.id.btnRecClothes).performClick();
        Activity saoMa = follow(a);
        ListView lv = (ListView) saoMa.findViewById(R.id.lvSaoMa);
        waitFor("the goods rows", () -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(no, ((TextView) saoMa.findViewById(R.id.tvOrderNo)).getText().toString());

        click(saoMa, R.id.linBack);
        AlertDialog leave = alert();
        assertEquals("未完成扫码，退出将清空!", shadowOf(leave).getMessage());
        press(leave, AlertDialog.BUTTON_POSITIVE);
        assertFalse(saoMa.isFinishing());

        scan(saoMa, 0, "20000000001");
        assertEquals("条形码录入重复或者长度有误", toast());
        scan(saoMa, 0, "200000000001");
        assertEquals("200000000001", code(saoMa, 0));
        click(saoMa, R.id.btnSubBarCode);
        assertEquals("扫码未完成,请核查!", toast());
        scan(saoMa, 1, "200000000001");
        assertEquals("条形码录入重复或者长度有误", toast());
        assertEquals("", code(saoMa, 1));
        settle(300);
        assertEquals("nothing sent", "1", record("orders", "3").get("proStatus").getAsString());

        scan(saoMa, 1, "200000000002");
        assertEquals("200000000002", code(saoMa, 1));
        click(saoMa, R.id.btnSubBarCode);
        waitFor("confirmed", saoMa::isFinishing);
        assertEquals("提交成功", toast());
        assertEquals("200000000002",
                record("orders", "3").getAsJsonArray("pieces").get(1).getAsJsonObject().get("barcode").getAsString());
        assertEquals(R.drawable.ord_xiyi, customerSees(no));
    }
}
