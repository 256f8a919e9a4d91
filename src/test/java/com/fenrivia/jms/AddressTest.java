/*
 * Robolectric tests of the address list, the add and edit form, delete, and the cart's address
 * picker, run against the test server for the customer with userId 1. Screens are compared as
 * text. rows flattens each list row into its visible texts joined by '|'. pick returns the choices
 * a region dialog offered. Some tests change the server directly over HTTP, then check that the
 * reload awaited by showAgain picks the change up.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivia.jms.activity.InsertAddressActivity;
import com.fenrivia.jms.activity.MyAddressActivity;
import com.fenrivia.jms.activity.MyInfoActivity;
import com.fenrivia.jms.activity.SelectAddressActivity;
import com.fenrivia.jms.activity.ShouXiClothesActivity;
import com.fenrivia.jms.activity.XuanHaoActivity;
import com.fenrivia.jms.entity.JmsAddress;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AddressTest extends JmsTestBase {

    /**
     * The two seeded addresses as rows shows them: consignee, phone, the 默认 label on the default
     * only, then city, county, village and detail run together. ROW2's label is hidden, so it adds
     * nothing.
     */
    static final String ROW1 = "张三|13800000001|默认|杭州市西湖区文一小区3幢2单元501室";
    static final String ROW2 = "张三(公司)|13800000001|杭州市拱墅区和睦小区8幢101室";

    @Test
    public void myAddressListsTheAddressesOpensAddOrEditAndReloadsWhenShownAgain() throws Exception {
        login(CUSTOMER, PASSWORD);
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivXiyi);
        Activity host = follow(launcher);
        click(host, R.id.linMyInfo);
        click(host, R.id.ivHeads);
        Activity info = follow(host);
        click(info, R.id.lindefuAddress);
        ActivityController<Activity> my = next(info);
        assertEquals(ROW1 + "\n" + ROW2, rows(my.get()));

        click(my.get(), R.id.btnAddAddress);
        Activity add = follow(my.get());
        // Add mode has the new-address title and no delete button; clicking row 1 instead opens
        // the same form filled with the second address.
        assertEquals("新增地址", text(add, R.id.tvAbove));
        assertEquals(View.GONE, add.findViewById(R.id.btnDel).getVisibility());

        ListView lv = my.get().findViewById(R.id.addressLv);
        lv.performItemClick(null, 1, 1);
        Activity edit = follow(my.get());
        assertEquals("修改地址", text(edit, R.id.tvAbove));
        assertEquals("张三(公司)", text(edit, R.id.etConsignee));
        assertEquals("拱墅区", text(edit, R.id.etCounty));

        // Renames address 2 on the server while the list is covered; only the reload on return
        // shows 李四.
        serverSave("{\"id\":\"2\",\"consignee\":\"李四\"}");
        showAgain(my);
        waitFor("the reloaded list", () -> rows(my.get()).contains("李四"));
    }

    @Test
    public void addPicksCityCountyVillageAndTheDefaultBoxMakesItTheDefault() throws Exception {
        login(CUSTOMER, PASSWORD);
        ActivityController<Activity> my = myAddresses();
        click(my.get(), R.id.btnAddAddress);
        Activity add = follow(my.get());
        // pick returns the rows offered before choosing one. Row 1 of the cities, 宁波市, leads to
        // its counties, and row 0, 海曙区, leads to its single village.
        assertEquals("杭州市,宁波市", pick(add, R.id.etCity, 1));
        assertEquals("海曙区,江北区", pick(add, R.id.etCounty, 0));
        assertEquals("月湖小区", pick(add, R.id.etVillage, 0));
        type(add, R.id.etAddress, "5号楼");
        type(add, R.id.etConsignee, "王五");
        type(add, R.id.etNum, "13711112222");
        ((CheckBox) add.findViewById(R.id.cbIsDuf)).setChecked(true);
        click(add, R.id.btnInsert);
        waitFor("the save", add::isFinishing);
        assertEquals("新增成功！", toast());

        showAgain(my);
        waitFor("the new address", () -> rows(my.get()).split("\n").length == 3);
        // The new default takes the 默认 label off 张三's row and comes last. Its address joins city,
        // county, village and the typed detail.
        assertEquals("张三|13800000001|杭州市西湖区文一小区3幢2单元501室\n" + ROW2
                + "\n王五|13711112222|默认|宁波市海曙区月湖小区5号楼", rows(my.get()));
    }

    @Test
    public void pickersGoInOrderAndBlankFieldsAreReportedInOrderWithNothingSent() throws Exception {
        login(CUSTOMER, PASSWORD);
        // Snapshot of the server's list, compared at the end to show that no save reached it.
        String before = onServer();
        Activity add = open(InsertAddressActivity.class);
        click(add, R.id.btnInsert);
        assertEquals("城市不能为空!", toast());
        // Tapping the county before any city is refused with a notice and no dialog; tap reset
        // ShadowDialog, so null means none opened.
        tap(add, R.id.etCounty);
        assertEquals("请先选择城市", toast());
        assertNull(ShadowDialog.getLatestDialog());

        pick(add, R.id.etCity, 1);
        click(add, R.id.btnInsert);
        assertEquals("区不能为空!", toast());
        // 宁波市's second county, 江北区, has no villages, so the village tap ends with a notice and a
        // dialog that is no longer showing.
        pick(add, R.id.etCounty, 1);
        tap(add, R.id.etVillage);
        waitFor("the notice", () -> "您选择的地区暂时不支持!".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(add, R.id.btnInsert);
        assertEquals("小区不能为空!", toast());

        pick(add, R.id.etCounty, 0);
        pick(add, R.id.etVillage, 0);
        type(add, R.id.etAddress, "5号楼");
        // Re-picking the city clears county and village, and the detail typed earlier is empty
        // again by the next save attempt.
        pick(add, R.id.etCity, 0);
        assertEquals("杭州市||", text(add, R.id.etCity) + "|" + text(add, R.id.etCounty) + "|" + text(add, R.id.etVillage));
        assertEquals("西湖区,拱墅区", pick(add, R.id.etCounty, 0));
        pick(add, R.id.etVillage, 1);
        click(add, R.id.btnInsert);
        assertEquals("详细地址不能为空!", toast());
        type(add, R.id.etAddress, "5号楼");
        click(add, R.id.btnInsert);
        // Blank fields are reported one at a time in form order: city, county, village, detail,
        // consignee, then phone.
        assertEquals("收货人不能为空!", toast());
        type(add, R.id.etConsignee, "王五");
        click(add, R.id.btnInsert);
        assertEquals("电话不能为空!", toast());
        settle(300);
        assertFalse(add.isFinishing());
        // An unchanged server list means none of the refused saves went out.
        assertEquals(before, onServer());
    }

    @Test
    public void editIsPrefilledSavesTheChangeAndADefaultStaysDefault() throws Exception {
        login(CUSTOMER, PASSWORD);
        ActivityController<Activity> my = myAddresses();
        ListView lv = my.get().findViewById(R.id.addressLv);
        lv.performItemClick(null, 0, 0);
        Activity edit = follow(my.get());
        // All six fields are filled from the first address, matching ROW1's parts.
        assertEquals("杭州市|西湖区|文一小区|3幢2单元501室|张三|13800000001", text(edit, R.id.etCity) + "|"
                + text(edit, R.id.etCounty) + "|" + text(edit, R.id.etVillage) + "|" + text(edit, R.id.etAddress)
                + "|" + text(edit, R.id.etConsignee) + "|" + text(edit, R.id.etNum));
        // Editing the default hides the default box and shows delete.
        assertEquals(View.GONE, edit.findViewById(R.id.linIsDuf).getVisibility());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.btnDel).getVisibility());
        type(edit, R.id.etAddress, "3幢2单元502室");
        click(edit, R.id.btnInsert);
        waitFor("the save", edit::isFinishing);
        showAgain(my);
        // Only 501 became 502; ROW2 is untouched.
        assertEquals(ROW1.replace("501", "502") + "\n" + ROW2, rows(my.get()));

        lv.performItemClick(null, 1, 1);
        Activity other = follow(my.get());
        // For a non-default address the box is offered; ticking it moves the 默认 label from the
        // first row to the second.
        assertEquals(View.VISIBLE, other.findViewById(R.id.linIsDuf).getVisibility());
        ((CheckBox) other.findViewById(R.id.cbIsDuf)).setChecked(true);
        click(other, R.id.btnInsert);
        waitFor("the save", other::isFinishing);
        showAgain(my);
        assertEquals("张三|13800000001|杭州市西湖区文一小区3幢2单元502室\n" + ROW2.replace("|杭州", "|默认|杭州"), rows(my.get()));
    }

    @Test
    public void deleteInEditModeRemovesTheAddressOnServerAndList() throws Exception {
        login(CUSTOMER, PASSWORD);
        ActivityController<Activity> my = myAddresses();
        ((ListView) my.get().findViewById(R.id.addressLv)).performItemClick(null, 1, 1);
        Activity edit = follow(my.get());
        click(edit, R.id.btnDel);
        waitFor("the delete", edit::isFinishing);
        assertEquals("删除成功！", toast());
        // 和睦小区 occurs only in ROW2's address, so its absence shows the server dropped that
        // address.
        assertFalse(onServer().contains("和睦小区"));
        showAgain(my);
        waitFor("the shorter list", () -> rows(my.get()).equals(ROW1));
    }

    @Test
    public void selectFromTheCartReturnsThePickOrTheCartsAddressAsItNowStands() throws Exception {
        login(CUSTOMER, PASSWORD);
        Activity cart = open(XuanHaoActivity.class);
        // The cart first loads the default address into its contact line.
        waitFor("the default address", () -> text(cart, R.id.tvRecUser).contains("张三("));
        click(cart, R.id.linSelectRecAdd);
        Activity select = next(cart).get();
        Intent toSelect = select.getIntent();
        assertEquals(SelectAddressActivity.class, select.getClass());
        assertEquals(ROW1 + "\n" + ROW2, rows(select));
        ((ListView) select.findViewById(R.id.addressLv)).performItemClick(null, 1, 1);
        // A tap on a row finishes the picker at once with result 1000, and the cart then shows the
        // chosen address.
        assertTrue(select.isFinishing());
        assertEquals(1000, shadowOf(select).getResultCode());
        shadowOf(cart).receiveResult(toSelect, 1000, shadowOf(select).getResultIntent());
        // The cart's contact line reads 联系人：consignee(phone).
        assertEquals("联系人：张三(公司)(13800000001)", text(cart, R.id.tvRecUser));

        // the address button manages the addresses; on return the list is reloaded and back hands
        // the cart its address as the server now has it
        click(cart, R.id.linSelectRecAdd);
        ActivityController<Activity> again = next(cart);
        click(again.get(), R.id.btnAddr);
        Intent toMy = nextStarted(again.get());
        assertEquals(MyAddressActivity.class.getName(), toMy.getComponent().getClassName());
        // userId "1" is the logged-in customer, the same id onServer loads for.
        assertEquals("1", toMy.getStringExtra("userId"));
        serverSave("{\"id\":\"2\",\"consignee\":\"李四\"}");
        showAgain(again);
        waitFor("the reloaded list", () -> rows(again.get()).contains("李四"));
        // Back from the reloaded list returns 1000 with address 2, the one the cart had, as the
        // server now holds it, so the name is 李四.
        click(again.get(), R.id.linBack);
        assertEquals(1000, shadowOf(again.get()).getResultCode());
        assertEquals("李四", ((JmsAddress) shadowOf(again.get()).getResultIntent().getSerializableExtra("result")).getConsignee());

        shadowOf(cart).receiveResult(toSelect, 1000, shadowOf(again.get()).getResultIntent());
        assertEquals("联系人：李四(13800000001)", text(cart, R.id.tvRecUser));

        click(cart, R.id.linSelectRecAdd);
        ActivityController<Activity> last = next(cart);
        post("/mobile/user/useraddress/delete", "id=2");
        showAgain(last);
        waitFor("the reloaded list", () -> rows(last.get()).equals(ROW1));
        last.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1000, shadowOf(last.get()).getResultCode());
        // Address 2 was deleted on the server, so after the reload the back key returns a null
        // result: the cart's address no longer exists.
        assertNull(shadowOf(last.get()).getResultIntent().getSerializableExtra("result"));
    }

    // ---- helpers

    /** Opens the address list as MyInfoActivity's 我的地址 does. */
    private static ActivityController<Activity> myAddresses() throws Exception {
        Activity info = open(MyInfoActivity.class);
        click(info, R.id.lindefuAddress);
        return next(info);
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<Activity> next(Activity from) throws Exception {
        // The started intent names the list screen, MyAddressActivity or SelectAddressActivity
        // depending on the caller, so the class is loaded from its component.
        Intent intent = nextStarted(from);
        Class<Activity> cls = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // Returns only after the list has an adapter, the sign these tests use for a finished
        // load.
        waitFor("the address list", () -> ((ListView) c.get().findViewById(R.id.addressLv)).getAdapter() != null);
        return c;
    }

    /** The screen went under another one and comes back; waits for the list it then reloads. */
    private static void showAgain(ActivityController<Activity> c) {
        ListView lv = c.get().findViewById(R.id.addressLv);
        Object before = lv.getAdapter();
        c.pause().stop().restart().resume();
        // A new adapter object counts as the reload; the same adapter, even with new rows, keeps
        // this waiting.
        waitFor("the reloaded list", () -> lv.getAdapter() != before);
    }

    /** One line a row: the texts shown, '|' between them. */
    private static String rows(Activity a) {
        ListView lv = a.findViewById(R.id.addressLv);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            // substring(1) drops the '|' before the row's first text, so a row must show at least
            // one text: |张三|13800000001|… becomes 张三|13800000001|…. A list with no adapter gives
            // an empty string.
            sb.append(i > 0 ? "\n" : "").append(shown(lv.getAdapter().getView(i, null, lv)).substring(1));
        }
        return sb.toString();
    }

    private static String shown(View v) {
        // GONE and INVISIBLE views add nothing, children included; this is how the hidden 默认 label
        // drops out of ROW2.
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Any TextView subclass counts, such as buttons, edit texts and check boxes; a view that
        // is neither a TextView nor a ViewGroup adds nothing.
        if (v instanceof TextView) {
            return "|" + ((TextView) v).getText();
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(shown(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void tap(Activity a, int id) {
        // Clears the last recorded dialog so getLatestDialog afterwards sees only what this tap
        // opened.
        ShadowDialog.reset();
        // Sends a lone ACTION_UP at (0,0) with no ACTION_DOWN before it; idling the main looper
        // then runs what the touch posted.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a region field, waits for its list and picks the given row; returns the rows offered. */
    private static String pick(Activity a, int id, int which) {
        tap(a, id);
        // ProgressDialog is an AlertDialog, so a loading spinner shown before the region list is
        // left out explicitly.
        waitFor("the region list", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Items are read before the click, giving the choices offered, joined with commas.
        String items = String.join(",", shadowOf(d).getItems());
        shadowOf(d).clickOnItem(which);
        return items;
    }

    /** The customer's addresses as the server holds them. */
    private static String onServer() throws Exception {
        // Returns the raw reply body, compared as a whole string.
        return post("/mobile/user/useraddress/load", "userId=1");
    }

    /** Changes an address on the server, as another device would. */
    private static void serverSave(String json) throws Exception {
        // The JSON goes as one URL-encoded data form field.
        post("/mobile/user/useraddress/save", "data=" + URLEncoder.encode(json, "UTF-8"));
    }

    private static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        // Setting doOutput makes the request a POST. The body is written and closed before the
        // reply is read, and getInputStream throws on an error status, which fails the test.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
