package tech.garbeto.madademadeena;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.CounterServer;

/** Runs the app under Robolectric against a fresh server replacement from stubs/, which the proxy settings point it at. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String API = "http://counter.example/api/index.php/Api/User/";

    CounterServer counter;
    Application app;

    @Before
    public void startServer() throws IOException {
        counter = new CounterServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(counter.server.getAddress().getPort()));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        counter.server.stop(0);
    }

    /** Runs the main looper, where Volley delivers its answers, until done or 10 s have passed. */
    static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean() || System.currentTimeMillis() > end) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The screen the app starts next, opened with the intent the app gave it. */
    Activity next() {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull("no screen started", started[0]);
        return open(started[0]);
    }

    /** The class name of the next screen the app started, without opening it. */
    String nextStarted() {
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    /** Starts the app as the launcher does: the package's launch intent. */
    Activity launch() {
        return open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** HomeActivity for the saved id, once the dashboard has loaded. */
    Activity home() {
        Activity home = open(new Intent(app, HomeActivity.class));
        TextView day = home.findViewById(R.id.userdaycount);
        await(() -> day.length() > 0);
        return home;
    }

    void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static Activity open(Intent intent) {
        try {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void assertToast(String expected) {
        await(() -> ShadowToast.getTextOfLatestToast() != null && expected.contentEquals(ShadowToast.getTextOfLatestToast()));
        assertEquals(expected, String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    static void assertText(String expected, Activity screen, int id) {
        TextView view = screen.findViewById(id);
        await(() -> expected.contentEquals(view.getText()));
        assertEquals(expected, view.getText().toString());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks the view; toasts shown before it are forgotten. */
    static void click(Activity screen, int id) {
        ShadowToast.reset();
        screen.findViewById(id).performClick();
    }

    static String http(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** What the admin does in a browser on the admin page: approve the waiting user of that name. */
    static void approve(String adminPage, String username) throws IOException {
        Matcher row = Pattern.compile("<td>" + username + "</td>.*?name=\"id\" value=\"(\\d+)\"").matcher(http(adminPage, null));
        assertTrue(row.find());
        http(adminPage, "id=" + row.group(1));
    }

    /** An approved user with the count given posted today, saved as signed in; returns its id. */
    String signedInUser(String username, long count) throws Exception {
        http(API + "register", "username=" + username + "&password=pw&place=Town");
        approve("http://counter.example/portal/index.php/Admin/all_users", username);
        String id = new JSONObject(http(API + "login", "username=" + username + "&password=pw"))
                .getJSONObject("data").getString("userid");
        if (count > 0) http(API + "postCount", "user_id=" + id + "&count=" + count + "&type_count=1");
        app.getSharedPreferences("mypref", 0).edit().putString("id", id).commit();
        return id;
    }
}
