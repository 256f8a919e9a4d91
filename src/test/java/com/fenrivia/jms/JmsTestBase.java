package com.fenrivia.jms;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenrivia.jms.activity.LoginActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs the app's screens under Robolectric against the stand-in shop server, started once in this JVM. */
@RunWith(RobolectricTestRunner.class)
public abstract class JmsTestBase {

    protected static ShopServer server;
    protected static final String CUSTOMER = "13800000001";
    protected static final String COLLECTOR = "13900000002";
    protected static final String PASSWORD = "123456";

    /** Starts a freshly seeded stand-in server and points the app (xUtils, image loader) at it. */
    public static synchronized ShopServer startServer() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = ShopServer.start(0);
        System.setProperty("jms.server", server.getUrl());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return server;
    }

    @Before
    public void setUpServer() throws Exception {
        startServer();
    }

    /** The stand-in server's stored records of a kind (its field of that name). */
    @SuppressWarnings("unchecked")
    protected static List<JsonObject> stored(String kind) {
        try {
            Field f = ShopServer.class.getDeclaredField(kind);
            f.setAccessible(true);
            return (List<JsonObject>) f.get(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sets an order's status on the stand-in server, as the shop's staff would; only tests do this. */
    protected static void setOrderStatus(String orderId, String status) {
        synchronized (server) {
            for (JsonObject o : stored("orders")) {
                if (o.get("id").getAsString().equals(orderId)) {
                    o.addProperty("status", status);
                }
            }
        }
    }

    /** Idles the main looper until the condition holds (server replies arrive on background threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Idles the main looper for a while, for replies that may or may not change the screen. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Opens the activity that the given one started last, with its intent, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from) throws Exception {
        Intent intent = nextStarted(from);
        assertTrue("nothing was started", intent != null);
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through the app's own login screen. */
    protected static void login(String phone, String pwd) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edUserName, phone);
        type(login, R.id.edPwd, pwd);
        click(login, R.id.btnLogin);
        waitFor("the login", login::isFinishing);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View v = activity.findViewById(id);
        assertTrue("no view " + id, v != null);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
