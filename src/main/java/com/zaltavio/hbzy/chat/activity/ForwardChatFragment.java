/*
 * Shows the user's chat groups in a pull-to-refresh list. When the hosting activity's intent
 * carries a message to forward, tapping a group opens a confirm dialog that sends that message to
 * the chosen group. The list is filled from the shared conversation store once the forward
 * arguments are read. A content observer on the group URI reloads the list whenever group data
 * changes. A bound IMService is asked for unread counts as soon as it connects, and both the
 * observer and the binding are released in onDestroy.
 */
package com.zaltavio.hbzy.chat.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.model.Message2;
import com.zaltavio.hbzy.chat.service.IMService;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.ChatRoomInfo;
import com.zaltavio.hbzy.chat.smack.MessageTypes;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;
import com.zaltavio.hbzy.chat.util.ChatProvider;
import com.zaltavio.hbzy.chat.util.ChatUtils;
import com.zaltavio.hbzy.chat.util.IMSessionManager;
import com.zaltavio.hbzy.chat.util.XmlMessageParser;
import com.zaltavio.hbzy.contact.adapter.ClubListAdapter;
import com.zaltavio.hbzy.view.pullrefreshview.PullRefreshHeaderSwipeListView;
import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView;

//负责展示聊天组列表
public class ForwardChatFragment extends Fragment {

    private HeaderSwipeListView listView;
    private PullRefreshHeaderSwipeListView pullRefreshView;
    private ClubListAdapter adapter;
    /**
     * Shared store instance; groups and their infos are read from it again on every reload.
     */
    private ChatDataUtil chatStore;
    /**
     * Account id sent with the unread-count request, taken from the service when one is bound,
     * otherwise from the session manager.
     */
    private String currentAccount;
    /**
     * Non-null only when the activity was opened to forward a message; this decides whether a row
     * tap forwards or simply opens the chat.
     */
    private String forwardContent;
    /**
     * Id of the message being forwarded, -1 when the intent has none; handed to ChatActivity when
     * the user confirms.
     */
    private long forwardMsgId;
    private String forwardMsgType;
    private IMService imService;
    private ContentResolver resolver;
    private ContentObserver observer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_chatclublist, container, false);
        chatStore = ChatDataUtil.ConversationStore;
        // The adapter must exist before loadForwardArguments runs, because that method ends by
        // loading groups into it.
        setupListView(rootView);
        loadForwardArguments();
        resolver = getActivity().getContentResolver();
        observer = new ForwardObserver();
        // Binding is asynchronous, so imService stays null until onServiceConnected fires.
        bindIMService();
        // Passing true also delivers changes for URIs below the group URI.
        resolver.registerContentObserver(ChatProvider.GROUP_CONTENT_URI,true,observer);
        return rootView;
    }

    private void setupListView(View view) {
        pullRefreshView = (PullRefreshHeaderSwipeListView) view.findViewById(R.id.group_list);
        listView = (HeaderSwipeListView) pullRefreshView.getRefreshableView();
        adapter = new ClubListAdapter(getActivity(), null, null);
        listView.setAdapter(adapter);

        final View header = getActivity().getLayoutInflater().inflate(R.layout.group_header_item, null);
        // The header height is given as 32dp and converted to pixels for this device.
        listView.addHeaderView(header, MathUtil.dpToPx(getActivity(), 32.0F));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose view type is 2 ignore taps; every other row is cast to ChatRoomInfo.
                if (adapter.getItemViewType(position) == 2)
                    return;

                ChatRoomInfo clubInfo = (ChatRoomInfo) adapter.getItem(position);
                if (forwardContent != null) {
                    showForwardDialog(clubInfo.getRoomName(), clubInfo.getRoomId());
                } else {
                    // Normal mode opens the group chat directly, with no message to forward.
                    ChatActivity.Companion.start(getActivity(),
                            clubInfo.getRoomId(),
                           clubInfo.getRoomName(), ChatMessage.ChatType.GroupChat, null);
                }
            }
        });
    }

    private void loadForwardArguments() {
        forwardContent = getActivity().getIntent().getStringExtra("forward_msg_content");
        forwardMsgId = getActivity().getIntent().getLongExtra("forward_msg_id",-1);
        forwardMsgType = getActivity().getIntent().getStringExtra("forward_msg_type");
        // Uses the bound service's id when a service is connected, otherwise the session id kept
        // by IMSessionManager.
        if (imService != null) {
            currentAccount = imService.getServiceId();
        }else{
            currentAccount = IMSessionManager.INSTANCE.getSessionId(getActivity());
        }
        loadGroups();
    }

    private void loadGroups() {
        // Replaces the adapter contents wholesale; called once during setup and again from the
        // observer on each change.
        adapter.updateData(chatStore.getGroups(), chatStore.getGroupInfos());
    }

    /**
     * 加入聊天会话
     */
    private void joinGroupSession() {
        String userId = IMSessionManager.INSTANCE.getUserId(getActivity());
        if (imService != null) {
            // Does nothing when no service is bound.
            imService.sendRequestForUnreadMsgCount(userId, currentAccount);
        }
    }
    private void bindIMService() {
        Intent intent = new Intent(getActivity(), IMService.class);
        getActivity().bindService(intent, serviceConnection, Activity.BIND_AUTO_CREATE);
    }

    private void unbindIMService() {
        // Exceptions from unbinding, for example when the connection was never registered, are
        // swallowed so onDestroy can still unregister the observer.
        try {
            getActivity().unbindService(serviceConnection);
        } catch (Exception e) {
            // ignore.
        }
    }
    @Override
    public void onDestroy() {
        unbindIMService();
        resolver.unregisterContentObserver(observer);
        super.onDestroy();
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to IMBinder to reach the service object, and the unread-count
            // request goes out as soon as the service arrives.
            imService = ((IMService.IMBinder) service).getService();
            joinGroupSession();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    private void showForwardDialog(final String name, final String id) {
        // The chat type is turned into its code here and turned back into a ChatType when the send
        // button is pressed.
        final int chatType = ChatMessage.ChatType.GroupChat.getDes();
        String forwardString = forwardContent;

        if (MessageTypes.INSTANCE.fileType().equals(forwardMsgType)) {
            // File payloads are fragments, so they are wrapped in an XML declaration and a body
            // element before parsing; the parsed receiver field becomes the label.
            Message2 fileMessage = XmlMessageParser.parseFileInfo("<?xml version=\"1.0\" encoding=\"UTF-8\"?><body>" + forwardContent + "</body>");
            if (fileMessage != null && StringUtils.hasText(fileMessage.getReceiver())) {
                forwardString = "[文件] " + fileMessage.getReceiver();
            }else{
                // Without a parsed receiver, the raw payload follows the label instead.
                forwardString = "[文件]" + forwardContent;
            }


        } else if (MessageTypes.INSTANCE.imageType().equals(forwardMsgType)) {
            // Images show only a placeholder label; any other type shows the content unchanged.
            forwardString = "[图片]";
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("发送到 " + name);
        builder.setMessage(ChatUtils.convertConverPicStr(forwardString));
        builder.setPositiveButton("发送", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reports RESULT_OK and finishes the forwarding activity, then starts ChatActivity
                // for the chosen group with forwardMsgId.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();

                ChatActivity.Companion.start(getActivity(), id, name,
                        ChatMessage.Companion.getChatType(chatType),
                        forwardMsgId);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    // 群组数据变化时刷新列表
    private class ForwardObserver extends ContentObserver {
        public ForwardObserver() {
            // The Handler belongs to the thread that creates the observer, the UI thread running
            // onCreateView, so onChange and the list reload run there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            loadGroups();
        }
    }
}
