package com.zaltavio.hbzy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.AppConfig;
import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.zaltavio.hbzy.R;
import com.zaltavio.mail.model.MailPreferences;

/**
 * 应用设置中的邮箱设置：收件箱显示的邮件条数（与 AppSettingTwo 相同的取值）
 */
public class EmailSettingView extends LinearLayout {

    public EmailSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupViews() {
        Account account = Preferences.getPreferences(getContext()).getDefaultAccount();
        TextView count = (TextView) findViewById(R.id.emailnumtext);
        // The full version shows the MailPreferences fetch count. Otherwise the default account's
        // display count is shown, and the text is left unchanged when there is no account.
        if (AppConfig.isFullVersion()) {
            count.setText(MailPreferences.getFetchCount() + "");
        } else if (account != null) {
            count.setText(account.getDisplayCount() + "");
        }
    }
}
