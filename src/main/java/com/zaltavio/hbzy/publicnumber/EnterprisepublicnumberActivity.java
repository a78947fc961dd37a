package com.zaltavio.hbzy.publicnumber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.daemon.DataDaemonTaskResult;
import com.ixmelor.android.daemon.ResultCallback;
import com.ixmelor.android.daemon.SyncDaemonManager;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.ThirdApp;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.BasicActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.Content;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;
import com.zaltavio.hbzy.publicnumber.view.FirstNewsContentView;
import com.zaltavio.hbzy.publicnumber.view.NewsContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业公众号：公众号发来的图文消息，及本地同步下来的可见第三方应用（公众号）列表
 */
public class EnterprisepublicnumberActivity extends BasicActivity {

    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, EnterprisepublicnumberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titleString = getString(R.string.public_number_title);
        super.onCreate(savedInstanceState);
        ListView list = (ListView) findViewById(R.id.public_number_list);
        list.setEmptyView((TextView) findViewById(R.id.public_number_empty));
        // The adapter wraps names directly, so showThirdApps edits that list in place and then
        // notifies.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        // The apps already in the local database show at once. The sync below refreshes the list
        // when it completes.
        showThirdApps();
        showNews();
        // 同步第三方应用（公众号），完成后刷新列表
        new SyncDaemonManager(this, LocalDataMeta.ThirdApp, new ResultCallback() {
            @Override
            public void onResult(DataDaemonTaskResult result) {
                // Only a complete sync refreshes the list. It is skipped once the activity is
                // finishing, since the callback can arrive after the user has left.
                if (result.getResultCode() == DataDaemonTaskResult.CompleteSynchronization && !isFinishing()) {
                    showThirdApps();
                }
            }
        }).requestSortedSync();
    }

    /**
     * Each row is the app name, with the description on a second line only when it is non-empty.
     */
    private void showThirdApps() {
        LocalDataAccess dao = new LocalDataAccess(AppDatabaseHelper.getInstance(this)
                .getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        names.clear();
        for (ThirdApp app : dao.getThirdApps()) {
            names.add(app.description == null || app.description.length() == 0
                    ? app.appName : app.appName + "\n" + app.description);
        }
        adapter.notifyDataSetChanged();
    }

    /** 公众号账号发来的图文消息：每条的第一篇大图显示，其余列在其下 */
    private void showNews() {
        // This appends views without clearing, and is called once, from onCreate.
        LinearLayout news = (LinearLayout) findViewById(R.id.public_number_news);
        // A negative id means there is no conversation with the public account yet, so no news is
        // shown.
        long conversationId = ChatDataUtil.findConversationId(MessageTypes.INSTANCE.getPublicAccountId());
        for (ChatMessage message : conversationId < 0 ? new ArrayList<ChatMessage>() : ChatDataUtil.findMessages(conversationId)) {
            List<Content> contents = message.getContents();
            // A message whose contents are null adds nothing.
            for (int i = 0; contents != null && i < contents.size(); i++) {
                if (i == 0) {
                    FirstNewsContentView first = new FirstNewsContentView(this);
                    first.setContent(contents.get(i));
                    news.addView(first);
                } else {
                    NewsContentView item = new NewsContentView(this);
                    item.setContent(contents.get(i));
                    news.addView(item);
                }
            }
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.enterprise_public_number;
    }
}
