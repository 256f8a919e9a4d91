/*
 * Robolectric tests that walk through login, SMS registration, password recovery, password change
 * with logout, and the collector login, each against the test server from JmsTestBase. Each screen
 * is opened from the intent the previous one started, then filled, clicked and checked through
 * toasts, result codes and the next launched intent. Checks made before any request are asserted
 * at once with toast(). Outcomes that depend on a server reply are awaited with waitToast or
 * waitFor. Results travel between screens by hand through receiveResult.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fenrivia.jms.activity.FindPasswordActivity;
import com.fenrivia.jms.activity.GetCodeActivity;
import com.fenrivia.jms.activity.HostShouYiActivity;
import com.fenrivia.jms.activity.HostXiYiActivity;
import com.fenrivia.jms.activity.InputPassWordActivity;
import com.fenrivia.jms.activity.LoginActivity;
import com.fenrivia.jms.activity.MyInfoActivity;
import com.fenrivia.jms.activity.ShenQingActivity;
import com.fenrivia.jms.activity.ShouLoginActivity;
import com.fenrivia.jms.activity.ShouXiClothesActivity;
import com.fenrivia.jms.activity.XuanHaoActivity;
import com.fenrivia.jms.util.CommonUtils;
import com.fenrivia.jms.util.SharePreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends JmsTestBase {

    /** Launcher → 洗衣 → 个人中心 tab; the controller lets a test bring the screen back to the front. */
    private static ActivityController<HostXiYiActivity> myInfoTab() {
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivXiyi);
        // Replays the intent the launcher started into a new HostXiYiActivity; setup takes it
        // through create, start and resume before the tab is clicked.
        ActivityController<HostXiYiActivity> host = Robolectric.buildActivity(HostXiYiActivity.class, nextStarted(launcher)).setup();
        click(host.get(), R.id.linMyInfo);
        return host;
    }

    private static String headText(Activity host) {
        // tvNum holds the header text: 您还未登录 while logged out and the account phone once logged
        // in, as the tests below assert.
        return ((TextView) host.findViewById(R.id.tvNum)).getText().toString();
    }

    private static void waitToast(String text) {
        // Waits, via waitFor, until the latest toast equals text; used for messages that follow a
        // server reply.
        waitFor("toast " + text, () -> text.equals(toast()));
    }

    /** Waits for the SMS code the server sent to the phone (what its owner reads). */
    private static String smsCode(String phone) {
        // The code is read from the test server by phone, not from anything the app shows.
        waitFor("the SMS code", () -> server.getSentCode(phone) != null);
        return server.getSentCode(phone);
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        settle(50);
    }

    /** 修改密码 on MyInfoActivity: fills the dialog and clicks 确定. */
    private static void changePwd(MyInfoActivity info, String oldPwd, String newPwd) {
        click(info, R.id.linChangePwd);
        // New and confirmation fields get the same value, so only the old-password check can
        // refuse the change.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edOldPwd)).setText(oldPwd);
        ((EditText) dialog.findViewById(R.id.edNewPwd)).setText(newPwd);
        ((EditText) dialog.findViewById(R.id.edCopyPwd)).setText(newPwd);
        clickButton(dialog, AlertDialog.BUTTON_POSITIVE);
    }

    @Test
    public void customerLogsInFromMyInfoTab() throws Exception {
        ActivityController<HostXiYiActivity> host = myInfoTab();
        assertEquals("您还未登录", headText(host.get()));
        click(host.get(), R.id.ivHeads);
        LoginActivity login = follow(host.get());

        // Empty fields are refused on the device, so the toast is there at once with no request
        // made.
        click(login, R.id.btnLogin);
        assertEquals("账户或密码不能为空!", toast());
        type(login, R.id.edUserName, CUSTOMER);
        type(login, R.id.edPwd, "wrong1");
        click(login, R.id.btnLogin);
        waitToast("密码错误");
        assertFalse(login.isFinishing());

        type(login, R.id.edPwd, PASSWORD);
        click(login, R.id.btnLogin);
        waitFor("the login", login::isFinishing);
        // 1000 is the result the login screen finishes with on success.
        assertEquals(1000, shadowOf(login).getResultCode());
        // Only after the host goes through stop and back to the front does its header show the
        // phone.
        host.pause().stop().restart().start().resume();
        assertEquals(CUSTOMER, headText(host.get()));
    }

    @Test
    public void loginFromTheCartReloadsItsAddresses() {
        XuanHaoActivity cart = open(XuanHaoActivity.class);
        click(cart, R.id.linSelectRecAdd);
        // Without a login, choosing an address from the cart starts LoginActivity instead of the
        // address list.
        Intent toLogin = nextStarted(cart);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, R.id.edUserName, CUSTOMER);
        type(login, R.id.edPwd, PASSWORD);
        click(login, R.id.btnLogin);
        waitFor("the login", login::isFinishing);

        // The login's result goes to the cart under the intent that started it. The cart then
        // loads the customer's addresses, seen once the contact line shows 张三 with the phone.
        shadowOf(cart).receiveResult(toLogin, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        TextView rec = cart.findViewById(R.id.tvRecUser);
        waitFor("the addresses", () -> rec.getText().toString().contains("张三(" + CUSTOMER + ")"));
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() throws Exception {
        String phone = "13700000003";
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edUserName, phone);
        type(login, R.id.edPwd, "abc123");
        click(login, R.id.btnRegister);
        Intent toCode = nextStarted(login);
        GetCodeActivity code = open(GetCodeActivity.class, toCode);
        assertTrue(((TextView) code.findViewById(R.id.tvShowPhone)).getText().toString().contains(phone));
        String sent = smsCode(phone);

        // A wrong code that always differs from the sent one: 000001 if the server sent 000000,
        // otherwise 000000.
        type(code, R.id.edCode, sent.equals("000000") ? "000001" : "000000");
        click(code, R.id.btnYes);
        waitToast("验证码输入有误!");
        type(code, R.id.edCode, sent);
        click(code, R.id.btnYes);
        waitFor("the registration", code::isFinishing);
        // 20000 is the code screen's success result. Passed back to LoginActivity, it brings up
        // the prompt, and the next click logs in with the phone and password still in the fields.
        assertEquals(20000, shadowOf(code).getResultCode());

        shadowOf(login).receiveResult(toCode, 20000, null);
        assertEquals("注册成功，请登录！", toast());
        click(login, R.id.btnLogin);
        waitFor("the login", login::isFinishing);
        // the login is kept where the app reads it after a restart of its process
        assertEquals(phone, SharePreferenceUtil.getInstance(login, SharePreferenceUtil.LOGIN_INFO).getLoginInfo().getPhonenum());
    }

    @Test
    public void registeringAKnownPhoneShowsTheServerMessage() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edUserName, CUSTOMER);
        type(login, R.id.edPwd, "abc123");
        click(login, R.id.btnRegister);
        GetCodeActivity code = open(GetCodeActivity.class, nextStarted(login));
        // The code is the one really sent, so the refusal comes from the server's reply, and the
        // code screen stays open.
        type(code, R.id.edCode, smsCode(CUSTOMER));
        click(code, R.id.btnYes);
        waitToast("该手机号已注册");
        assertFalse(code.isFinishing());
    }

    @Test
    public void withoutTheSentCodeNoCodeRegisters() {
        System.setProperty("jms.server", "http://127.0.0.1:1"); // the code request does not get through
        // Opening the code screen with phone and pwd extras starts the code request; its failure
        // shows the same text as YString's ERR_HTTP.
        GetCodeActivity code = open(GetCodeActivity.class, new Intent().putExtra("phone", "13700000004").putExtra("pwd", "abc123"));
        waitToast("您的网络不佳，请稍后再试！");
        // The server is restored before the check, so the refused code below is judged against no
        // sent code rather than failing on the network.
        System.setProperty("jms.server", server.getUrl());
        type(code, R.id.edCode, "123");
        click(code, R.id.btnYes);
        waitToast("验证码输入有误!");
        assertFalse(code.isFinishing());
    }

    @Test
    public void findPasswordSetsANewPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tvForgetPwd);
        FindPasswordActivity find = follow(login);
        type(find, R.id.et_forgetPass_PhoneNum, "13700000009");
        click(find, R.id.btnGetCode1);
        waitToast("该手机号未注册");

        type(find, R.id.et_forgetPass_PhoneNum, CUSTOMER);
        click(find, R.id.btnGetCode1);
        String sent = smsCode(CUSTOMER);
        type(find, R.id.et_phoneCodes, sent.equals("000000") ? "000001" : "000000");
        click(find, R.id.but_forgetpass_toSetCodes);
        // The find screen does not check the code itself. A wrong code is only refused when the
        // new password is submitted on the next screen, after which the test goes back to the find
        // screen.
        InputPassWordActivity wrong = follow(find);
        type(wrong, R.id.etnewPassword, "654321");
        type(wrong, R.id.etCopyPassword, "654321");
        click(wrong, R.id.btnPassword);
        waitToast("验证码输入有误!");
        assertFalse(wrong.isFinishing());
        type(find, R.id.et_phoneCodes, sent);
        click(find, R.id.but_forgetpass_toSetCodes);
        InputPassWordActivity input = follow(find);
        type(input, R.id.etnewPassword, "654321");
        // Mismatched entries are caught on the device, so the toast is asserted at once.
        type(input, R.id.etCopyPassword, "654320");
        click(input, R.id.btnPassword);
        assertEquals("两次密码输入不一致!", toast());
        type(input, R.id.etCopyPassword, "654321");
        click(input, R.id.btnPassword);
        waitFor("the new password", input::isFinishing);

        // The old password no longer logs in, and the new one does.
        LoginActivity old = open(LoginActivity.class);
        type(old, R.id.edUserName, CUSTOMER);
        type(old, R.id.edPwd, PASSWORD);
        click(old, R.id.btnLogin);
        waitToast("密码错误");
        login(CUSTOMER, "654321");
    }

    @Test
    public void myInfoChangesPasswordAndLogsOut() throws Exception {
        login(CUSTOMER, PASSWORD);
        ActivityController<HostXiYiActivity> host = myInfoTab();
        click(host.get(), R.id.ivHeads);
        MyInfoActivity info = follow(host.get());

        // A wrong old password is refused after the server replies; the second attempt opens the
        // dialog again with the right one.
        changePwd(info, "000000", "654321");
        waitToast("原密码错误");
        changePwd(info, PASSWORD, "654321");
        waitToast("密码修改成功");

        click(info, R.id.linLoginOut);
        // Confirms the logout dialog; the screen closes and the stored login is gone at once.
        clickButton(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        assertFalse(CommonUtils.isLogin(info));
        // Back at the front, the host's header reads logged out again, and the changed password
        // still logs in.
        host.pause().stop().restart().start().resume();
        assertEquals("您还未登录", headText(host.get()));
        login(CUSTOMER, "654321");
    }

    @Test
    public void collectorLoginRoutesShouYi() throws Exception {
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivShouyi);
        ShouLoginActivity shou = follow(launcher);
        type(shou, R.id.edUserName, COLLECTOR);
        type(shou, R.id.edPwd, PASSWORD);
        click(shou, R.id.btnLogin);
        waitFor("the login", shou::isFinishing);
        // With a collector logged in, the same launcher icon now starts HostShouYiActivity.
        click(launcher, R.id.ivShouyi);
        assertEquals(HostShouYiActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());

        // A customer account logged in through the same collector screen leads instead to
        // ShenQingActivity.
        shou = open(ShouLoginActivity.class);
        type(shou, R.id.edUserName, CUSTOMER);
        type(shou, R.id.edPwd, PASSWORD);
        click(shou, R.id.btnLogin);
        waitFor("the login", shou::isFinishing);
        click(launcher, R.id.ivShouyi);
        assertEquals(ShenQingActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }
}
