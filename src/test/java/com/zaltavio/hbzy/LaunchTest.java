package com.zaltavio.hbzy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixmelor.android.AppConfig;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Logo plays its splash, asks for each required permission not yet granted, then opens MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void asksEachMissingPermissionInTurnThenOpensTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Logo logo = Robolectric.buildActivity(Logo.class).setup().get();

        // One request per permission, in the order of REQUIRED_PERMISSIONS; each request names
        // only the next one not yet granted.
        for (String permission : AppConfig.REQUIRED_PERMISSIONS) {
            // The next request appears only after the previous result has been handled.
            StandIn.await(() -> shadowOf(logo).peekNextStartedActivityForResult() != null);
            IntentForResult request = shadowOf(logo).getNextStartedActivityForResult();
            String[] asked = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertArrayEquals(new String[] {permission}, asked);
            // The grant is made before the result arrives, so Logo's own permission check agrees
            // with the answer it receives.
            shadowOf(app).grantPermissions(permission);
            shadowOf(logo).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_GRANTED}));
        }

        // After the last grant, Logo first plays out its splash. await moves the looper clock,
        // then MainActivity is started and Logo finishes.
        StandIn.await(logo::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logo.isFinishing());
    }

    /** A logged-in user's authorization request from another app opens the authorization screen. */
    @Test
    public void aLoggedInUsersAuthorizationRequestOpensTheAuthorizationScreen() throws Exception {
        Application app = StandIn.app();
        // The user agent was reset by StandIn.app(), so this login is what makes the user logged
        // in.
        RememberedUserAgent.getInstance(app).loginWithCredentials("zhangsan", "Zs#2024pw");

        // A logged-in user's request goes straight to AuthorizationActivity.
        Robolectric.buildActivity(Logo.class, authorizationRequest("{\"appId\":\"net.viazijing.cloud\"}")).setup();
        assertNotNull(StandIn.nextStarted(AuthorizationActivity.class));
    }

    /** A malformed authorization request is answered with a refusal broadcast. */
    @Test
    public void aMalformedAuthorizationRequestIsRefused() throws Exception {
        Application app = StandIn.app();
        // "{appId" is not valid JSON; Logo answers with a broadcast and opens no screen.
        Robolectric.buildActivity(Logo.class, authorizationRequest("{appId")).setup();

        // The refusal is the first broadcast sent, and its JsonData holds success false.
        Intent answer = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.zaltavio.hbzy.AuthorizationResponse", answer.getAction());
        assertTrue(answer.getStringExtra("com.zaltavio.hbzy.JsonData").contains("\"success\":false"));
    }

    /**
     * The action and the JsonData extra key another app uses to ask for authorization.
     */
    private static Intent authorizationRequest(String json) {
        return new Intent("com.zaltavio.hbzy.authorization").putExtra("com.zaltavio.hbzy.JsonData", json);
    }
}
