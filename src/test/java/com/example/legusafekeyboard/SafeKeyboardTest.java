package com.example.legusafekeyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Keys typed on the safe keyboard's popup go into PasswordEncrypt and come back from the edit box. */
@RunWith(RobolectricTestRunner.class)
public class SafeKeyboardTest {

    @Test
    public void typesDeletesAndReadsThePasswordBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SafeEditText edit = new SafeEditText(activity, null);
        activity.setContentView(edit);
        long now = SystemClock.uptimeMillis();
        edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        SafeKeyboardPopup popup = SafeEditText.popups.get(edit.passId);
        assertTrue(popup.isShowing());

        View keys = popup.getContentView();
        for (String digit : new String[] {"7", "3", "9"}) {
            key(keys, digit).performClick();
        }
        keys.findViewById(id(activity, "legu_keyboard_num_button_delete")).performClick();

        assertEquals("73", edit.getString());
        assertEquals("**", edit.getText().toString());
        byte[] sha = MessageDigest.getInstance("SHA-256").digest("73".getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%064x", new BigInteger(1, sha)), edit.getHash());
    }

    /** The digit key that shows the label: the popup shuffles the digits on every opening. */
    private static Button key(View keys, String label) {
        for (int i = 0; i <= 9; i++) {
            Button button = keys.findViewById(id(keys.getContext(), "legu_keyboard_button_" + i));
            if (button.getText().toString().equals(label)) return button;
        }
        throw new AssertionError("no key " + label);
    }

    private static int id(android.content.Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
