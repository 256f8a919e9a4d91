/*
 * Tests the order list (OrderActivity) against the server's seeded orders, whose row pictures and
 * buttons follow each order's status. Helpers post straight to the server to add orders or read
 * them back, and drag sends raw touch events to the PullToRefreshListView to load more or reload.
 * Rows are found by position, with the loading header at list position 0, so row(lv, i) is order
 * index i. The first test checks paging by ten, state buttons, the logistics step and opening a
 * detail; the second checks cancel, receive, delete and rate as seen on the server and on the row.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.*;

import com.fenrivia.jms.activity.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.*;
import org.junit.Test;

import java.net.*;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends JmsTestBase {
    /**
     * Set by each test before list or row is used.
     */
    OrderActivity orders;

    /** The stand-in server's reply data. */
    static Object post(String path, String form) throws Exception {
        // Talks to the server directly, not through the app; setDoOutput makes the request a POST
        // carrying the form.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).get("data");
    }

    /** Submits an order as the cart does; returns its id. */
    static String newOrder(String extra, String goods, int num) throws Exception {
        // extra is inserted as written before "customer", so a non-empty one must end with a
        // comma; newOrder("", "1101", 1) posts
        // {"customer":"1","orderStat":[{"goods":"1101","num":"1"}]}.
        String d = "{" + extra + "\"customer\":\"1\",\"orderStat\":[{\"goods\":\"" + goods + "\",\"num\":\"" + num + "\"}]}";
        return ((JSONObject) post("/mobile/order/saveOrder", "data=" + URLEncoder.encode(d, "UTF-8"))).getString("id");
    }

    static String serverOrder(String orderId, String key) throws Exception {
        return ((JSONObject) post("/mobile/order/getOrderDetail", "orderId=" + orderId)).getString(key);
    }

    static <T extends View> T find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static String img(Object root, int id) {
        ImageView v = find(root, id);
        // Gives the resource name the drawable was created from, such as ord_weifukuan, so
        // pictures compare by name.
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    /** The i-th order's row (row 0: the loading header). */
    static View row(ListView lv, int i) {
        // List position i + 1 skips the header; selecting it scrolls the row into view and settle
        // lets the layout run.
        lv.setSelection(i + 1);
        settle(60);
        // Children are indexed from the first visible position, not from the top of the list.
        return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
    }

    static void tap(ListView lv, int i, int button) {
        row(lv, i).findViewById(button).performClick();
    }

    /** Picture and buttons: Q 取消, W 查看物流, F 确认收货, P 评价, D 删除. */
    static String state(View row) {
        int[] ids = {R.id.btnQuXiao, R.id.btnWuliu, R.id.btnFinish, R.id.btnPingjia, R.id.btnDel};
        String s = img(row, R.id.ivState) + " ";
        for (int k = 0; k < ids.length; k++) {
            // The letters follow the order of ids, so a received order gives "ord_yishouhuo WPD".
            s += row.findViewById(ids[k]).isShown() ? "QWFPD".charAt(k) : "";
        }
        return s;
    }

    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        for (int a : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // All three events share one timestamp; y goes from 200 to 200 + dy, so a negative dy
            // drags up (load more) and a positive one pulls down (reload).
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, a, 100, a == MotionEvent.ACTION_DOWN ? 200 : 200 + dy, 0));
        }
    }

    ListView list(int rows) {
        ListView lv = ((PullToRefreshListView) orders.findViewById(R.id.lvDingdan)).getRefreshableView();
        // The count includes the header, so ten orders mean a count of 11.
        waitFor(rows + " orders", () -> lv.getCount() == 1 + rows);
        return lv;
    }

    @Test
    public void ordersByTenWithStateButtonsAndStepsPullsAndRowOpensDetail() throws Exception {
        newOrder("", "1101", 1);
        // With the nine seeded orders this makes 11, one more than the first page of ten.
        newOrder("", "1102", 2); // 11 orders
        login(CUSTOMER, PASSWORD);
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivXiyi);
        Activity host = follow(launcher);
        click(host, R.id.linMyInfo);
        ((ListView) host.findViewById(R.id.lvMyInfoMenu)).performItemClick(null, 1, 1); // 我的订单
        orders = follow(host);
        ListView lv = list(10);
        // The two new orders come first, so index 2 is seeded order 1.
        View r = row(lv, 2), ptr = orders.findViewById(R.id.lvDingdan); // r: seeded order 1
        assertEquals("20240509100000001 26 2024-05-09 10:00:00",
                text(r, R.id.tvOrderNo) + " " + text(r, R.id.tvPrice) + " " + text(r, R.id.tvTime));

        row(lv, 9);
        // Dragging up from the last row loads the second page, holding the 11th order.
        drag(ptr, -300);
        list(11);
        // seeded orders 1..9 (states 0 1 8 2 3 4 5 6 7): picture, buttons, logistics step
        String[] want = {"weifukuan Q", "xiadanchenggong W 2", "shangmenshouyi W 3", "shangmenshouyi W 3", "xiyi W 4",
                "songyi WF 5", "yishouhuo WPD 6", "quxiao D", "wancheng WPD 6"};
        for (int i = 0; i < want.length; i++) {
            r = row(lv, 2 + i);
            // The step digit is dropped and "ord_" added to get the picture name; "quxiao D" has
            // no step, so its logistics button is not tapped.
            assertEquals("ord_" + want[i].replaceAll(" \\d", ""), state(r));
            if (want[i].matches(".* \\d")) {
                r.findViewById(R.id.btnWuliu).performClick();
                // The logistics screen shows the step picture liu_cheng_<digit> for the order's
                // state.
                assertEquals(want[i], "liu_cheng_" + want[i].charAt(want[i].length() - 1), img(follow(orders), R.id.ivLiuCheng));
            }
        }
        drag(ptr, -300);
        // A further load finds nothing more and says so in a toast.
        waitFor("end", () -> "没有更多数据了！".equals(toast()));

        setOrderStatus("2", "3");
        for (int k = 0; k < 20 && lv.canScrollVertically(-1); k++) { // back to the top
            lv.scrollListBy(-200);
            settle(30);
        }
        // Pulling down from the top reloads the first page, which must show order 2 with its new
        // status 3 picture, ord_xiyi.
        drag(ptr, 300);
        waitFor("reload", () -> lv.getCount() == 1 + 10 && "ord_xiyi".equals(img(row(lv, 3), R.id.ivState)));

        // Position 3 is index 2 after the header, seeded order 1.
        lv.performItemClick(row(lv, 2), 3, 3);
        Activity detail = follow(orders);
        waitFor("detail", () -> text(detail, R.id.tvOrderNo).equals("20240509100000001"));
    }

    @Test
    public void rowActionsCancelReceiveDeleteAndRateReachServerAndRow() throws Exception {
        login(CUSTOMER, PASSWORD);
        orders = open(OrderActivity.class);
        ListView lv = list(9);
        // The row still shows unpaid, but the server now refuses the cancel and the row must not
        // change.
        setOrderStatus("1", "1"); // paid meanwhile: the server refuses, the row stays
        tap(lv, 0, R.id.btnQuXiao);
        waitFor("refusal", () -> "订单已付款，无法取消".equals(toast()));
        assertEquals("ord_weifukuan Q", state(row(lv, 0)));

        setOrderStatus("1", "0");
        tap(lv, 0, R.id.btnQuXiao);
        waitFor("cancel", () -> "取消成功!".equals(toast()));
        // A cancelled row shows ord_quxiao with only delete, and the server stores status 6.
        assertEquals("ord_quxiao D 6", state(row(lv, 0)) + " " + serverOrder("1", "status"));

        tap(lv, 5, R.id.btnFinish); // order 6, delivered
        waitFor("receipt", () -> "确认收货成功!".equals(toast()));
        // Confirming receipt sets status 5 on the server and gives the row rate and delete
        // buttons.
        assertEquals("ord_yishouhuo WPD 5", state(row(lv, 5)) + " " + serverOrder("6", "status"));

        tap(lv, 7, R.id.btnDel); // order 8, cancelled
        list(8);
        // Deleting order 8 removes it on the server as well as from the list.
        assertEquals(8, ((JSONArray) post("/mobile/order/getOrders", "userId=1")).length());

        tap(lv, 6, R.id.btnPingjia); // order 7, received
        Activity pj = follow(orders);
        waitFor("form", () -> pj.findViewById(R.id.btnSubbit).isShown());
        ((RatingBar) find(pj, R.id.rbXiyiPj)).setRating(4);
        ((RatingBar) find(pj, R.id.rbShouyiPj)).setRating(2);
        ((RatingBar) find(pj, R.id.rbSongyiPj)).setRating(5);
        type(pj, R.id.edPjContent, "叠得很整齐");
        click(pj, R.id.btnSubbit);
        waitFor("save", pj::isFinishing);
        assertEquals("保存成功!", toast());

        tap(lv, 6, R.id.btnPingjia);
        Activity again = follow(orders);
        waitFor("rating", () -> text(again, R.id.edPjContent).equals("叠得很整齐"));
        // The reopened form shows the saved ratings and text, and hides submit so the rating
        // cannot be sent again.
        assertEquals("4.0 2.0 false", ((RatingBar) find(again, R.id.rbXiyiPj)).getRating() + " "
                + ((RatingBar) find(again, R.id.rbShouyiPj)).getRating() + " " + again.findViewById(R.id.btnSubbit).isShown());
    }
}
