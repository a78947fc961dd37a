/*
 * Connects the notification settings screen to NotificationSettingsRepository and keeps a local
 * JSON copy of the settings. Network reads and updates run through AsyncTasks in the background,
 * and each result is handed to a callback on the activity on the UI thread. The cached copy is
 * stored under the "notification_settings" VersionEntry key, and reading it falls back to default
 * settings.
 */
package com.zaltavio.hbzy.main;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.ActivityToaster;
import com.zaltavio.hbzy.version.VersionEntry;

public class NotificationSettingsPresenter extends ActivityToaster {
    private final NotificationSettingsActivity activity;

    public NotificationSettingsPresenter(NotificationSettingsActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void loadSettings() {
        // The 0 is the input handed to runInBackground, which ignores it.
        AsyncTasks.runInBackgroundThenUi(0,
                new AsyncTasks.BackgroundTask<Integer, NotificationSettings>() {
                    @Override
                    public NotificationSettings runInBackground(Integer in) {
                        return NotificationSettingsRepository.getNotificationSettings();
                    }
                },
                new AsyncTasks.UiCallback<NotificationSettings>() {
                    @Override
                    public void runOnUiThread(NotificationSettings in) {
                        // The repository result is passed to the activity unchanged, without going
                        // through the cache.
                        activity.onSettingsLoaded(in);
                    }
                }
        );
    }

    /**
     * Never returns null: a missing entry or JSON that parses to null both yield a new default
     * NotificationSettings.
     */
    public NotificationSettings getCachedSettings() {
        VersionEntry entry = VersionEntry.get("notification_settings");
        if(entry != null) {
            NotificationSettings settings = NotificationSettings.parseJson(entry.value);
            if(settings != null) {
                return settings;
            }
        }
        return new NotificationSettings();
    }

    public void cacheSettings(NotificationSettings settings) {
        // A null argument is ignored, leaving any earlier cached value in place.
        if(settings != null) {
            VersionEntry.put("notification_settings", settings.toJson());
        }
    }

    public void updateNoticeStatus(final int index, final boolean isOpen) {
        AsyncTasks.runInBackgroundThenUi(0,
                new AsyncTasks.BackgroundTask<Integer,Boolean>() {
                    @Override
                    public Boolean runInBackground(Integer in) {
                        return NotificationSettingsRepository.updateNoticeStatus(index, isOpen);
                    }
                },
                new AsyncTasks.UiCallback<Boolean>() {
                    @Override
                    public void runOnUiThread(Boolean in) {
                        // The callback gets the original index and state together with the server
                        // result, so the activity can tell which option the result belongs to.
                        activity.onOptionStatusUpdated(index, isOpen, in);
                    }
                }
        );
    }
}
