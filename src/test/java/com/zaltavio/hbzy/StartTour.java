package com.zaltavio.hbzy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.docs.ui2.DocumentCenterActivity;
import com.zaltavio.hbzy.login.LoginActivity;
import com.ixmelor.android.ProtectPassword.SetPasswordActivity;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.hbzy.manual.NewFeatureShowcaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * The README's start: the app from its launcher against the stand-in server, as a user goes through it. Each screen's
 * visible text goes to the console and its picture to target/start/ (run by `mvn test -Dtest=StartTour`, not by `mvn test`).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTour {
    /**
     * Pictures go under target/start, relative to the directory the test runs in.
     */
    private final File folder = new File("target/start");
    /**
     * Counts the pictures in the order they are taken, so the file names sort like the tour: the
     * first is 01-splash.png.
     */
    private int shots;

    @Test
    public void start() throws Exception {
        StandIn.server();
        Application app = RuntimeEnvironment.getApplication();
        folder.mkdirs();

        // Started with the launcher's own intent for the package, so Logo gets the same intent a
        // tap on the icon gives it.
        Logo logo = Robolectric.buildActivity(Logo.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        show("splash", logo);
        // One permission at a time: wait for Logo's next request, grant the permission to the
        // application, then answer that request as granted.
        for (String permission : AppConfig.REQUIRED_PERMISSIONS) {
            // The answer must go to the request actually started, so this waits until there is
            // one.
            StandIn.await(() -> shadowOf(logo).peekNextStartedActivityForResult() != null);
            IntentForResult request = shadowOf(logo).getNextStartedActivityForResult();
            System.out.println("permission asked: " + permission + ", granted");
            shadowOf(app).grantPermissions(permission);
            // The extras carry the names and results in the same form as the system's permission
            // answer, one entry each.
            shadowOf(logo).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] {permission})
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        }

        // Both screens are built from the intents that were actually started, in the order main,
        // then login.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, StandIn.nextStarted(MainActivity.class)).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, StandIn.nextStarted(LoginActivity.class)).setup().get();
        show("login", login);
        ((EditText) login.findViewById(R.id.login_username)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.login_password)).setText("Zs#2024pw");
        login.findViewById(R.id.login_button).performClick();
        // The login screen closes only once the login is accepted.
        StandIn.await(login::isFinishing);

        // the login asks for a gesture password; once it is set, the upgrade check, the binding check and the manual follow
        SetPasswordActivity gesture = Robolectric.buildActivity(SetPasswordActivity.class, StandIn.nextStarted(SetPasswordActivity.class)).setup().get();
        show("gesture", gesture);
        // The same gesture goes in twice: once to set it and once to confirm it.
        gesture.onComplete("0125");
        gesture.onComplete("0125");
        Activity upgrade = Robolectric.buildActivity(AppUpgradePromptActivity.class, StandIn.nextStarted(AppUpgradePromptActivity.class)).setup().get();
        show("upgrade", upgrade);
        // Puts the upgrade off by its button text, so the manual is started next.
        StandIn.clickText(upgrade.getWindow().getDecorView(), "以后再说");
        Activity manual = Robolectric.buildActivity(NewFeatureShowcaseActivity.class, StandIn.nextStarted(NewFeatureShowcaseActivity.class)).setup().get();
        // The condition never holds, so this only lets 2000 ms pass before the picture is taken.
        StandIn.await(() -> false, 2000);
        show("manual", manual);

        int[] tabs = {R.id.work, R.id.main, R.id.contact, R.id.mine};
        String[] names = {"work", "home", "contacts", "mine"};
        for (int i = 0; i < tabs.length; i++) {
            // The tab bar takes a tap only 100 ms after its last switch, so 200 ms go by before
            // each tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            main.findViewById(tabs[i]).performClick();
            StandIn.await(() -> false, 3000);
            show("tab-" + names[i], main);
        }

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        main.findViewById(R.id.work).performClick();
        StandIn.await(() -> StandIn.findText(main.getWindow().getDecorView(), "文档中心") != null);
        // Clears the activities started so far, so the next lookup sees only what this tap starts.
        shadowOf(app).clearNextStartedActivities();
        StandIn.clickText(main.getWindow().getDecorView(), "文档中心");
        Activity item = Robolectric.buildActivity(DocumentCenterActivity.class, StandIn.nextStarted(DocumentCenterActivity.class)).setup().get();
        StandIn.await(() -> false, 3000);
        show("home-grid-item", item);
    }


    /**
     * Prints the screen's visible text and writes its picture as NN-name.png, numbered in the
     * order taken.
     */
    private void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        File png = new File(folder, String.format("%02d-%s.png", ++shots, name));
        System.out.println("== " + activity.getClass().getSimpleName() + " (" + png + ")");
        printText(root);
        // At least 1×1, because Bitmap.createBitmap refuses a width or height of 0, which a view
        // that was never laid out has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth first, in child order; a hidden view and everything under it print nothing.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printText(((ViewGroup) view).getChildAt(i));
        }
    }
}
