package com.zaltavio.hbzy.email;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.mail.MessagingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import jakarta.mail.FetchProfile;
import jakarta.mail.Flags;
import jakarta.mail.Folder;
import jakarta.mail.Message;
import jakarta.mail.Store;
import jakarta.mail.UIDFolder;
import jakarta.mail.internet.InternetAddress;

/**
 * 邮件列表：邮箱账户（extra "account"）中一个文件夹（extra "folder"）的邮件，新的在前，最多显示账户设置的条数，从收信服务器读取。
 * 长按一封进入选择状态（通知 Email 显示操作按钮：6），点操作按钮（5）删除选中的邮件，回到普通状态（7）。
 */
public class EmailMessageList extends Activity implements Refreshable {
    /**
     * These values travel in EmailIds.IdHolder between this list and Email: 6 shows the action
     * button, 7 hides it, and 5 means it was tapped.
     */
    private static final int SHOW_ACTION = 6;
    private static final int HIDE_ACTION = 7;
    private static final int ACTION_PERFORMED = 5;

    private ListView listView;
    private ArrayAdapter<String> adapter;
    /**
     * Has the same order as the adapter's rows: index i is the uid of row i. Both are replaced
     * together in run.
     */
    private final List<Long> uids = new ArrayList<>();
    private Account account;
    private String folderName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = Preferences.getPreferences(this).getAccount(getIntent().getStringExtra("account"));
        folderName = getIntent().getStringExtra("folder");
        listView = new ListView(this);
        // The row layout shows a check mark, but checking starts only after a long press.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press turns on multiple choice and checks the pressed row.
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                listView.setItemChecked(position, true);
                // This event also comes back to this activity, and onActionPerformed ignores it.
                EventBus.getDefault().post(new EmailIds.IdHolder(SHOW_ACTION));
                // Returning true consumes the long press, so it does not also count as a click.
                return true;
            }
        });
        setContentView(listView);
        // Registered after listView exists, because the handlers use it.
        EventBus.getDefault().register(this);
        refresh();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void refresh() {
        run(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionPerformed(EmailIds.IdHolder idHolder) {
        // Handles only the action-performed value, and only in selection mode. This also ignores
        // the 6 and 7 this activity posts itself.
        if (idHolder.value != ACTION_PERFORMED || listView.getChoiceMode() != ListView.CHOICE_MODE_MULTIPLE) {
            return;
        }
        List<Long> chosen = new ArrayList<>();
        // A position is a uid index, because rows and uids are filled in the same order.
        for (int i = 0; i < uids.size(); i++) {
            if (listView.isItemChecked(i)) {
                chosen.add(uids.get(i));
            }
        }
        // Checks are cleared before leaving selection mode, so old checks do not show on the next
        // long press.
        listView.clearChoices();
        listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        EventBus.getDefault().post(new EmailIds.IdHolder(HIDE_ACTION));
        // If nothing was checked, the list is empty and run only reloads the folder.
        run(chosen);
    }

    /** In the background: deletes the messages of those uids (if any), then reads the folder again. */
    private void run(final List<Long> toDelete) {
        // Without an account nothing is loaded and the list stays empty.
        if (account == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Long> newUids = new ArrayList<>();
                final List<String> labels = new ArrayList<>();
                String error = null;
                try {
                    load(toDelete, newUids, labels);
                } catch (Exception e) {
                    // The server error's message is shown on the UI thread below.
                    error = e.getMessage();
                }
                final String failure = error;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the current rows and uids are kept unchanged.
                        if (failure != null) {
                            Toast.makeText(EmailMessageList.this, failure, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Both lists are replaced together on the UI thread, so positions and uids
                        // stay aligned.
                        uids.clear();
                        uids.addAll(newUids);
                        adapter.clear();
                        adapter.addAll(labels);
                    }
                });
            }
        }).start();
    }

    private void load(List<Long> toDelete, List<Long> newUids, List<String> labels)
            throws MessagingException, jakarta.mail.MessagingException {
        Store store = account.getRemoteStore().connect();
        try {
            Folder folder = store.getFolder(folderName);
            // The lists stay empty, so the screen shows no rows for this folder.
            if (!folder.exists()) {
                return; // a folder the server does not keep (e.g. the local outbox) holds no mail
            }
            boolean deleting = toDelete != null && !toDelete.isEmpty();
            // Opened for writing only when messages are deleted; a plain reload opens read-only.
            folder.open(deleting ? Folder.READ_WRITE : Folder.READ_ONLY);
            UIDFolder uidFolder = (UIDFolder) folder;
            if (deleting) {
                long[] chosen = new long[toDelete.size()];
                for (int i = 0; i < chosen.length; i++) {
                    chosen[i] = toDelete.get(i);
                }
                // The result has null entries for uids the server no longer has, so those are
                // skipped.
                for (Message message : uidFolder.getMessagesByUID(chosen)) {
                    if (message != null) {
                        message.setFlag(Flags.Flag.DELETED, true);
                    }
                }
                // Removes the messages flagged deleted before the count below, so the reload does
                // not show them.
                folder.expunge();
            }
            int count = folder.getMessageCount();
            // Message numbers are 1-based and inclusive. With 120 messages and a display count of
            // 50, it reads 71..120; with 30 messages, 1..30.
            Message[] messages = count == 0 ? new Message[0]
                    : folder.getMessages(Math.max(1, count - account.getDisplayCount() + 1), count);
            FetchProfile profile = new FetchProfile();
            profile.add(FetchProfile.Item.ENVELOPE);
            profile.add(UIDFolder.FetchProfileItem.UID);
            // Envelopes and UIDs are fetched in one batch, so the loop does not make a request per
            // message.
            folder.fetch(messages, profile);
            List<Message> newestFirst = new ArrayList<>(Arrays.asList(messages));
            // Message numbers rise in arrival order, so reversing puts the newest first.
            java.util.Collections.reverse(newestFirst);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            for (Message message : newestFirst) {
                // Added in the same order as labels, so both line up with list positions.
                newUids.add(uidFolder.getUID(message));
                // Uses the sender's display name when there is one, otherwise the address text; no
                // sender gives "".
                String from = message.getFrom() == null || message.getFrom().length == 0 ? ""
                        : message.getFrom()[0] instanceof InternetAddress && ((InternetAddress) message.getFrom()[0]).getPersonal() != null
                        ? ((InternetAddress) message.getFrom()[0]).getPersonal() : message.getFrom()[0].toString();
                String date = message.getSentDate() == null ? "" : format.format(message.getSentDate());
                // Each row is the subject, a newline, then the sender and date separated by two
                // spaces.
                labels.add((message.getSubject() == null ? "" : message.getSubject()) + "\n" + from + "  " + date);
            }
            // false: the close does not expunge, since deletion was already expunged above.
            folder.close(false);
        } finally {
            // Runs on success and on error, so the connection is always released.
            com.melletix.k9.mail.Store.close(store);
        }
    }
}
