package com.zaltavio.mail.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.EditText;

import com.zaltavio.hbzy.R;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmailTokenGroupTest {

    /** The recipient field (no screen of the first commit holds it): a recipient typed without an @ is refused and stays in the input; an address becomes a token. */
    @Test
    public void aRecipientWithoutAtIsRefused() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // innerEditText names text2; the input gets that id and is added before onFinishInflate,
        // in the order inflation would use.
        EmailTokenGroup to = new EmailTokenGroup(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.innerEditText, "text2").build());
        EditText input = new EditText(activity);
        input.setId(R.id.text2);
        to.addView(input, 0);
        to.onFinishInflate();
        activity.setContentView(to);

        input.setText("wangwu");
        // The Enter key's ACTION_UP turns the typed text into a token.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Collections.emptyList(), to.getEmailList());
        // A refused recipient stays in the input so it can be corrected.
        assertEquals("wangwu", input.getText().toString());

        input.setText("wangwu@example.com");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(Arrays.asList("wangwu@example.com"), to.getEmailList());
        // An accepted address is cleared from the input.
        assertTrue(input.getText().toString().isEmpty());
    }
}
