/*
 * Supplies contact suggestions to an AutoCompleteTextView from a database cursor. When the view
 * filters its text, runQueryOnBackgroundThread asks the EmployeeDao contact store for matching
 * rows. bindView fills a row's three text views, and convertToString turns the chosen row into the
 * text inserted in the field. Cursor column 0 holds the name, column 1 the address and column 3 a
 * department name.
 */
package com.zaltavio.mail.ui;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.R;
import com.zaltavio.mail.model.EmailAddress;

public class AddressAutoCompleteAdapter extends ResourceCursorAdapter {

    private AutoCompleteTextView autoCompleteView;
    private EmployeeDao addressStore;

    private int lastSeparatorIndex = 0;
    private int lastCharIndex = 0;
    private int cursorPosition = 0;


    private String query;

    public AddressAutoCompleteAdapter(Context context, AutoCompleteTextView autoCompleteTextView) {
        // Starts with no cursor and auto-requery off; cursors arrive later from the filter's query
        // results.
        super(context, R.layout.recipient_dropdown_item, null, false);
        this.autoCompleteView = autoCompleteTextView;
        this.addressStore = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(context));
    }

    /**
     * A null address yields an empty string, so picking such a row inserts nothing; otherwise
     * EmailAddress builds the text from name and address.
     */
    public final String formatRow(Cursor cursor) {
        final String name = cursor.getString(0);
        final String address = cursor.getString(1);

        if (address != null) {
            EmailAddress validatedAddress = new EmailAddress(name, address);
            return validatedAddress.toString();
        }
        return "";
    }

    @Override
    public CharSequence convertToString(final Cursor cursor) {
        return formatRow(cursor);
    }

    @Override
    public boolean isEnabled(int position) {

        // Rows whose address column has no text cannot be picked. If the cursor cannot move to the
        // position, the row counts as enabled.
        if (getCursor().moveToPosition(position)) {
            String address = getCursor().getString(1);
            if (StringUtils.hasText(address)) {
                return true;
            } else {
                return false;
            }
        }
        //如果失败也默认继续
        return true;

    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView nameView = (TextView) view.findViewById(R.id.text1);
        TextView addressView = (TextView) view.findViewById(com.zaltavio.base.R.id.text2);
        TextView departNameView = (TextView) view.findViewById(R.id.text3);

        nameView.setText(cursor.getString(0));
        addressView.setText(cursor.getString(1));
        // Column 3 feeds the third line; column 2 is not shown.
        departNameView.setText(cursor.getString(3));

    }

    /**
     * Run a query based on the user's input.
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence userInput) {
        // Appending "" converts the CharSequence to a String before trimming, and the trimmed text
        // is kept in the query field.
        query = (userInput + "").trim();
        updateSeparatorIndexes(query);
        return addressStore.queryMailContacts(checkQuery(query));
    }

    private void updateSeparatorIndexes(String currentText) {
        // Stores the first ';' index in lastSeparatorIndex and the last one in lastCharIndex, with
        // -1 mapped to 0; for example "a;b;c" gives 1 and 3. The values and the caret position are
        // written to the debug log.
        cursorPosition = autoCompleteView.getSelectionStart();
        int lastSeparatorIndex = currentText.indexOf(";");
        int lastCharIndex = currentText.lastIndexOf(";");
        this.lastSeparatorIndex = lastSeparatorIndex == -1 ? 0 : lastSeparatorIndex;
        this.lastCharIndex = lastCharIndex == -1 ? 0 : lastCharIndex;
        DebugLog.logDebug("EmailAddressAuto", "getRealConstraint: " + "cursorPosition=" + cursorPosition + " lastSeparatorIndex=" + this.lastSeparatorIndex + " lastCharIndex=" + this.lastCharIndex);
    }

    private String checkQuery(String query) {
        if (TextUtils.isEmpty(query)) {
            return query;
        }
        return query;
    }


}
