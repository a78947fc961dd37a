package com.zaltavio.hbzy.email;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity, TabHost and its TabSpec hand out a TabHost outside the layout and only record the tabs,
 * so no tab's activity starts; these take their place and shadow nothing: the framework's code runs.
 */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {

    /**
     * Declaring this displaces Robolectric's TabHost shadow while keeping the view-group behaviour
     * TabHost inherits.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /**
     * No superclass: TabSpec is not a view, and the empty class leaves every method to the
     * framework.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    /** The tab's activity starts through ActivityThread, whose check for an SDK sandbox activity needs a system context that Robolectric has not: none is one. */
    @Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
    public static class NoSandbox {
        /**
         * Always false, so every tab's intent starts as an ordinary activity.
         */
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            return false;
        }
    }
}
