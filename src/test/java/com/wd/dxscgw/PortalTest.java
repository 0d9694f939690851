/*
 * Base class for the app's Robolectric tests. Before each test it starts a PortalServer with a
 * news table and an SMS output buffer, points the JVM's HTTP proxy at that server, clears the
 * logged-in user and logs out of EMClient; after each test it stops the server. Subclasses drive
 * the UI through waitFor, later, pullDown and loadMore. They seed or query the server with post
 * and register, which connect directly rather than through the proxy.
 */
package com.wd.dxscgw;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import portal.PortalServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the portal stand-in, reached through the JVM's proxy
 * settings as on a device behind the portal.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
    protected PortalServer portal;
    /**
     * Collects everything the server prints; smsCode reads verification codes from it.
     */
    protected final ByteArrayOutputStream sms = new ByteArrayOutputStream();

    /**
     * Subclasses override this to seed other articles.
     */
    protected Path news() throws Exception {
        return Paths.get("stubs/portal/news.tsv");
    }

    @Before
    public void startPortal() throws Exception {
        portal = new PortalServer(0, news(), new PrintStream(sms, true, "UTF-8"));
        // These proxy properties route the app's plain HTTP requests to the local server whatever
        // host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(portal.port()));
        // Every test starts logged out; subclasses log in afterwards if they need a user.
        Constant.userid = "";
        EMClient.getInstance().logout();
    }

    @After
    public void stopPortal() {
        portal.stop();
    }

    /**
     * Runs the main looper, with short sleeps for background threads, until done holds.
     */
    protected static void waitFor(BooleanSupplier done) {
        // Polls for ten seconds. Each round runs the main looper's queued tasks, checks the
        // condition, then sleeps 10 ms so background threads can post their results.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // The timeout surfaces as an AssertionError, which AppStart catches to end its walk.
        fail("timed out");
    }

    /**
     * Lets the app's two-second delays run out.
     */
    protected static void later() {
        // Advances the main looper's clock by two seconds and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Pulls the list down from its top and lets go.
     */
    protected static void pullDown(View list) {
        long t = SystemClock.uptimeMillis();
        // Down at y 5, moved to y 400 after 50 ms, released at 100 ms: a 395-pixel drag from the
        // top.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
        later();
    }

    /**
     * The header's or the footer's text.
     */
    protected static TextView pullText(ListView list, int position) {
        // Position 0 is the header and the last position the footer; each one's first child is its
        // text.
        return (TextView) ((ViewGroup) list.getAdapter().getView(position, null, list)).getChildAt(0);
    }

    protected static void loadMore(ListView list) {
        // Clicking the footer's text asks for the next page, and the two-second idle lets the
        // reply be shown.
        pullText(list, list.getCount() - 1).performClick();
        later();
    }

    /**
     * The verification code the stand-in last printed for mobile.
     */
    protected String smsCode(String mobile) throws Exception {
        // Scans the whole buffer and keeps the last match, so a resent code wins; the result is
        // null when no code was printed.
        Matcher m = Pattern.compile("code for " + mobile + ": (\\d{6})").matcher(sms.toString("UTF-8"));
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        return code;
    }

    /**
     * Posts a form ("name=value&...", values unencoded) straight to the stand-in and returns its
     * reply.
     */
    protected String post(String action, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + portal.port() + "/index.php/" + action)
                .openConnection(Proxy.NO_PROXY);
        connection.setDoOutput(true);
        StringBuilder body = new StringBuilder();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            // Only the value after the first '=' is URL-encoded, and the name is kept as it is. A
            // pair with no '=' is encoded whole.
            body.append(body.length() > 0 ? "&" : "").append(pair, 0, eq + 1).append(URLEncoder.encode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        // The whole reply is read and decoded as UTF-8.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * Registers mobile with the stand-in and returns the new userid.
     */
    protected String register(String mobile, String password) throws Exception {
        post("Person/sendregverifycode", "mobile=" + mobile);
        // The code is read from the output that the preceding send request produced.
        String reply = post("Person/register", "mobile=" + mobile + "&password=" + password + "&regverifycode=" + smsCode(mobile));
        return JSON.parseObject(reply).getString("userid");
    }
}
