/*
 * Starts per-app configuration loaders. load asks an InstalledAppsSource for the installed apps.
 * For each app whose link config holds text, it creates an instance of the class named by that
 * text and calls its loadConfig. loadecm does the same with one NewCmsApp per titled entity.
 */
package com.zaltavio.hbzy.main;

import android.content.Context;

import com.ixmelor.android.apps.AppInstallInfo;
import com.ixmelor.android.myentity.SortableEntity;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.newCms.NewCmsApp;

import java.util.List;

public abstract class App {

    public abstract void loadConfig(Context context);

    /**
     * Does nothing for a null or empty list. The named class must extend App and have an
     * accessible no-argument constructor. Reflection failures are printed and the loop moves on to
     * the next app.
     */
    public static void load(InstalledAppsSource appsSource, Context context) {

        List<AppInstallInfo> appInstallInfoList = appsSource.loadInstalledApps();
        if (appInstallInfoList != null && appInstallInfoList.size() > 0) {

            for (AppInstallInfo app : appInstallInfoList) {
                String config = app.getLinkConfig();

                if (StringUtils.hasText(config)) {

                    try {
                        App loader = (App) Class.forName(config).newInstance();

                        loader.loadConfig(context);

                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InstantiationException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Entities with an empty title are skipped; each other title gets its own NewCmsApp.
     */
    public static void loadecm(List<SortableEntity> list, Context context) {
        if (list != null && list.size() > 0) {
            for (SortableEntity entity : list) {
                String name = entity.getTitle();
                if (StringUtils.hasText(name)) {
                    NewCmsApp loader = new NewCmsApp(name);
                    loader.loadConfig(context);
                }
            }
        }
    }


}
