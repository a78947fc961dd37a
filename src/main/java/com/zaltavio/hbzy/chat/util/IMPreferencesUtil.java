package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 即时通讯的设置（提醒、声音、震动）与会话标识，存在一个 SharedPreferences 里
 */
public class IMPreferencesUtil {
    private static final String NAME = "im_preferences";
    private static IMPreferencesUtil instance;
    private final SharedPreferences preferences;

    private IMPreferencesUtil(Context context) {
        // Holding the application context keeps the singleton from holding on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the first caller's context is used, and later ones are ignored.
     */
    public static synchronized IMPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new IMPreferencesUtil(context);
        }
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
