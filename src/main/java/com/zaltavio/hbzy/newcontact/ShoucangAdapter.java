package com.zaltavio.hbzy.newcontact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

import java.util.List;

/**
 * 我的收藏列表：点击打开名片；选邮件收件人时带勾选框，勾选结果记在 SelectContactActivity.selectedContacts
 */
public class ShoucangAdapter extends BaseAdapter {
    private final List<AllContactsEntity> contacts;
    private final Context context;
    private final boolean pickMode;

    public ShoucangAdapter(List<AllContactsEntity> contacts, Context context, String jumpType) {
        this.contacts = contacts;
        this.context = context;
        // Check boxes are shown, and row clicks turned off, only in the email recipient picking
        // mode.
        this.pickMode = "STR_JUMPTYPE_CHECKEMAIL".equals(jumpType);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public AllContactsEntity getItem(int position) {
        return contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.contact_query_item, parent, false);
        // A show-mobile state of "F" replaces the number with asterisks below.
        final AllContactsEntity contact = contacts.get(position);
        ((ImageView) view.findViewById(R.id.show_icon)).setImageResource(contact.getShowImageResource());
        ((TextView) view.findViewById(R.id.show_name)).setText(contact.getShowName());
        ((TextView) view.findViewById(R.id.show_mobile)).setText(
                "F".equals(contact.getShowMobileState()) ? "***********" : contact.getShowmobile());
        CheckBox check = (CheckBox) view.findViewById(R.id.cb_check);
        check.setVisibility(pickMode ? View.VISIBLE : View.GONE);
        // Clear the old listener before setChecked. On a recycled view it still belongs to another
        // contact and would change that contact's selection.
        check.setOnCheckedChangeListener(null);
        check.setChecked(contact.is_check());
        check.setOnCheckedChangeListener((button, checked) -> {
            contact.setIs_check(checked);
            // Every entry with this id is removed first, so the shared list never holds
            // duplicates. The walk goes backwards so a removal doesn't shift indices not yet
            // visited.
            for (int i = SelectContactActivity.selectedContacts.size() - 1; i >= 0; i--) {
                if (SelectContactActivity.selectedContacts.get(i).getShowId().equals(contact.getShowId())) {
                    SelectContactActivity.selectedContacts.remove(i);
                }
            }
            if (checked) {
                SelectContactActivity.selectedContacts.add(contact);
            }
        });
        // In picking mode a row has no click action, so a tap doesn't open the card.
        view.setOnClickListener(pickMode ? null : v -> NewPersonDetails.start(context, contact.getShowId(), "名片"));
        return view;
    }
}
