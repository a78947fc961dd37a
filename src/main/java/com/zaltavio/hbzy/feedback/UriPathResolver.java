package com.zaltavio.hbzy.feedback;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a picture's uri: a file uri or a bare path gives its path, a content uri the file the
 * content provider keeps it in.
 */
public final class UriPathResolver {

    private UriPathResolver() {
    }

    public static String resolve(Context context, Uri uri) {
        return getPath(context, uri);
    }

    public static String resolvePath(Context context, Uri uri) {
        return getPath(context, uri);
    }

    /**
     * A null path gives null; a plain path with no scheme comes back unchanged through getPath.
     */
    public static String resolvePath(Context context, String path) {
        return path != null ? getPath(context, Uri.parse(path)) : null;
    }

    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A uri without a scheme is taken as a bare file path.
        if (scheme == null || "file".equals(scheme)) {
            return uri.getPath();
        }
        // Content uris need a context; without one the result is null.
        if ("content".equals(scheme) && context != null) {
            String[] projection = {MediaStore.MediaColumns.DATA};
            // try-with-resources closes the cursor on every path.
            try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws if the provider has no DATA column, and the
                    // catch below turns that into null.
                    return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
            } catch (RuntimeException e) {
                return null;
            }
        }
        return null;
    }
}
