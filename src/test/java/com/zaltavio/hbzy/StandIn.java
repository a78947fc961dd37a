package com.zaltavio.hbzy;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** The stand-in server for the tests: started once per JVM, with the app's server settings pointed at it. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("hbzy.server.url", server.baseUrl());
            System.setProperty("hbzy.analysis.server.url", server.baseUrl());
        }
        return server;
    }

    /** Runs the main looper (its clock moving on) and lets the app's background threads work until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        if (!await(condition, 15000)) {
            throw new AssertionError("timed out");
        }
    }

    /** As await, for at most this many milliseconds; tells whether the condition came to hold. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The shown view that shows this text, or null. */
    public static TextView findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Clicks the shown text as a user does: on the nearest view around it that takes clicks. */
    public static void clickText(View root, String text) {
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private StandIn() {
    }
}
