package com.fenrivia.jms;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fenrivia.jms.activity.OrderActivity;
import com.fenrivia.jms.activity.OrderDetailActivity;
import com.fenrivia.jms.activity.ShouXiClothesActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends JmsTestBase {

    /** Posts a form to the stand-in server (test set-up and checks of its state) and returns the reply's data. */
    static Object post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).get("data");
        }
    }

    /** A new unpaid order of the customer, as the cart submits it; returns its id. */
    static String newOrder(String goods, int num) throws Exception {
        String data = "{\"customer\":\"1\",\"orderStat\":[{\"goods\":\"" + goods + "\",\"num\":\"" + num + "\"}]}";
        return ((JSONObject) post("/mobile/order/saveOrder", "data=" + URLEncoder.encode(data, "UTF-8"))).getString("id");
    }

    static String serverStatus(String orderId) throws Exception {
        return ((JSONObject) post("/mobile/order/getOrderDetail", "orderId=" + orderId)).getString("status");
    }

    static View find(Object root, int id) {
        return root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
    }

    static String img(Object root, int id) {
        ImageView v = (ImageView) find(root, id);
        return v.getResources().getResourceEntryName(shadowOf(v.getDrawable()).getCreatedFromResId());
    }

    static String text(Object root, int id) {
        return ((TextView) find(root, id)).getText().toString();
    }

    static ListView list(Activity orders) {
        return ((PullToRefreshListView) orders.findViewById(R.id.lvDingdan)).getRefreshableView();
    }

    /** The laid-out row of the i-th order (the list's row 0 is the loading header). */
    static View row(ListView lv, int i) {
        lv.setSelection(i + 1);
        settle(60);
        return lv.getChildAt(i + 1 - lv.getFirstVisiblePosition());
    }

    /** The row's visible buttons: Q 取消, W 查看物流, F 确认收货, P 评价, D 删除. */
    static String buttons(View row) {
        int[] ids = {R.id.btnQuXiao, R.id.btnWuliu, R.id.btnFinish, R.id.btnPingjia, R.id.btnDel};
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < ids.length; k++) {
            if (row.findViewById(ids[k]).getVisibility() == View.VISIBLE) {
                sb.append("QWFPD".charAt(k));
            }
        }
        return sb.toString();
    }

    /** A finger drag on the pull-to-refresh list: down, one move by dy pixels, up. */
    static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    static OrderActivity openOrders() {
        login(CUSTOMER, PASSWORD);
        OrderActivity orders = open(OrderActivity.class);
        waitFor("the orders", () -> list(orders).getCount() > 1);
        return orders;
    }

    @Test
    public void myOrdersPageByTenPullUpForMorePullDownReloadsAndARowOpensItsDetail() throws Exception {
        newOrder("1101", 1);
        newOrder("1102", 2);
        login(CUSTOMER, PASSWORD);
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivXiyi);
        Activity host = follow(launcher);
        click(host, R.id.linMyInfo);
        ((ListView) host.findViewById(R.id.lvMyInfoMenu)).performItemClick(null, 1, 1); // 我的订单
        OrderActivity orders = follow(host);
        ListView lv = list(orders);
        View ptr = orders.findViewById(R.id.lvDingdan);
        waitFor("page 1", () -> lv.getCount() == 1 + 10);

        View r = row(lv, 2);
        assertEquals("20240509100000001", text(r, R.id.tvOrderNo));
        assertEquals("2024-05-09 10:00:00", text(r, R.id.tvTime));
        assertTrue(text(r, R.id.tvPrice).startsWith("26"));

        row(lv, 9);
        drag(ptr, -300);
        waitFor("page 2", () -> lv.getCount() == 1 + 11);
        assertEquals("ord_wancheng", img(row(lv, 10), R.id.ivState)); // order 9, the oldest
        drag(ptr, -300);
        waitFor("the end", () -> "没有更多数据了！".equals(toast()));
        assertEquals(1 + 11, lv.getCount());

        server.setOrderStatus("2", "3");
        for (int k = 0; k < 20 && lv.canScrollVertically(-1); k++) { // scroll back to the top
            lv.scrollListBy(-200);
            settle(30);
        }
        drag(ptr, 300);
        waitFor("the reload", () -> lv.getCount() == 1 + 10 && "ord_xiyi".equals(img(row(lv, 3), R.id.ivState)));

        lv.performItemClick(row(lv, 2), 3, 3);
        Activity detail = follow(orders);
        assertEquals(OrderDetailActivity.class, detail.getClass());
        waitFor("the detail", () -> text(detail, R.id.tvOrderNo).equals("20240509100000001"));
    }

    @Test
    public void eachStateShowsItsPictureAndButtonsAndLogisticsMarksItsStep() throws Exception {
        OrderActivity orders = openOrders();
        ListView lv = list(orders);
        // seeded orders 1..9, newest first: state, picture, buttons, logistics step
        String[][] want = {
                {"0", "ord_weifukuan", "Q", null}, {"1", "ord_xiadanchenggong", "W", "liu_cheng_2"},
                {"8", "ord_shangmenshouyi", "W", "liu_cheng_3"}, {"2", "ord_shangmenshouyi", "W", "liu_cheng_3"},
                {"3", "ord_xiyi", "W", "liu_cheng_4"}, {"4", "ord_songyi", "WF", "liu_cheng_5"},
                {"5", "ord_yishouhuo", "WPD", "liu_cheng_6"}, {"6", "ord_quxiao", "D", null},
                {"7", "ord_wancheng", "WPD", "liu_cheng_6"}};
        for (int i = 0; i < want.length; i++) {
            View r = row(lv, i);
            assertEquals("state " + want[i][0], want[i][1], img(r, R.id.ivState));
            assertEquals("state " + want[i][0], want[i][2], buttons(r));
            if (want[i][3] != null) {
                r.findViewById(R.id.btnWuliu).performClick();
                Activity wuLiu = follow(orders);
                assertEquals("state " + want[i][0], want[i][3], img(wuLiu, R.id.ivLiuCheng));
            }
        }
    }

    @Test
    public void cancelConfirmAndDeleteChangeTheServerAndTheRowAndARefusalLeavesTheRow() throws Exception {
        OrderActivity orders = openOrders();
        ListView lv = list(orders);

        server.setOrderStatus("1", "1"); // paid meanwhile: the server refuses, the row stays
        row(lv, 0).findViewById(R.id.btnQuXiao).performClick();
        waitFor("the refusal", () -> "订单已付款，无法取消".equals(toast()));
        assertEquals("ord_weifukuan", img(row(lv, 0), R.id.ivState));

        server.setOrderStatus("1", "0");
        row(lv, 0).findViewById(R.id.btnQuXiao).performClick();
        waitFor("the cancel", () -> "取消成功!".equals(toast()));
        assertEquals("ord_quxiao", img(row(lv, 0), R.id.ivState));
        assertEquals("D", buttons(row(lv, 0)));
        assertEquals("6", serverStatus("1"));

        row(lv, 5).findViewById(R.id.btnFinish).performClick(); // order 6, delivered
        waitFor("the receipt", () -> "确认收货成功!".equals(toast()));
        assertEquals("ord_yishouhuo", img(row(lv, 5), R.id.ivState));
        assertEquals("5", serverStatus("6"));

        row(lv, 7).findViewById(R.id.btnDel).performClick(); // order 8, cancelled
        waitFor("the delete", () -> lv.getCount() == 1 + 8);
        assertEquals("20240501100000009", text(row(lv, 7), R.id.tvOrderNo));
        assertEquals(8, ((JSONArray) post("/mobile/order/getOrders", "userId=1")).length());
    }

    @Test
    public void ratingNeedsAllStarsIsSavedAndARatedOrderShowsItsRating() throws Exception {
        OrderActivity orders = openOrders();
        ListView lv = list(orders);
        row(lv, 6).findViewById(R.id.btnPingjia).performClick(); // order 7, received
        Activity pj = follow(orders);
        waitFor("the rating form", () -> pj.findViewById(R.id.btnSubbit).getVisibility() == View.VISIBLE);
        assertEquals("20240503100000007", text(pj, R.id.tvOrderNo));
        ((RatingBar) pj.findViewById(R.id.rbXiyiPj)).setRating(4);
        click(pj, R.id.btnSubbit);
        assertEquals("收衣服务未评分", toast());
        ((RatingBar) pj.findViewById(R.id.rbShouyiPj)).setRating(2);
        ((RatingBar) pj.findViewById(R.id.rbSongyiPj)).setRating(5);
        type(pj, R.id.edPjContent, "叠得很整齐");
        click(pj, R.id.btnSubbit);
        waitFor("the save", pj::isFinishing);
        assertEquals("保存成功!", toast());

        row(lv, 6).findViewById(R.id.btnPingjia).performClick();
        Activity again = follow(orders);
        waitFor("the saved rating", () -> text(again, R.id.edPjContent).equals("叠得很整齐"));
        assertEquals(4f, ((RatingBar) again.findViewById(R.id.rbXiyiPj)).getRating(), 0);
        assertEquals(2f, ((RatingBar) again.findViewById(R.id.rbShouyiPj)).getRating(), 0);
        assertEquals("不满意", text(again, R.id.tvShouYiPj));
        assertEquals(View.GONE, again.findViewById(R.id.btnSubbit).getVisibility());
    }
}
