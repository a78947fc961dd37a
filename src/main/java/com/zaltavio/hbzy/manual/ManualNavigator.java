/*
 * Singleton display that opens NewFeatureShowcaseActivity from the running MainActivity. The
 * activity loads the images itself through the presenter, and nothing opens while
 * MainActivity.instance is null.
 */
package com.zaltavio.hbzy.manual;

import com.zaltavio.hbzy.main.MainActivity;

public class ManualNavigator implements ManualContract.ManualDisplay {

    private static ManualContract.ManualDisplay INSTANCE;

    private ManualNavigator() {}

    public static ManualContract.ManualDisplay getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ManualNavigator();
        }
        return INSTANCE;
    }

    @Override
    public void showImages(ManualData.ManualImages images) {
        if (MainActivity.instance != null) {
            NewFeatureShowcaseActivity.startShowcase(MainActivity.instance);
        }
    }
}
