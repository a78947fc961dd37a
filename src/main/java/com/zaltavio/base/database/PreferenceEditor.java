package com.zaltavio.base.database;

import android.content.SharedPreferences;

import java.util.Set;

public class PreferenceEditor implements SharedPreferences.Editor {

    @Override
    public SharedPreferences.Editor putString(String key, String value) {
        return RealmPreference.putString(key, value);
    }

    @Override
    public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        return RealmPreference.putStringSet(key, values);
    }

    @Override
    public SharedPreferences.Editor putInt(String key, int value) {
        return RealmPreference.putInt(key, value);
    }

    @Override
    public SharedPreferences.Editor putLong(String key, long value) {
        return RealmPreference.putLong(key, value);
    }

    @Override
    public SharedPreferences.Editor putFloat(String key, float value) {
        return RealmPreference.putFloat(key, value);
    }

    @Override
    public SharedPreferences.Editor putBoolean(String key, boolean value) {
        return RealmPreference.putBoolean(key, value);
    }

    @Override
    public SharedPreferences.Editor remove(String key) {
        return RealmPreference.remove(key);
    }

    @Override
    public SharedPreferences.Editor clear() {
        return RealmPreference.clear();
    }

    @Override
    public boolean commit() {
        return RealmPreference.commit();
    }

    @Override
    public void apply() {
        RealmPreference.apply();
    }
}
