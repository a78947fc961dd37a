package com.zaltavio.hbzy.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.contact.ItemChoseDialog;
import com.zaltavio.hbzy.WebActivity;
import com.zaltavio.hbzy.database.app.AppConvertKt;
import com.zaltavio.hbzy.database.app.AppDao;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.main.MainActivity;
import com.zaltavio.realm.RealmProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import me.iwf.photopicker.PhotoPickerActivity;

/**
 * The WebActivity that the app opens for the home-config item ZDGL (终端管理, the H5 zip site "visit"), and its
 * plug-ins called as Cordova's JS bridge calls them: PluginManager.exec, the result read from the native-to-JS queue.
 */
public final class H5Site {
    public final MainActivity main;
    public final WebActivity web;
    private final CordovaWebView appView;
    private final NativeToJsMessageQueue queue;
    /**
     * Callback id to the last result parsed for it. A poll also keeps results of other ids, for a
     * later result() to find.
     */
    private final Map<String, String> results = new HashMap<>();
    /**
     * Numbers the ids, e.g. ZaltavioPlugin1, ZaltavioPlugin2, unique within one site.
     */
    private int calls;

    /** zhangsan logs in and taps ZDGL. */
    public static H5Site open() throws Exception {
        StandIn.app();
        MainActivity main = StandIn.mainAfterLogin();
        StandIn.setGestureAndPutOffTheUpgrade();
        // The ZDGL item is only there once the home config loaded after the login has been stored.
        StandIn.await(() -> AppDao.AppQuery.hasApp("ZDGL"));
        return open(main);
    }

    /** Taps ZDGL on the main screen; the site is downloaded if the server has a newer one, then opened. */
    public static H5Site open(MainActivity main) throws Exception {
        try (Realm realm = RealmProvider.getRealm()) {
            // The Realm object is converted inside the block, because Realm objects can't be read
            // once their Realm is closed.
            HomeConfigNavigator.launchConfigItem(main,
                    AppConvertKt.toHomeConfigItem(AppDao.AppQuery.queryAppsByFuncCode(realm, "ZDGL").get(0)));
        }
        WebActivity web = Robolectric.buildActivity(WebActivity.class, StandIn.nextStarted(WebActivity.class)).setup().get();
        return new H5Site(main, web);
    }

    private H5Site(MainActivity main, WebActivity web) throws Exception {
        this.main = main;
        this.web = web;
        Field view = CordovaActivity.class.getDeclaredField("appView");
        view.setAccessible(true);
        appView = (CordovaWebView) view.get(web);
        // Looked up on the view's actual class: getDeclaredField does not search superclasses, so
        // that class must declare the field itself.
        Field q = appView.getClass().getDeclaredField("nativeToJsMessageQueue");
        q.setAccessible(true);
        queue = (NativeToJsMessageQueue) q.get(appView);
        queue.setBridgeMode(0); // as cordova.js's gap_init: results wait in the queue until the page polls them
    }

    /**
     * Calls a plug-in action with its JSON argument array; waits for the first result its callback receives, encoded as
     * the bridge hands it to the page: "S" (success) or "F", keep-callback flag, status, the payload ("s" + a string, or JSON).
     */
    public String call(String service, String action, String args) throws Exception {
        return result(send(service, action, args));
    }

    /** Calls the action; gives the callback's id, for result. */
    public String send(String service, String action, String args) {
        String id = service + (++calls);
        appView.getPluginManager().exec(service, action, id, args);
        return id;
    }

    /** Waits for the first result of that callback. */
    public String result(String id) throws Exception {
        StandIn.await(() -> poll(id) != null);
        return results.get(id);
    }

    private String poll(String id) {
        // Drains everything queued, as "LENGTH MESSAGE" pairs. For example, the message "S01 Z1
        // sok" (10 characters) is encoded as "10 S01 Z1 sok".
        String encoded = queue.popAndEncode(false);
        for (int i = 0; encoded != null && i < encoded.length(); ) {
            int space = encoded.indexOf(' ', i);
            int length = Integer.parseInt(encoded.substring(i, space));
            String message = encoded.substring(space + 1, space + 1 + length);
            String[] parts = message.split(" ", 3); // "S01 callbackId payload"
            // Stored as status plus payload with the callback id removed. With no payload this
            // gives "S01 ".
            results.put(parts[1], parts[0] + " " + (parts.length > 2 ? parts[2] : ""));
            i = space + 1 + length;
        }
        return results.get(id);
    }

    /** A picture file (a small JPEG of one colour) as the device's gallery holds it. */
    public static File picture(String name, int colour) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        // 8×8 pixels of one colour is enough for a picture the app decodes and re-encodes.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /**
     * After host asked for pictures: the user chooses 从相册选择 in the options dialog, and the gallery (answering the
     * PhotoPicker stand-in's chooser) gives these files; each screen's result goes back to the one that asked.
     */
    public static void pickFromGallery(Activity host, Class<? extends ItemChoseDialog> dialogType, File... files) throws Exception {
        Intent ask = StandIn.nextStarted(dialogType);
        ItemChoseDialog dialog = Robolectric.buildActivity(dialogType, ask).setup().get();
        Thread.sleep(1100); // a user's moment: PickSomePhotos passes over results within a second of the last
        ((ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0)).performItemClick(null, 1, 1);
        // The result goes back with the intent that asked, so the host matches it to its request.
        shadowOf(host).receiveResult(ask, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());

        Intent pick = StandIn.nextStarted(PhotoPickerActivity.class);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, pick).setup().get();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        Intent chosen = new Intent();
        // A single file comes back as the data URI and several as ClipData, the two ways a gallery
        // answers.
        if (files.length == 1) {
            chosen.setData(Uri.fromFile(files[0]));
        } else {
            ClipData clip = ClipData.newRawUri("", Uri.fromFile(files[0]));
            for (int i = 1; i < files.length; i++) clip.addItem(new ClipData.Item(Uri.fromFile(files[i])));
            chosen.setClipData(clip);
        }
        // The gallery's answer first goes to the picker; only then does the picker's result exist
        // to be forwarded to the host.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, chosen);
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }
}
