/*
 * Robolectric tests for the cart screen, run against the test server from JmsTestBase. Each test
 * first fills this device's cart through the server, then opens XuanHaoActivity and drives its
 * views. Because the screen's replies arrive asynchronously, each test waits with waitFor before
 * it compares the screen text with the numbers the server keeps. call, add and count form a small
 * client keyed by the same device id the app uses. handBack passes a finished screen's result back
 * to the cart, which Robolectric does not do by itself.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.jms.activity.*;
import com.fenrivia.jms.util.DisplayUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.*;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class CartTest extends JmsTestBase {

    /**
     * Expected address text. HOME is the customer's default address, and OFFICE is the second row
     * of the address list.
     */
    private static final String HOME = "杭州市西湖区文一小区3幢2单元501室";
    private static final String OFFICE = "杭州市拱墅区和睦小区8幢101室";

    /** Calls the server as this device (fills the cart, reads back what was saved). */
    private static JsonObject call(String path, String... kv) throws Exception {
        // The varargs are read as name/value pairs. Names go in raw and values are URL-encoded as
        // UTF-8. An odd count throws at kv[i + 1], and a trailing '&' is left on the body.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8")).append('&');
        }
        // The path is appended to the test server's base URL.
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        // Turning on output makes the request a POST with the form body below.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The whole reply is read and parsed as one JSON object. A reply that is not an object
        // makes getAsJsonObject throw, and an HTTP error status makes getInputStream throw.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static String imei() {
        // This is the same id the app derives from the application, so carts filled here are the
        // carts the activity loads.
        return DisplayUtil.getImei(RuntimeEnvironment.getApplication());
    }

    private static void add(String goods, int num) throws Exception {
        // Each call stores one goods id with a quantity. The prices seen in these tests are 8 for
        // 1101, 6 for 1102 and 10 for 1201.
        call("/mobile/shopCartCtrl/save", "imei", imei(), "goods", goods, "num", String.valueOf(num));
    }

    /**
     * The server reports total pieces, not rows. For example, quantities 1 and 3 give 4.
     */
    private static int count() throws Exception {
        return call("/mobile/shopCartCtrl/getShopCartCount", "imei", imei())
                .getAsJsonObject("data").get("count").getAsInt();
    }

    private static String text(Activity a, int id) {
        // The search starts at the decor view, so it finds views anywhere in the window.
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        // A missing id gives a NullPointerException, and a view that is not a TextView gives a
        // ClassCastException.
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void handBack(XuanHaoActivity cart, ShadowActivity.IntentForResult r, Activity callee) {
        // r is the request recorded when the cart started the callee. The callee's result code and
        // intent go to the cart's onActivityResult.
        shadowOf(cart).receiveResult(r.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    @Test
    public void checkoutAfterLoginSavesTheOrderWithEachAddressUnderItsLabel() throws Exception {
        add("1101", 2);
        add("1201", 1);
        XuanHaoActivity cart = open(XuanHaoActivity.class);
        ListView rows = cart.findViewById(R.id.lvXuanhao);
        // The list loads asynchronously, so the test waits until the adapter exists and holds both
        // rows.
        waitFor("the cart", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);

        click(cart, R.id.linSelectRecAdd);
        // peek leaves the request queued so follow can still open it, and r is kept for handBack.
        ShadowActivity.IntentForResult r = shadowOf(cart).peekNextStartedActivityForResult();
        // The user is not logged in yet, so choosing a delivery address leads to the login screen.
        LoginActivity login = follow(cart);
        type(login, R.id.edUserName, CUSTOMER);
        type(login, R.id.edPwd, PASSWORD);
        click(login, R.id.btnLogin);
        // A successful login finishes the login screen.
        waitFor("the login", login::isFinishing);
        handBack(cart, r, login);
        // After the result arrives, the cart fetches the default address and puts it under both
        // labels.
        waitFor("the default address", () -> text(cart, R.id.tvRecAddrssUser).contains(HOME));
        assertEquals("送货地址：" + HOME, text(cart, R.id.tvRecAddrssUser));
        assertEquals("取货地址：" + HOME, text(cart, R.id.tvGetAddrssUser));

        click(cart, R.id.linSelectGetAdd);
        r = shadowOf(cart).peekNextStartedActivityForResult();
        SelectAddressActivity select = follow(cart);
        ListView list = select.findViewById(R.id.addressLv);
        waitFor("the addresses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Position 1 picks the second saved address, and only the pickup label changes.
        list.performItemClick(null, 1, 1);
        handBack(cart, r, select);
        assertEquals("取货地址：" + OFFICE, text(cart, R.id.tvGetAddrssUser));

        type(cart, R.id.edBeiZhu, "衬衫别熨");
        click(cart, R.id.btnJieSuan);
        waitFor("the order", cart::isFinishing);
        OrderDetailActivity detail = follow(cart);
        // The order number appears once the detail reply has been loaded.
        waitFor("the order detail", () -> !text(detail, R.id.tvOrderNo).isEmpty());
        // Each address must still sit beside its own label after the order goes through the
        // server.
        assertEquals("取货地址：" + OFFICE, text(detail, R.id.tvRecAddrssUser));
        assertEquals("送货地址：" + HOME, text(detail, R.id.tvGetAddrssUser));
        // 2 × 8 for goods 1101 plus 1 × 10 for goods 1201 gives 26.0.
        assertEquals("26.0", text(detail, R.id.tvOrderMoney));
        // Checking out empties the cart on the server.
        assertEquals(0, count());
        // The order id the cart passed in the "orderid" extra is used to read the saved order
        // back, so the remark can be checked.
        JsonObject saved = call("/mobile/order/getOrderDetail", "orderId",
                detail.getIntent().getStringExtra("orderid")).getAsJsonObject("data");
        assertEquals("衬衫别熨", saved.get("remark").getAsString());
    }

    @Test
    public void plusMinusDeleteAndClearChangeTheCartOnTheServer() throws Exception {
        add("1101", 1);
        add("1102", 2);
        XuanHaoActivity cart = open(XuanHaoActivity.class);
        ListView rows = cart.findViewById(R.id.lvXuanhao);
        waitFor("the cart", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // getView builds a fresh row from the adapter's data, so each later check calls it again
        // instead of reusing a stale view.
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("T恤 ￥6.00 2", text(row, R.id.tvName) + " " + text(row, R.id.tvPrice) + " " + text(row, R.id.item_number));
        row.findViewById(R.id.item_increase).performClick();
        // Raising 1102 from 2 to 3 gives 1 × 8 + 3 × 6 = 26.0, and the server count becomes 1 + 3
        // = 4.
        waitFor("the total", () -> text(cart, R.id.tvTotalMoney).equals("合计:￥ 26.0"));
        assertEquals(4, count());
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_reduce).performClick();
        // Lowering it back gives 8 + 2 × 6 = 20.0 and a count of 3.
        waitFor("the total", () -> text(cart, R.id.tvTotalMoney).equals("合计:￥ 20.0"));
        assertEquals(3, count());

        // Lowering a row that holds 1 piece asks whether to delete it instead of going to 0.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_reduce).performClick();
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("是否删除!", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the row to go", () -> rows.getAdapter().getCount() == 1);
        // Only the two pieces of 1102 remain.
        assertEquals(2, count());

        click(cart, R.id.btnClear);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the cart to empty", () -> rows.getAdapter().getCount() == 0);
        assertEquals(0, count());

        // The delivery time dialog still opens after the cart has been cleared.
        click(cart, R.id.linTime);
        AlertDialog time = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(time.isShowing());
        assertEquals(cart.getString(R.string.promptly_txt),
                time.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void aCartThatDidNotLoadCanStillBeCleared() throws Exception {
        add("1101", 1);
        // Port 1 on the loopback address refuses connections, so the first list request fails and
        // a toast appears.
        System.setProperty("jms.server", "http://127.0.0.1:1"); // the list does not get through
        XuanHaoActivity cart = open(XuanHaoActivity.class);
        waitFor("the failed list", () -> toast() != null);
        // The server is restored before clearing, so the clear request reaches it even though no
        // list was ever shown.
        System.setProperty("jms.server", server.getUrl());
        click(cart, R.id.btnClear);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The total resets to zero even though the list never loaded.
        waitFor("the cleared total", () -> text(cart, R.id.tvTotalMoney).equals("合计：￥ 0.0"));
        assertEquals(0, count());
    }

    @Test
    public void eachReplyChangesItsOwnRowAndARejectedChangeLeavesTheRow() throws Exception {
        add("1101", 1);
        add("1102", 2);
        XuanHaoActivity cart = open(XuanHaoActivity.class);
        ListView rows = cart.findViewById(R.id.lvXuanhao);
        waitFor("the cart", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        // Both increases are sent before either reply comes back. The test checks that each reply
        // updates only the row it belongs to.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_increase).performClick();
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.item_increase).performClick();
        // 2 × 8 + 3 × 6 = 34.0, with 2 + 3 = 5 pieces on the server.
        waitFor("both replies", () -> text(cart, R.id.tvTotalMoney).equals("合计:￥ 34.0"));
        assertEquals("2", text(rows.getAdapter().getView(0, null, rows), R.id.item_number));
        assertEquals("3", text(rows.getAdapter().getView(1, null, rows), R.id.item_number));
        assertEquals(5, count());

        // The server cart is emptied behind the screen's back, so the next change is refused.
        call("/mobile/shopCartCtrl/clear", "imei", imei());
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_increase).performClick();
        waitFor("the refusal", () -> "购物车中没有该商品".equals(toast()));
        // The refused change leaves both the row quantity and the total as they were.
        assertEquals("2", text(rows.getAdapter().getView(0, null, rows), R.id.item_number));
        assertEquals("合计:￥ 34.0", text(cart, R.id.tvTotalMoney));
    }

    @Test
    public void checkoutNeedsGoodsAndAddressesAndANewAddressFillsItsBlock() throws Exception {
        // The user is not logged in and the cart is empty. Checkout stops at the empty-cart toast.
        XuanHaoActivity empty = open(XuanHaoActivity.class);
        click(empty, R.id.btnJieSuan);
        assertEquals("购物车为空,请选择商品!", toast());

        add("1101", 1);
        // Deleting address ids 1 and 2 leaves the customer with no saved address.
        call("/mobile/user/useraddress/delete", "id", "1");
        call("/mobile/user/useraddress/delete", "id", "2");
        // Logging in first means that choosing an address later opens the new-address form instead
        // of the login screen.
        login(CUSTOMER, PASSWORD);
        XuanHaoActivity cart = open(XuanHaoActivity.class);
        waitFor("the cart", () -> ((ListView) cart.findViewById(R.id.lvXuanhao)).getAdapter() != null);
        // Pending replies get time to arrive before checkout is tried.
        settle(300);
        click(cart, R.id.btnJieSuan);
        assertEquals("地址不可为空", toast());

        click(cart, R.id.linSelectRecAdd);
        ShadowActivity.IntentForResult r = shadowOf(cart).peekNextStartedActivityForResult();
        InsertAddressActivity insert = follow(cart);
        for (int id : new int[]{R.id.etCity, R.id.etCounty, R.id.etVillage}) {
            // On touch-up, each region field opens a dialog of choices. The test picks the first
            // choice and closes the dialog before moving to the next field.
            insert.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            waitFor("the choices", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                    && ShadowAlertDialog.getLatestAlertDialog().getListView() != null);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
        }
        type(insert, R.id.etAddress, "5幢1号");
        type(insert, R.id.etConsignee, "王五");
        type(insert, R.id.etNum, "13800000009");
        click(insert, R.id.btnInsert);
        waitFor("the new address", insert::isFinishing);
        handBack(cart, r, insert);
        // The new address is built from the chosen regions and the typed detail. It fills only the
        // delivery block, so the pickup block stays empty.
        assertEquals("送货地址：杭州市西湖区文一小区5幢1号", text(cart, R.id.tvRecAddrssUser));
        assertEquals("取货地址：", text(cart, R.id.tvGetAddrssUser));
    }
}
