/*
 * Tests the personal-information screen (MyInfoActivity), opened from the head picture in the
 * personal centre. Field values come from the server, each edit goes through a dialog confirmed by
 * ok, and a fresh screen reloads the values to prove they were saved. The head-picture test feeds
 * the gallery and crop results back by hand and compares picture colours through colour. The last
 * test checks the SD-card space warning.
 */
package com.fenrivia.jms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.*;

import com.fenrivia.jms.activity.*;
import com.fenrivia.jms.util.SdCardUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import static com.fenrivia.jms.MyMoneyTest.personalCenter;
import static com.fenrivia.jms.MyMoneyTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MyInfoTest extends JmsTestBase {

    /**
     * personalCenter logs no one in, so callers must log in first or the head tap opens the login
     * screen instead.
     */
    static MyInfoActivity myInfo() throws Exception {
        HostXiYiActivity host = personalCenter();
        host.findViewById(R.id.ivHeads).performClick();
        MyInfoActivity info = follow(host);
        // The joined text has three "|" separators, so a length above 3 means at least one field
        // has been filled from the server.
        waitFor("the fields", () -> fields(info).length() > 3);
        return info;
    }

    static String fields(Activity a) {
        return text(a, R.id.tvUserName) + "|" + text(a, R.id.tvXingBie) + "|" + text(a, R.id.tvBirthday) + "|" + text(a, R.id.tvHobby);
    }

    static int colour(Activity a, int id) {
        Object d = ((ImageView) a.findViewById(id)).getDrawable();
        Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Reads the centre pixel and masks off alpha and the low four bits of each colour channel,
        // so scaled or recompressed pictures still compare equal; a missing bitmap gives 0.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xF0F0F0;
    }

    /** Types the entry (field 0: none) in the latest dialog and clicks OK. */
    static AlertDialog ok(String entry, int field) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        if (field != 0) {
            ((EditText) d.findViewById(field)).setText(entry);
        }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the server reply and any toast arrive before the caller checks whether the dialog
        // is still showing.
        settle(100);
        return d;
    }

    @Test
    public void fieldsFromTheServerAndEachChangeSavesThroughIt() throws Exception {
        login(CUSTOMER, PASSWORD);
        MyInfoActivity info = myInfo();
        assertEquals("张三|男|1990-3-7|跑步", fields(info));
        assertEquals("杭州市西湖区文一小区3幢2单元501室", text(info, R.id.tvDefaultAddr));

        click(info, R.id.linUserName);
        // A single space counts as an empty name, so the dialog stays open with the warning.
        assertTrue(ok(" ", R.id.edName).isShowing());
        assertEquals("用户名输入为空!", toast());
        assertFalse(ok("王五", R.id.edName).isShowing());
        click(info, R.id.linXingBie);
        // Picks item 1 of the choice dialog, which shows as 女 at 460.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        click(info, R.id.linBirthday);
        ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.dpBirthDay)).updateDate(2001, 1, 3);
        // Months are zero-based in DatePicker, so updateDate(2001, 1, 3) appears as 2001-2-3;
        // field 0 means nothing is typed before OK.
        ok(null, 0);
        click(info, R.id.linHobby);
        ok("游泳", R.id.edHobby);
        waitFor("the new values", () -> fields(info).equals("王五|女|2001-2-3|游泳"));
        click(info, R.id.linFeedBack);
        assertTrue(ok("", R.id.edFanKui).isShowing());
        assertEquals("反馈内容不可为空!", toast());
        assertFalse(ok("取送很准时", R.id.edFanKui).isShowing());
        waitFor("the feedback", () -> "反馈提交成功!".equals(toast()));

        // A new screen loads the fields from the server again, so matching values prove the edits
        // were saved there.
        MyInfoActivity again = open(MyInfoActivity.class);
        waitFor("the saved values", () -> fields(again).equals("王五|女|2001-2-3|游泳"));
        click(info, R.id.lindefuAddress);
        Intent addresses = nextStarted(info);
        assertEquals(MyAddressActivity.class.getName(), addresses.getComponent().getClassName());
        // The customer's user id, 1, is passed on to the address list.
        assertEquals("1", addresses.getStringExtra("userId"));
    }

    @Test
    public void headFromTheGalleryIsCroppedUploadedAndShownHereAndInPersonalCenter() throws Exception {
        login(CUSTOMER, PASSWORD);
        MyInfoActivity info = myInfo();
        // Masked colour of the head the server already holds, shown before any change.
        waitFor("the old head", () -> colour(info, R.id.ivHeadPortrait) == 0x909090);
        // With external storage reported as removed, the head cannot be changed and only a toast
        // appears.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        click(info, R.id.linChangeHeads);
        assertEquals("SD卡不存在，不能更改头像", toast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(info, R.id.linChangeHeads);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Answers the picker started by item 1 with a picked image; the screen then asks for a
        // crop of that image.
        shadowOf(info).receiveResult(nextStarted(info), Activity.RESULT_OK, new Intent().setData(picked));
        Intent crop = nextStarted(info);
        assertEquals(picked, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        cropped.eraseColor(0xFFFF0000);
        // A red 300×300 bitmap returned in the "data" extra stands for the cropped picture, which
        // the screen uploads.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        waitFor("the upload", () -> "修改成功!".equals(toast()));
        // 0xFFFF0000 masked with 0xF0F0F0 gives 0xF00000.
        waitFor("the new head here", () -> colour(info, R.id.ivHeadPortrait) == 0xF00000);

        HostXiYiActivity host = personalCenter();
        // A new personal centre shows the new head too, so the upload reached the server and not
        // only this screen.
        waitFor("the new head in 个人中心", () -> colour(host, R.id.ivHeads) == 0xF00000);
    }

    @Test
    public void littleRoomOnTheSdCardShowsTheWarning() {
        Activity launcher = open(ShouXiClothesActivity.class);
        // Registers 100 blocks with 10 available for the storage directory; readSDCard judges that
        // too little, returns false and shows the warning dialog.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        assertFalse(SdCardUtil.readSDCard(launcher));
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        assertEquals("SD卡剩余空间不足!!", shadowOf(d).getMessage());
    }
}
