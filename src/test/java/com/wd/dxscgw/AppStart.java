/*
 * Launches the splash screen under Robolectric and follows the activities the app starts, up to
 * three hops, to the screen it settles on. It then prints every visible text on that screen and
 * renders the screen's decor view to a PNG. Each hop waits for the current activity's next started
 * intent. When waitFor times out with an AssertionError, the chain stops and the screen reached so
 * far is the result. The inherited @Before has already started the local portal server that the
 * app talks to.
 */
package com.wd.dxscgw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wd.dxscgw.ui.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: `mvn -B test -Dtest=AppStart`. It launches SplashActivity against the portal
 * stand-in, follows the app to the screen it opens, prints that screen's texts and saves its
 * screenshot as target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends PortalTest {

    @Test
    public void start() throws Exception {
        System.out.println("portal stand-in on 127.0.0.1:" + portal.port());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The cap of three hops ends the walk even if screens keep starting further screens.
        for (int hop = 0; hop < 3; hop++) {
            final Activity current = screen;
            // A one-element array lets the lambda store the intent it found, since a lambda can
            // only capture effectively final locals.
            final Intent[] next = new Intent[1];
            try {
                waitFor(() -> (next[0] = shadowOf(current).getNextStartedActivity()) != null);
            } catch (AssertionError noFurtherScreen) {
                // A timeout means no further activity was started within waitFor's ten seconds, so
                // the current screen is kept.
                break;
            }
            // The started intent's class name is loaded by reflection, and the activity is built
            // with that same intent so its extras reach the new screen.
            screen = Robolectric.buildActivity(Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0])
                    .setup().get();
        }
        System.out.println("screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the laid-out decor view's size; the class's NATIVE graphics mode is
        // what lets draw render into it.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty TextView prints its hint in brackets instead, e.g. an empty field with hint
            // "mobile" prints "[mobile]".
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
