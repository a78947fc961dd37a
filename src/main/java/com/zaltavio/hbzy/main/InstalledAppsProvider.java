package com.zaltavio.hbzy.main;

import android.content.Context;

import com.ixmelor.android.apps.AppInstallInfo;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.zaltavio.base.security.ZaltavioSecurity;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the installed-app list from the password-protected local database. Every call opens a new
 * access object, so nothing is cached between calls.
 */
public class InstalledAppsProvider implements InstalledAppsSource {

    private Context context;

    public InstalledAppsProvider(Context context) {
        this.context = context;
    }

    @Override
    public List<AppInstallInfo> loadInstalledApps() {
        LocalDataAccess access = new LocalDataAccess(
                AppDatabaseHelper.getInstance(context).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        return access.getAppInstalls(false);
    }

    public List<AppInstallInfo> getPinnedApps() {
        List<AppInstallInfo> pinedApps = new ArrayList<>();
        LocalDataAccess access = new LocalDataAccess(
                AppDatabaseHelper.getInstance(context).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        List<AppInstallInfo> appInstallInfos = access.getAppInstalls(false);
        // The pinned apps are entries 0 and 2. A list of one or two items yields only the first,
        // and an empty list yields an empty result.
        if (appInstallInfos.size() > 0) pinedApps.add(appInstallInfos.get(0));
        if (appInstallInfos.size() > 2) pinedApps.add(appInstallInfos.get(2));

        return pinedApps;
    }

}
