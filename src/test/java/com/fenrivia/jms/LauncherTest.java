/*
 * Checks where the launcher's two entries lead. ivXiyi opens the customer home directly, while
 * ivShouyi depends on the login saved in SharePreferenceUtil: with none it opens
 * ShouLoginActivity, with type "0" ShenQingActivity and with type "1" HostShouYiActivity. The test
 * rewrites the stored login between taps and reads each resulting start off the launcher's queue.
 */
package com.fenrivia.jms;

import android.app.Activity;

import com.fenrivia.jms.activity.HostShouYiActivity;
import com.fenrivia.jms.activity.HostXiYiActivity;
import com.fenrivia.jms.activity.ShenQingActivity;
import com.fenrivia.jms.activity.ShouLoginActivity;
import com.fenrivia.jms.activity.ShouXiClothesActivity;
import com.fenrivia.jms.entity.LoginInfo;
import com.fenrivia.jms.util.SharePreferenceUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class LauncherTest extends JmsTestBase {

    @Test
    public void xiYiOpensTheCustomerHomeAndShouYiRoutesByLoginType() {
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivXiyi);
        assertEquals(HostXiYiActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());

        click(launcher, R.id.ivShouyi);
        assertEquals(ShouLoginActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());

        LoginInfo info = new LoginInfo();
        info.setPhonenum("13800000000");
        info.setType("0");
        // Saving through SharePreferenceUtil writes to the same store the launcher reads when
        // ivShouyi is tapped, so no restart is needed between cases.
        SharePreferenceUtil.getInstance(launcher, SharePreferenceUtil.LOGIN_INFO).setLoginInfo(info);
        click(launcher, R.id.ivShouyi);
        assertEquals(ShenQingActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());

        info.setType("1");
        SharePreferenceUtil.getInstance(launcher, SharePreferenceUtil.LOGIN_INFO).setLoginInfo(info);
        click(launcher, R.id.ivShouyi);
        assertEquals(HostShouYiActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }
}
