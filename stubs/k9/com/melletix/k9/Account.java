// Stand-in for K-9 Mail's com.fsck.k9.Account (here under com.melletix.k9): the account settings the app's mail settings screen reads and saves.
package com.melletix.k9;

import android.content.SharedPreferences;

import com.melletix.k9.mail.MessagingException;
import com.melletix.k9.mail.Store;

import java.util.HashMap;
import java.util.Map;

public class Account {
    /** K-9's default number of messages shown in a folder */
    private static final int DEFAULT_DISPLAY_COUNT = 25;

    private final String uuid;
    private int displayCount;
    private boolean autoFetch;
    /** text settings by key: email, name, description, storeUri, transportUri, the special folder names */
    private final Map<String, String> texts = new HashMap<>();
    /** flags and numbers set under names no K-9 name can be told for (the callers' names), and compression per network */
    private final Map<String, Boolean> flags = new HashMap<>();
    private final Map<String, Integer> numbers = new HashMap<>();

    Account(Preferences preferences, String uuid) {
        this.uuid = uuid;
        displayCount = preferences.storage.getInt(uuid + ".displayCount", DEFAULT_DISPLAY_COUNT);
        autoFetch = preferences.storage.getBoolean(uuid + ".autoFetch", false);
        for (Map.Entry<String, ?> entry : preferences.storage.getAll().entrySet()) {
            if (!entry.getKey().startsWith(uuid + ".")) {
                continue;
            }
            String key = entry.getKey().substring(uuid.length() + 1);
            Object value = entry.getValue();
            if (value instanceof String) {
                texts.put(key, (String) value);
            } else if (value instanceof Boolean && !key.equals("autoFetch")) {
                flags.put(key, (Boolean) value);
            } else if (value instanceof Integer && !key.equals("displayCount")) {
                numbers.put(key, (Integer) value);
            }
        }
    }

    public String getUuid() {
        return uuid;
    }

    public int getDisplayCount() {
        return displayCount;
    }

    public void setDisplayCount(int displayCount) {
        this.displayCount = displayCount;
    }

    public String getEmail() {
        return texts.get("email");
    }

    public void setEmail(String email) {
        texts.put("email", email);
    }

    public void setName(String name) {
        texts.put("name", name);
    }

    public void setDescription(String description) {
        texts.put("description", description);
    }

    public String getStoreUri() {
        return texts.get("storeUri");
    }

    public void setStoreUri(String storeUri) {
        texts.put("storeUri", storeUri);
    }

    public String getTransportUri() {
        return texts.get("transportUri");
    }

    public void setTransportUri(String transportUri) {
        texts.put("transportUri", transportUri);
    }

    public void setDraftsFolderName(String name) {
        texts.put("draftsFolderName", name);
    }

    public void setTrashFolderName(String name) {
        texts.put("trashFolderName", name);
    }

    public void setSentFolderName(String name) {
        texts.put("sentFolderName", name);
    }

    public void setArchiveFolderName(String name) {
        texts.put("archiveFolderName", name);
    }

    public void setSpamFolderName(String name) {
        texts.put("spamFolderName", name);
    }

    /** networkType: MOBILE, WIFI or OTHER */
    public void setCompression(String networkType, boolean useCompression) {
        flags.put("useCompression." + networkType, useCompression);
    }

    /** The incoming server of this account. */
    public Store getRemoteStore() throws MessagingException {
        return new Store(Store.decodeStoreUri(getStoreUri()));
    }

    public void b(int value) {
        numbers.put("b", value);
    }

    public void h(int value) {
        numbers.put("h", value);
    }

    public void c(boolean value) {
        flags.put("c", value);
    }

    public void f(boolean value) {
        flags.put("f", value);
    }

    public void j(boolean value) {
        flags.put("j", value);
    }

    public void k(boolean value) {
        flags.put("k", value);
    }

    public void t(boolean value) {
        flags.put("t", value);
    }

    /** Whether mails are fetched on a schedule (no K-9 name can be told: the callers' name). */
    public boolean au() {
        return autoFetch;
    }

    public void u(boolean autoFetch) {
        this.autoFetch = autoFetch;
    }

    /** Writes the settings; the first account saved becomes the default one. */
    public boolean save(Preferences preferences) {
        SharedPreferences.Editor editor = preferences.storage.edit()
                .putInt(uuid + ".displayCount", displayCount)
                .putBoolean(uuid + ".autoFetch", autoFetch);
        for (Map.Entry<String, String> entry : texts.entrySet()) {
            editor.putString(uuid + "." + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Boolean> entry : flags.entrySet()) {
            editor.putBoolean(uuid + "." + entry.getKey(), entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : numbers.entrySet()) {
            editor.putInt(uuid + "." + entry.getKey(), entry.getValue());
        }
        if (!preferences.storage.contains("defaultAccountUuid")) {
            editor.putString("defaultAccountUuid", uuid);
        }
        return editor.commit();
    }
}
