package com.zaltavio.hbzy.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zaltavio.hbzy.SmartFront;

/**
 * The shared files' helpers: picking a file to upload and the app's strings.
 */
public final class GroupUtils {

    private GroupUtils() {
    }

    /** Opens the system's file chooser; the picked file comes back to the activity under requestCode. */
    public static void pickFile(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // Any type of file may be picked.
        intent.setType("*/*");
        // Only files that can be opened as a stream are offered.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // A null title lets the system use its default chooser title.
        activity.startActivityForResult(Intent.createChooser(intent, null), requestCode);
    }

    public static Uri getPickedUri(Intent data) {
        // Null when the pick was cancelled or returned no data.
        return data != null ? data.getData() : null;
    }

    public static String getString(int resId) {
        // Uses the application context, so it works without an activity.
        return SmartFront.appContext.getString(resId);
    }
}
