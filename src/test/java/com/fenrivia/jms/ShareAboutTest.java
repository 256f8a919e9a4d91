/*
 * Robolectric tests of screens reached from the personal center and the cart: sharing to apps that
 * are not installed, the about screen's version, update offers and hotline call, and the list of
 * collectors near the device. locate sets the shadow LocationManager's last known fix before a
 * screen reads it, and the last test also opens the nearby list with no fix at all. The about test
 * depends on the launcher having already offered the server's newer version, so it has to tell
 * that dialog apart from the one the about screen's own check opens.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.*;

import com.fenrivia.jms.activity.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static com.fenrivia.jms.MyMoneyTest.dialogMessage;
import static com.fenrivia.jms.MyMoneyTest.fromPersonalCenter;
import static com.fenrivia.jms.MyMoneyTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ShareAboutTest extends JmsTestBase {

    @Test
    public void eachShareTargetCallsItsStandInAndSaysNothingWasSent() throws Exception {
        Activity share = fromPersonalCenter(6);
        // The expected app name for each position in the share dialog; each target reports that it
        // is not installed.
        String[] apps = {"QQ", "QQ", "微信", "微信", "易信"};
        for (int i = 0; i < apps.length; i++) {
            click(share, R.id.btnShare);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(i);
            assertEquals("分享失败：未安装" + apps[i], toast());
        }
    }

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndCallsTheHotline() throws Exception {
        server.setVersion(200, "2.0.0"); // the launcher offers it too, at its start
        Activity about = fromPersonalCenter(7);
        waitFor("the launcher's offer", () -> "是否更新应用".equals(dialogMessage()));
        // Kept so that the about screen's own offer can be told apart from the launcher's, since
        // both show the same message.
        Dialog launcherOffer = ShadowDialog.getLatestDialog();
        String version = about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName;
        // The version is shown as the label's hint, not as its text.
        assertEquals("Ver:" + version, ((TextView) about.findViewById(R.id.tvVer)).getHint().toString());

        click(about, R.id.btnGetApk);
        waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != launcherOffer && "是否更新应用".equals(dialogMessage()));

        click(about, R.id.btnCallFeiLe);
        assertEquals("请您确认是否拨打400-123-4567", dialogMessage());
        // No call is started before the user confirms the dialog.
        assertNull(nextStarted(about));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        Intent call = nextStarted(about);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:400-123-4567"), call.getData());
    }

    /** The device's last known position (x = longitude, y = latitude). */
    static void locate(String provider, double x, double y) {
        Location l = new Location(provider);
        l.setLongitude(x);
        l.setLatitude(y);
        l.setTime(System.currentTimeMillis());
        // Only the last known location for that provider is set; no location updates are
        // delivered.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(provider, l);
    }

    @Test
    public void theDevicesLocationListsTheCollectorsNearIt() throws Exception {
        locate(LocationManager.GPS_PROVIDER, 120.1310, 30.2710);
        ListView lv = fromPersonalCenter(5).findViewById(R.id.lvLocalUser);
        // From the fix set above, the single collector is listed at 147 m.
        waitFor("the collectors", () -> rows(lv).equals("李师傅|13900000002|距离147米|\n"));
    }

    @Test
    public void fromTheCartAndTheCollectorMenuWithOrWithoutALocation() throws Exception {
        // No location has been set at this point, so the nearby screen still opens but asks by
        // toast for location to be turned on.
        XuanHaoActivity cart = open(XuanHaoActivity.class, new Intent(RuntimeEnvironment.getApplication(), XuanHaoActivity.class));
        click(cart, R.id.linLocKefu);
        Activity nearby = follow(cart);
        assertEquals(LocalUserSerActivity.class, nearby.getClass());
        assertEquals("无法获取您的位置，请打开定位", toast());

        login(COLLECTOR, PASSWORD);
        // A network-provider fix is enough here; it gives a distance of 0 m to the same collector.
        locate(LocationManager.NETWORK_PROVIDER, 120.1300, 30.2700);
        Activity launcher = open(ShouXiClothesActivity.class);
        click(launcher, R.id.ivShouyi);
        Activity home = follow(launcher);
        click(home, R.id.linMyInfo);
        ((ListView) home.findViewById(R.id.lvMyInfoMenu)).performItemClick(null, 4, 0);
        ListView lv = follow(home).findViewById(R.id.lvLocalUser);
        waitFor("the collectors", () -> rows(lv).equals("李师傅|13900000002|距离0米|\n"));
    }
}
