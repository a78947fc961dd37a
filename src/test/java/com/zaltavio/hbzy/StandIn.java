package com.zaltavio.hbzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import com.ixmelor.android.agents.RememberedUserAgent;

import java.lang.reflect.Field;

import standin.server.StandInServer;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The stand-in server for the tests: started once per JVM, with the app's server settings pointed at it. */
public final class StandIn {
    /**
     * One server for the whole JVM; later tests reuse it and the data earlier tests gave it.
     */
    private static StandInServer server;

    /**
     * Synchronized, so concurrent first calls start only one server. The settings are set after
     * the start, because the ports are known only then.
     */
    public static synchronized StandInServer server() throws IOException {
        if (server == null) {
            // Port 0 takes any free port; baseUrl reports the one taken.
            server = StandInServer.start(0);
            System.setProperty("hbzy.server.url", server.baseUrl());
            System.setProperty("hbzy.analysis.server.url", server.baseUrl());
            // The middleware port is the same server's port, read from its URL.
            System.setProperty("hbzy.middleware.port", String.valueOf(java.net.URI.create(server.baseUrl()).getPort()));
            int mqttPort;
            // Opened on port 0 and closed at once, only to learn a free port for the push broker
            // to bind.
            try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
                mqttPort = free.getLocalPort();
            }
            server.startPushBroker(mqttPort, com.ixmelor.android.AppConfig.getMqttTopic());
            System.setProperty("hbzy.mqtt.url", "tcp://127.0.0.1:" + mqttPort);
            // startIMServer(0) binds any free port and returns it.
            System.setProperty("hbzy.im.port", String.valueOf(server.startIMServer(0)));
        }
        return server;
    }

    /** The app with the server up, no user agent loaded yet and no one on the event bus (as at a process start). */
    public static Application app() throws Exception {
        // The server comes first, so its system properties are set before the app reads them.
        server();
        // Clearing these singletons makes the next getInstance and EventBus.getDefault build new
        // ones, so an earlier test's login and subscribers do not carry over.
        Field instance = RememberedUserAgent.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        return RuntimeEnvironment.getApplication();
    }

    /** The main screen as the app starts it, once zhangsan has logged in on the login screen it sends him to (that screen closed). */
    public static com.zaltavio.hbzy.main.MainActivity mainAfterLogin() throws Exception {
        com.zaltavio.hbzy.main.MainActivity main = Robolectric.buildActivity(com.zaltavio.hbzy.main.MainActivity.class).setup().get();
        // MainActivity sends a logged-out user to LoginActivity; that screen is built from the
        // intent it sent.
        android.app.Activity login = Robolectric.buildActivity(com.zaltavio.hbzy.login.LoginActivity.class,
                nextStarted(com.zaltavio.hbzy.login.LoginActivity.class)).setup().get();
        ((TextView) login.findViewById(R.id.login_username)).setText("zhangsan");
        ((TextView) login.findViewById(R.id.login_password)).setText("Zs#2024pw");
        login.findViewById(R.id.login_button).performClick();
        // The login runs against the server in the background; the login screen finishing marks
        // its success.
        await(login::isFinishing);
        return main;
    }

    /** The main screen after zhangsan's login, the gesture set and the upgrade put off, with the message centre opened (its IM service up). */
    public static com.zaltavio.hbzy.main.MainActivity mainWithMessageCenter() throws Exception {
        app();
        com.zaltavio.hbzy.main.MainActivity main = mainAfterLogin();
        setGestureAndPutOffTheUpgrade();
        openMessageCenter(main);
        return main;
    }

    /** After a login: the gesture drawn twice on the screen the login opens, then 以后再说 on the upgrade prompt that follows. */
    public static void setGestureAndPutOffTheUpgrade() throws Exception {
        com.ixmelor.android.ProtectPassword.SetPasswordActivity gesture = Robolectric.buildActivity(
                com.ixmelor.android.ProtectPassword.SetPasswordActivity.class,
                nextStarted(com.ixmelor.android.ProtectPassword.SetPasswordActivity.class)).setup().get();
        // The same gesture twice: once to draw it and once to confirm it.
        gesture.onComplete("0125");
        gesture.onComplete("0125");
        android.app.Activity prompt = Robolectric.buildActivity(AppUpgradePromptActivity.class,
                nextStarted(AppUpgradePromptActivity.class)).setup().get();
        clickText(prompt.getWindow().getDecorView(), "以后再说");
    }

    /** Waits for the app to start this activity, and gives its intent (the ones started before it are passed over). */
    public static Intent nextStarted(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            // Takes started activities in order. Those of other classes are used up, so a later
            // nextStarted for them will not find them.
            for (Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); i != null;
                    i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
                // An implicit intent has no component, and it is passed over.
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Runs the main looper (its clock moving on) and lets the app's background threads work until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 15000 ms of real time at most.
        if (!await(condition, 15000)) {
            throw new AssertionError("timed out");
        }
    }

    /** As await, for at most this many milliseconds; tells whether the condition came to hold. */
    public static boolean await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Each round advances the main looper's clock by 100 ms, so the app's delayed tasks pass
        // faster than real time. The 20 ms sleep lets background threads post their results.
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
        // isShown also needs every ancestor visible and attached to a window; hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return null;
        }
        // Whole-text match, no substring; contentEquals also matches styled text.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // Depth first; the first match in child order wins.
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
        // The text must be shown. A missing text or a text with no clickable ancestor ends in an
        // exception.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The message centre (HubActivity.startMessageCenter), and the IM service its start starts, bound as the app binds it. */
    public static HubActivity openMessageCenter(android.app.Activity from) throws Exception {
        HubActivity.Companion.startMessageCenter(from);
        HubActivity hub = Robolectric.buildActivity(HubActivity.class, nextStarted(HubActivity.class)).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent[] started = new Intent[1];
        // Services started before the IM service are used up while waiting for it.
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null
                && started[0].getComponent().getClassName().equals(com.zaltavio.hbzy.chat.service.IMService.class.getName()));
        com.zaltavio.hbzy.chat.service.IMService service = Robolectric.buildService(
                com.zaltavio.hbzy.chat.service.IMService.class, started[0]).create().startCommand(0, 1).get();
        // Robolectric does not bind real services; this makes the app's bindService get this
        // service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(started[0].getComponent(), service.onBind(started[0]));
        return hub;
    }

    private StandIn() {
    }
}
