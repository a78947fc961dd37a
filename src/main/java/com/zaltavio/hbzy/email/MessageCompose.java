package com.zaltavio.hbzy.email;

import android.app.Activity;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.mail.Transport;
import com.zaltavio.hbzy.R;

import jakarta.mail.Message;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * 写邮件（内置邮件客户端）：以 mailto: 地址打开时填好收件人，发送经默认账户的发件服务器
 */
public class MessageCompose extends Activity {
    private EditText toView;
    private EditText subjectView;
    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_compose);
        toView = (EditText) findViewById(R.id.to);
        subjectView = (EditText) findViewById(R.id.subject);
        contentView = (EditText) findViewById(R.id.message_content);
        // Recipient and subject are filled in only when the activity is opened with a mailto:
        // address.
        if (getIntent().getData() != null && MailTo.isMailTo(getIntent().getData().toString())) {
            MailTo mailTo = MailTo.parse(getIntent().getData().toString());
            toView.setText(mailTo.getTo());
            subjectView.setText(mailTo.getSubject());
        }
        findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Read on the UI thread before the worker starts. A missing default account fails inside
        // the try and ends in the failure toast.
        final Account account = Preferences.getPreferences(this).getDefaultAccount();
        // Field texts are read here because views must not be touched from the worker thread.
        final String to = toView.getText().toString();
        final String subject = subjectView.getText().toString();
        final String content = contentView.getText().toString();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "邮件已发送";
                try {
                    // Built without a mail session; sending goes through the account's own
                    // Transport, not jakarta.mail.Transport.
                    MimeMessage message = new MimeMessage((jakarta.mail.Session) null);
                    message.setFrom(new InternetAddress(account.getEmail()));
                    // Accepts several comma-separated addresses; a malformed one throws and is
                    // reported as a failure.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    // UTF-8 so Chinese subjects and bodies are encoded correctly.
                    message.setSubject(subject, "UTF-8");
                    message.setText(content, "UTF-8");
                    Transport transport = Transport.getInstance(account);
                    transport.open();
                    try {
                        transport.sendMessage(message);
                    } finally {
                        // Closed even when sending throws.
                        transport.close();
                    }
                } catch (Exception e) {
                    result = "邮件发送失败: " + e.getMessage();
                }
                final String shown = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MessageCompose.this, shown, Toast.LENGTH_SHORT).show();
                        // Compared with the text set at the start of run, so only a real send
                        // closes the screen; on failure the draft stays.
                        if ("邮件已发送".equals(shown)) {
                            finish();
                        }
                    }
                });
            }
        }).start();
    }
}
