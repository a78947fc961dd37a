package com.zaltavio.hbzy.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SearchView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.StandIn;
import com.zaltavio.hbzy.contact.db.ContactsInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The legacy address picker, which nothing in the app opens (tested from itself), over the contacts that the app's
 * sync (ContactsInitializer) loads from the server: it opens on the user's own department, a search finds 李四, and
 * 确定 hands back the address given to it and the one picked.
 */
@RunWith(RobolectricTestRunner.class)
public class EmailAddressPickerTest {

    @Test
    public void theAddressPickerReturnsTheAddressesPickedFromTheContacts() throws Exception {
        RememberedUserAgent.getInstance(StandIn.app()).loginWithCredentials("zhangsan", "Zs#2024pw");
        // The picker's department list and search need the synced contacts, so the sync must
        // finish first.
        StandIn.await(ContactsInitializer.INSTANCE.fetchContactsAsync()::isCompleted);

        // The keys must match what the activity reads letter for letter. These arrays are the
        // address and name already chosen.
        Intent intent = new Intent().putExtra("email.address", new String[] {"wangwu@example.com"})
                .putExtra("emial.person.name", new String[] {"王五"});
        EmailAddressMultiChoseActivity picker = Robolectric.buildActivity(EmailAddressMultiChoseActivity.class, intent).setup().get();
        // The picker opens on zhangsan's own department, so 张三 shows there.
        StandIn.await(() -> StandIn.findText(picker.getWindow().getDecorView(), "张三") != null);

        ((SearchView) picker.findViewById(R.id.emailquery_condition)).setQuery("李", false);
        ListView found = (ListView) picker.findViewById(R.id.email_query_list);
        // The query must narrow to exactly one match before position 0 is clicked.
        StandIn.await(() -> found.isShown() && found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
        // page_help is the picker's 确定.
        picker.findViewById(R.id.page_help).performClick();

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Addresses given in come first, followed by the one picked.
        assertArrayEquals(new String[] {"wangwu@example.com", "lisi@example.com"}, shadow.getResultIntent().getStringArrayExtra("email.address"));
        assertArrayEquals(new String[] {"王五", "李四"}, shadow.getResultIntent().getStringArrayExtra("emial.person.name"));
    }
}
