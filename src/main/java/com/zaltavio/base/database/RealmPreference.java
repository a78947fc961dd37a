package com.zaltavio.base.database;

import android.content.SharedPreferences;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RealmPreference extends RealmObject {

    @PrimaryKey
    @Required
    public String key;
    public String value;

    public RealmPreference() {
    }

    public RealmPreference(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * 获取所有的设置，KEY => 设置
     */
    public static Map<String, Object> getAllPreferences() {
        Map<String, Object> all = new HashMap<>();

        Realm realm = getDefaultRealm();
        for (RealmPreference realmPreference : realm.where(RealmPreference.class).findAll()) {
            all.put(realmPreference.getKey(), realmPreference.getValue());
        }
        realm.close();

        return all;
    }

    public static String getString(String key) {
        Realm realm = getDefaultRealm();

        RealmPreference realmPreference = realm.where(RealmPreference.class)
                .equalTo("key", key)
                .findFirst();
        String value = realmPreference != null ? realmPreference.getValue() : null;
        realm.close();

        return value;
    }

    private static Realm getDefaultRealm() {
        return Realm.getDefaultInstance();
    }

    public static Set<String> getStringSet(String key) {
        String value = getString(key);
        return parseStringSet(value);
    }

    private static Set<String> parseStringSet(String value) {
        if (!TextUtils.isEmpty(value)) {
            String[] valuesArray = value.split("<<<>>>");
            return new HashSet<>(Arrays.asList(valuesArray));
        }

        return null;
    }

    public static Integer getInt(String key) {
        String value = getString(key);

        Integer result = null;
        if (value != null) {
            try {
                result = Integer.parseInt(value);
            } catch (NumberFormatException numberFormatException) {
                return null;
            }
        }

        return result;
    }

    public static Long getLong(String key) {
        String value = getString(key);

        Long result = null;
        if (value != null) {
            try {
                result = Long.parseLong(value);
            } catch (NumberFormatException numberFormatException) {
                return null;
            }
        }

        return result;
    }

    public static Float getFloat(String key) {
        String value = getString(key);

        Float result = null;
        if (value != null) {
            try {
                result = Float.parseFloat(value);
            } catch (NumberFormatException numberFormatException) {
                return null;
            }
        }

        return result;
    }

    public static Boolean getBoolean(String key) {
        String value = getString(key);

        Boolean result = null;
        if (value != null) {
            try {
                result = Boolean.parseBoolean(value);
            } catch (NumberFormatException numberFormatException) {
                return null;
            }
        }

        return result;
    }

    public static boolean contains(String key) {
        return getString(key) != null;
    }

    /**
     * 查询 Perference 数量
     */
    public static int count() {
        Realm realm = getDefaultRealm();
        long count = realm.where(RealmPreference.class).count();
        realm.close();

        return (int) count;
    }

    /**
     * 将现有 SharedPreferences 无感知复制到 Database，
     * 这样可以保留之前数据，同时也可以像 SharedPreferences 一样使用
     *
     * @param preferences SharedPreferences
     */
    public static void copy(SharedPreferences preferences) {
        if (preferences != null) {
            Map<String, ?> all = preferences.getAll();

            if (all != null && !all.isEmpty()) {
                //遍历，取出其中所有的值，保存
                Set<String> keys = all.keySet();
                for (String key : keys) {
                    Object value = all.get(key);

                    String finalValue = value instanceof Set ? joinStringSet((Set<String>) value) : value.toString();
                    putString(key, finalValue);
                }
            }
        }
    }

    public static SharedPreferences.Editor putString(String key, String value) {
        if (key != null && value != null) {
            RealmPreference realmPreference = createPreference(key);
            realmPreference.setValue(value);

            return save(realmPreference);
        }

        return new PreferenceEditor();
    }

    public static void putAll(final Map<String, String> map) {
        if (map != null && !map.isEmpty()) {
            final List<RealmPreference> preferences = toPreferenceList(map);

            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public void execute(Realm realm) {
                    for (RealmPreference preference : preferences) {
                        realm.copyToRealmOrUpdate(preference);
                    }
                }
            });

            realm.close();
        }
    }

    public static void removeAll(final List<String> keys) {
        if (keys != null && !keys.isEmpty()) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {

                @Override
                public void execute(Realm realm) {
                    for (String key : keys) {
                        if (!TextUtils.isEmpty(key)) {
                            RealmResults results = realm.where(RealmPreference.class).equalTo("key", key).findAll();
                            results.deleteAllFromRealm();
                        }
                    }
                }
            });

            realm.close();
        }
    }

    private static List<RealmPreference> toPreferenceList(Map<String, String> map) {
        List<RealmPreference> preferences = new ArrayList<>(map.size());
        for (String key : map.keySet()) {
            preferences.add(new RealmPreference(key, map.get(key)));
        }
        return preferences;
    }

    private static RealmPreference createPreference(String key) {
        RealmPreference realmPreference = new RealmPreference();
        realmPreference.setKey(key);
        return realmPreference;
    }

    private static synchronized SharedPreferences.Editor save(final RealmPreference realmPreference) {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(realmPreference);
            }
        });
        realm.close();

        return new PreferenceEditor();
    }

    public static SharedPreferences.Editor putStringSet(String key, Set<String> values) {
        if (values != null && values.isEmpty()) {
            return remove(key);
        }
        String value = joinStringSet(values);
        return putString(key, value);
    }

    // 各值以 <<<>>> 拼接成一个字符串保存
    private static String joinStringSet(Set<String> values) {
        String joinValue = null;

        if (values != null && !values.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            int lastValueIndex = values.size() - 1;
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                String value = iterator.next();
                builder.append(value);
                if (lastValueIndex != 0) {
                    builder.append("<<<>>>");
                }
            }
            joinValue = builder.toString();
        }

        return joinValue;
    }

    public static SharedPreferences.Editor putInt(String key, int value) {
        return putString(key, String.valueOf(value));
    }

    public static SharedPreferences.Editor putLong(String key, long value) {
        return putString(key, String.valueOf(value));
    }

    public static SharedPreferences.Editor putFloat(String key, float value) {
        return putString(key, String.valueOf(value));
    }

    public static SharedPreferences.Editor putBoolean(String key, boolean value) {
        return putString(key, String.valueOf(value));
    }

    public static synchronized SharedPreferences.Editor remove(final String key) {
        Realm realm = getDefaultRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                RealmResults results = realm.where(RealmPreference.class).equalTo("key", key).findAll();
                results.deleteAllFromRealm();
            }
        });
        realm.close();

        return new PreferenceEditor();
    }

    public static synchronized SharedPreferences.Editor clear() {
        Realm realm = getDefaultRealm();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.where(RealmPreference.class).findAll().deleteAllFromRealm();
            }
        });
        realm.close();

        return new PreferenceEditor();
    }

    public static boolean commit() {
        return true;
    }

    public static void apply() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
