/*
 * Stores and looks up message text by id as VersionEntry records keyed by the id prefixed with
 * cached_news/, so all three calls share one key scheme.
 */
package com.zaltavio.hbzy;

import android.util.Log;

import com.zaltavio.hbzy.version.VersionEntry;

public class MessageCaches {

    private static String cacheKey(String messageId) {
        return "cached_news/" + messageId;
    }

    public static boolean isCached(String messageId) {
        Log.d("MessageCaches","cached: messageId:"+messageId);
        return VersionEntry.exists(cacheKey(messageId));
    }

    public static void cacheMessage(String messageId, String text) {
        Log.d("MessageCaches","cached: messageId:"+messageId);
        new VersionEntry(cacheKey(messageId), text).save();
    }

    public static String loadMessage(String messageId) {
        Log.d("MessageCaches","cached: messageId:"+messageId);
        VersionEntry entry = VersionEntry.get(cacheKey(messageId));
        // A missing entry yields null, the same as having no cached text.
        return entry != null ? entry.value : null;
    }
}
