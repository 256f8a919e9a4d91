package com.fenrivia.jms;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivia.jms.activity.ShouXiClothesActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The host's part of the start: with the stand-in server running, opens the launcher as Android would,
 * prints the texts on the screen (and of a dialog it opens) and saves a screenshot to target/launcher.png.
 * Run: mvn -B test -Dtest=Start [-Djms.newVersion=116 to put a newer version of the app on the server]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends JmsTestBase {

    @Test
    public void start() throws Exception {
        System.out.println("stand-in shop server at " + server.getUrl());
        if (System.getProperty("jms.newVersion") != null) {
            server.setVersion(Integer.getInteger("jms.newVersion"), "new");
        }
        Activity launcher = open(ShouXiClothesActivity.class);
        if (System.getProperty("jms.newVersion") != null) {
            waitFor("the update offer", () -> ShadowDialog.getLatestDialog() != null);
        }
        settle(1500); // the version check's reply
        System.out.println("== " + launcher.getTitle());
        printTexts(launcher.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/launcher.png");
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
