/*
 * Cursor adapter for recipient autocomplete, backed by the employee mail-contact query. The typed
 * text is queried on a background thread. Rows are bound from columns 0 (name), 1 (email) and 3
 * (type), and a chosen row becomes an Address string built from the email and name.
 */
package com.zaltavio.hbzy.email.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.zaltavio.mail.ui.Address;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.R;

public class AutoEmailAddressAdapter extends ResourceCursorAdapter {
	private EmployeeDao employeeDao ;
    
    public AutoEmailAddressAdapter(Context context) {
        super(context, R.layout.recipient_dropdown_item, null);
        employeeDao = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(context));
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return formatRecipient(cursor);
    }
    
    public final String formatRecipient(Cursor cursor) {
        String personal = cursor.getString(0);
        String emailAddress = cursor.getString(1);

        // Rows without an email turn into an empty string, so choosing one inserts nothing.
        if (emailAddress == null) {
            return "";
        } 
        return new Address(emailAddress, personal).toString();
    }
    
    @Override
    public boolean isEnabled(int position) {
        // A row is selectable only if its email column has text. A position the cursor cannot move
        // to is reported as enabled.
        if (getCursor().moveToPosition(position)) {
            return StringUtils.hasText(getCursor().getString(1));
        } 
        
        return true;
    }
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.text1);
        TextView email = (TextView) view.findViewById(R.id.text2);
        TextView type = (TextView) view.findViewById(R.id.text3);
        
        String job = cursor.getString(0);
        if (StringUtils.hasText(job)) {
            String jobLabel = "(" + job + ")";
        }
        name.setText(cursor.getString(0));
        email.setText(cursor.getString(1));
        type.setText(cursor.getString(3));

    }

    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        // A null or empty constraint is normalized to "" rather than passed on as null.
        if (!TextUtils.isEmpty(constraint)) {
            return employeeDao.queryMailContacts(constraint.toString());
        } else {
            return employeeDao.queryMailContacts("");
        }
        
    }
    
}
