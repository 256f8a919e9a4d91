/*
 * Robolectric tests of order payment and refund against the test server, run as the customer
 * login. detail opens an order's detail screen and waits for it to load, payWay goes from there to
 * the pay screen, confirm clicks a view and answers the dialog it opens, and state and
 * statusAndBalance sum up the screen and the server as short strings for the assertions. The first
 * test pays by balance and hands the pay screen's result back to the detail. The second shows that
 * the other pay ways, and a balance that is too small, charge nothing. The third checks the refund
 * form's input rules, saves an application and shows each refund status.
 */
package com.fenrivia.jms;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.fenrivia.jms.activity.*;

import in.srain.cube.views.ptr.*;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static com.fenrivia.jms.OrderTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends JmsTestBase {
    /**
     * BUTTON_POSITIVE is what confirm presses in most tests; the refund test passes
     * BUTTON_NEGATIVE instead, because that is the button labelled 确定 there.
     */
    static final int OK = AlertDialog.BUTTON_POSITIVE;

    /** Opens the detail as OrderActivity and the cart do. */
    static OrderDetailActivity detail(String orderId) {
        // Logs in first so that the detail's request runs as the customer; the order number label
        // having text marks the reply as loaded.
        login(CUSTOMER, PASSWORD);
        OrderDetailActivity d = open(OrderDetailActivity.class, new Intent().putExtra("orderid", orderId));
        waitFor("detail", () -> text(d, R.id.tvOrderNo).length() > 0);
        return d;
    }

    static PayWayActivity payWay(Activity detail) throws Exception {
        // Clicks 支付 and follows the activity it starts; the ￥ prefix on the balance label shows
        // that the balance reply has arrived before any checks read it.
        click(detail, R.id.btnPay);
        PayWayActivity pay = follow(detail);
        waitFor("balance", () -> text(pay, R.id.tvYuE).startsWith("￥"));
        return pay;
    }

    static void confirm(Activity a, int id, int which) {
        // The click must open a dialog, because the newest dialog's button is pressed next; the
        // settle call then gives the button's handler time to run.
        click(a, id);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        settle(50);
    }

    static String statusAndBalance(String orderId) throws Exception {
        // Joins the server's status for the order with user 1's balance, e.g. "1 176.00" after a
        // 24.0 order is paid from 200.00.
        return serverOrder(orderId, "status") + " "
                + ((JSONObject) post("/mobile/user/userBalance/balance", "userId=1")).getString("userBalance");
    }

    /** Picture, 支付 y/n, 申请退款 y/n. */
    static String state(Activity d) {
        // Gives, e.g., ord_weifukuanyn: the picture's name, then y because 支付 is shown, then n
        // because 申请退款 is hidden.
        return img(d, R.id.ivState) + (d.findViewById(R.id.btnPay).isShown() ? "y" : "n")
                + (d.findViewById(R.id.btnShenQingTuiKuan).isShown() ? "y" : "n");
    }

    @Test
    public void detailShowsTheOrderBalancePayMarksItPaid() throws Exception {
        // Three of item 1101 at 8.00 each make the 24.0 total checked below; the leading JSON
        // fields set both contacts and both addresses.
        String id = newOrder("\"pickupUserName\":\"张三\",\"pickupUserPhone\":\"1\",\"pickupAddress\":\"文一3幢\","
                + "\"deliveryUserName\":\"李四\",\"deliveryUserPhone\":\"2\",\"deliveryAddress\":\"和睦8幢\",", "1101", 3);
        OrderDetailActivity d = detail(id);
        assertEquals(serverOrder(id, "no") + " " + serverOrder(id, "placeTime") + " 24.0 联系人：张三(1) 取货地址：文一3幢 联系人：李四(2) 送货地址：和睦8幢",
                text(d, R.id.tvOrderNo) + " " + text(d, R.id.tvOrderTime) + " " + text(d, R.id.tvOrderMoney) + " "
                        + text(d, R.id.tvRecUser) + " " + text(d, R.id.tvRecAddrssUser) + " "
                        + text(d, R.id.tvGetUser) + " " + text(d, R.id.tvGetAddrssUser));
        ListView goods = d.findViewById(R.id.lvOrderDetail); // Robolectric's small screen leaves it no room: ask its adapter
        // getView with a null convertView builds row 0 straight from the adapter, whatever space
        // the list was laid out with.
        View row = goods.getAdapter().getView(0, null, goods);
        assertEquals("1 衬衫 x3 ￥8.00", goods.getCount() + " " + text(row, R.id.tvName) + " " + text(row, R.id.tvNum)
                + " " + text(row, R.id.tvPrice));
        assertEquals("ord_weifukuanyn", state(d));

        PayWayActivity pay = payWay(d);
        assertEquals("￥200.00 订单总额:￥24.0", text(pay, R.id.tvYuE) + " " + text(pay, R.id.tvOrderMoney));
        // Balance pay happens only after the dialog is confirmed; the pay screen finishing is the
        // sign that the payment went through.
        confirm(pay, R.id.linYuEPay, OK);
        waitFor("payment", pay::isFinishing);
        // 200.00 less the 24.0 order leaves 176.00, and the server's status for the order becomes
        // 1.
        assertEquals("订单支付成功! 1 176.00", toast() + " " + statusAndBalance(id));
        // The test hands the pay screen's result code to the detail itself; after that the detail
        // shows the new picture with both buttons hidden.
        shadowOf(d).receiveResult(new Intent(d, PayWayActivity.class), shadowOf(pay).getResultCode(), null);
        assertEquals("ord_xiadanchenggongnn", state(d));
    }

    @Test
    public void otherWaysAndTooSmallABalancePayNothing() throws Exception {
        // Two of item 5101 cost 400.00, more than the 200.00 balance, so the balance payment below
        // must be refused.
        String id = newOrder("", "5101", 2); // 400.00
        PayWayActivity pay = payWay(detail(id));
        // The Alipay PayTask here always returns the cancelled result, which the app reports as
        // 支付失败.
        confirm(pay, R.id.relAliPay, OK);
        waitFor("Alipay", () -> "支付失败".equals(toast()));
        confirm(pay, R.id.relWeiXinPay, OK);
        follow(pay); // WeChat calls back the app's wxapi.WXPayEntryActivity
        waitFor("WeChat", () -> "支付已取消".equals(toast()));
        // No dialog comes first here: the test builds the activity the started intent names and
        // passes its result back by hand, which the app reports as a cancellation by the user.
        click(pay, R.id.relUpPay);
        Intent up = nextStarted(pay);
        Activity plugin = Robolectric.buildActivity(Class.forName(up.getComponent().getClassName())
                .asSubclass(Activity.class), up).setup().get();
        shadowOf(pay).receiveResult(up, shadowOf(plugin).getResultCode(), shadowOf(plugin).getResultIntent());
        assertEquals("用户取消了支付", toast());
        // Nothing was charged: the balance is still 200.00, the screen stays open and the order's
        // status is 0.
        assertEquals("￥200.00 false 0 200.00", text(pay, R.id.tvYuE) + " " + pay.isFinishing() + " " + statusAndBalance(id));

        post("/mobile/order/payOrderByBalance", "orderId=1"); // paid elsewhere meanwhile
        // ultra-ptr's release animation never ends under a paused looper: call the app's handler
        PtrFrameLayout ptr = pay.findViewById(R.id.load_more_list_view_ptr_frame);
        // Reflection reads the private handler the app registered, so a reload runs without the
        // pull gesture.
        Field f = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        f.setAccessible(true);
        ((PtrHandler) f.get(ptr)).onRefreshBegin(ptr);
        waitFor("reload", () -> text(pay, R.id.tvYuE).equals("￥174.00"));
        confirm(pay, R.id.linYuEPay, OK);
        waitFor("refusal", () -> "余额不足，请先充值".equals(toast()));
        // The refusal charged nothing: the status stays 0 and the balance stays at 174.00.
        assertEquals("false 0 174.00", pay.isFinishing() + " " + statusAndBalance(id));

        // With too small a balance, the pay screen's button opens RechargeActivity.
        click(pay, R.id.btnPay);
        assertEquals(RechargeActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
    }

    @Test
    public void refundChecksInputIsSavedAndShowsItsState() throws Exception {
        OrderDetailActivity d = detail("2"); // paid
        // The paid order shows its picture with 支付 hidden and 申请退款 shown.
        assertEquals("ord_xiadanchenggongny", state(d));
        click(d, R.id.btnShenQingTuiKuan);
        Activity tk = follow(d);
        waitFor("form", () -> tk.findViewById(R.id.btnSubbitShenqing).isShown());
        // The 35.0 paid is the upper bound that the amount checks below test against.
        assertEquals("订单编号:20240508100000002 付款金额:￥35.0", text(tk, R.id.tvOrderNo) + " " + text(tk, R.id.tvOrderMoney));
        // For example 35.5 is above the 35.0 paid and "." is no number, so both give 提现金额输入有误！,
        // and a lone space counts as no reason.
        String[] tries = {"|洗坏了|破了|请输入提现金额！", "10| |破了|请输入提现原因！", "10|洗坏了||请输入提现说明！",
                ".|洗坏了|破了|提现金额输入有误！", "35.5|洗坏了|破了|提现金额输入有误！", "35|洗坏了|破了|"};
        for (String t : tries) { // amount|reason|explanation|message
            // The -1 limit keeps trailing empty fields, so the last entry still splits into four
            // parts, with an empty message.
            String[] in = t.split("\\|", -1);
            type(tk, R.id.edTuiKuanJinE, in[0]);
            type(tk, R.id.edTuiKuanYuanYin, in[1]);
            type(tk, R.id.edTuiKuanShuoMing, in[2]);
            // An empty message marks the valid input; it is only typed here, and the submit
            // confirmed through the dialog below sends it.
            if (!in[3].isEmpty()) {
                click(tk, R.id.btnSubbitShenqing);
                assertEquals(in[3], toast());
            }
        }
        confirm(tk, R.id.btnSubbitShenqing, AlertDialog.BUTTON_NEGATIVE); // 确定
        waitFor("save", () -> "提交退款申请成功！".equals(toast()));

        // Each pass reopens the form: first the saved, pending application, then with the server's
        // refund status set to 0 (refused, with a reason) and then to 1. The leading digit is
        // removed before comparing, so "0refuse拒绝原因:不予退款" expects the picture refuse followed by
        // the shown reason.
        for (String s : new String[]{"weichuli", "0refuse拒绝原因:不予退款", "1succuss"}) { // saved: pending
            if (s.matches("\\d.*")) {
                server.setRefundStatus("2", s.substring(0, 1), "不予退款");
            }
            click(d, R.id.btnShenQingTuiKuan);
            Activity a = follow(d);
            // The amount reading back as 35 shows that the saved application was loaded; the
            // submit button is then hidden.
            waitFor("reload", () -> text(a, R.id.edTuiKuanJinE).equals("35"));
            assertEquals("洗坏了 破了 false " + s.replaceAll("\\d", ""), text(a, R.id.edTuiKuanYuanYin) + " "
                    + text(a, R.id.edTuiKuanShuoMing) + " " + a.findViewById(R.id.btnSubbitShenqing).isShown() + " "
                    + img(a, R.id.img_status) + (a.findViewById(R.id.tv_refuse_reason).isShown() ? text(a, R.id.tv_refuse_reason) : ""));
        }
    }
}
