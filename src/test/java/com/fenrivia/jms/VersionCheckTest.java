/*
 * Robolectric tests of the app's update path. The server advertises a version code and name, the
 * app asks 是否更新应用, and accepting downloads the APK to /sdcard/jms.apk and starts the installer.
 * updateOffer waits for that dialog, update accepts it, checks the download dialog and returns the
 * install intent, and offeredApk fetches the bytes the server serves so that the saved file can be
 * compared with them. Cleanup after each test removes the file, and removes /sdcard only if the
 * test created it.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.fenrivia.jms.activity.AboutMeActivity;
import com.fenrivia.jms.activity.HostXiYiActivity;
import com.fenrivia.jms.activity.ShouXiClothesActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VersionCheckTest extends JmsTestBase {

    /** DownLoadApk writes to this path; under Robolectric that is the host's file system. */
    private static final File APK = new File("/sdcard/jms.apk");
    /**
     * Read when JUnit builds the instance for a test, before any download, so the cleanup knows
     * whether /sdcard was already there.
     */
    private final boolean hadSdcard = APK.getParentFile().exists();

    @After
    public void removeDownload() {
        APK.delete();
        if (!hadSdcard) {
            // A directory is only deleted when it is empty, so a folder that something else wrote
            // into stays.
            APK.getParentFile().delete();
        }
    }

    private static AlertDialog updateOffer() {
        // Each check reads the latest alert dialog again, so an earlier dialog, or one that is no
        // longer showing, does not count.
        waitFor("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "是否更新应用".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks 更新 and waits for the install intent; returns it. */
    private static Intent update(Activity activity) {
        updateOffer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(50);
        Dialog download = ShadowDialog.getLatestDialog();
        assertEquals("软件版本更新", shadowOf(download).getTitle());
        waitFor("the install intent", () -> shadowOf(activity).peekNextStartedActivity() != null);
        // By the time the install intent appears, the download dialog's bar must have reached 100
        // and the dialog must be closed.
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.progress)).getProgress());
        assertFalse(download.isShowing());
        return nextStarted(activity);
    }

    private static byte[] offeredApk(String name) throws Exception {
        // Reads, straight over HTTP, the APK that the server offers for that version name.
        try (InputStream in = new URL(server.getUrl() + "/download/app-" + name + ".apk").openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void newerVersionAtStartDownloadsAndInstalls() throws Exception {
        // The launcher offers version code 116 as soon as it starts.
        server.setVersion(116, "1.1.6");
        Activity launcher = open(ShouXiClothesActivity.class);
        Intent install = update(launcher);

        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("file://" + APK.getPath(), install.getData().toString());
        assertArrayEquals(offeredApk("1.1.6"), Files.readAllBytes(APK.toPath()));
    }

    @Test
    public void aboutMeSaysLatestThenOffersANewerVersion() throws Exception {
        server.setVersion(117, "1.1.7");
        Activity launcher = open(ShouXiClothesActivity.class);
        updateOffer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // declined at the start
        click(launcher, R.id.ivXiyi);
        HostXiYiActivity host = follow(launcher);
        click(host, R.id.linMyInfo);
        ListView menu = host.findViewById(R.id.lvMyInfoMenu);
        // Position 7 of the 我的 menu opens AboutMeActivity.
        menu.performItemClick(null, 7, 7);
        AboutMeActivity about = follow(host);

        PackageInfo app = about.getPackageManager().getPackageInfo(about.getPackageName(), 0);
        // Advertising the installed app's own code and name makes the check answer 已经是最新！.
        server.setVersion(app.versionCode, app.versionName);
        click(about, R.id.btnGetApk);
        waitFor("已经是最新！", () -> "已经是最新！".equals(toast()));

        // Raising the version back to 117 makes the same button offer the update, which is
        // accepted this time.
        server.setVersion(117, "1.1.7");
        click(about, R.id.btnGetApk);
        Intent install = update(about);
        assertEquals("file://" + APK.getPath(), install.getData().toString());
        assertArrayEquals(offeredApk("1.1.7"), Files.readAllBytes(APK.toPath()));
    }
}
