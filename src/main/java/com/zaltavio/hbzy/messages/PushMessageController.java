/*
 * Chooses the Activity in which a push message is shown. Three mode methods set two static flags,
 * and two getters read them. If display is off or the user is not in the app,
 * MainActivity.instance is returned. Otherwise the top activity is returned, unless it is a Logo,
 * ReLoginActivity, IntroduceActivity or SetPasswordActivity. Both flags start false, which behaves
 * like ignorePushMessage.
 */
package com.zaltavio.hbzy.messages;

import android.app.Activity;

import com.blankj.utilcode.util.ActivityUtils;
import com.ixmelor.android.ProtectPassword.ReLoginActivity;
import com.ixmelor.android.ProtectPassword.SetPasswordActivity;
import com.zaltavio.hbzy.Logo;
import com.zaltavio.hbzy.login.IntroduceActivity;
import com.zaltavio.hbzy.main.MainActivity;

public final class PushMessageController {
    public static final PushMessageController INSTANCE = new PushMessageController();
    /**
     * The flags are static, so every caller going through INSTANCE shares one mode.
     */
    private static boolean couldDisplayPushMessage;
    private static boolean shouldIgnorePushMessage;

    private PushMessageController() {
    }

    public final Activity getActivityToShowPushMessage(boolean usingApp) {
        Activity result;
        if (couldDisplayPushMessage) {
            // Only this getter reads shouldIgnorePushMessage, and it returns null in the home-page
            // mode.
            if (shouldIgnorePushMessage) {
                result = null;
            } else if (usingApp) {
                Activity activity = ActivityUtils.getTopActivity();
                if ((activity instanceof Logo) || (activity instanceof ReLoginActivity) || (activity instanceof IntroduceActivity) || (activity instanceof SetPasswordActivity)) {
                    result = (Activity) MainActivity.instance;
                } else {
                    result = activity;
                }
            } else {
                result = (Activity) MainActivity.instance;
            }
        } else {
            result = (Activity) MainActivity.instance;
        }
        return result;
    }

    /**
     * Makes the same choice as the method above but never reads shouldIgnorePushMessage. In
     * showPushMessageAtHomepage mode with usingApp true, it still returns the top activity rather
     * than null.
     */
    public final Activity getContextToShowPushMessage(boolean usingApp) {
        Activity result;
        if (!couldDisplayPushMessage || !usingApp) {
            result = (Activity) MainActivity.instance;
        } else {
            Activity activity = ActivityUtils.getTopActivity();
            if ((activity instanceof Logo) || (activity instanceof ReLoginActivity) || (activity instanceof IntroduceActivity) || (activity instanceof SetPasswordActivity)) {
                result = (Activity) MainActivity.instance;
            } else {
                result = activity;
            }
        }
        return result;
    }

    public final void acceptPushMessage() {
        couldDisplayPushMessage = true;
        shouldIgnorePushMessage = false;
    }

    public final void ignorePushMessage() {
        couldDisplayPushMessage = false;
        shouldIgnorePushMessage = false;
    }

    /**
     * Sets both flags, after which getActivityToShowPushMessage returns null while
     * getContextToShowPushMessage still returns an activity.
     */
    public final void showPushMessageAtHomepage() {
        couldDisplayPushMessage = true;
        shouldIgnorePushMessage = true;
    }
}
