/*
 * Lists recent chat conversations with pull-to-refresh, a swipe menu on each row to stick or
 * delete it, and a banner warning about lost network or server. Two content observers reload the
 * ConversationListAdapter when conversation or group data changes; the stick and delete actions
 * only write to ChatDataUtil and never refresh the list themselves. onResume binds IMService when
 * a user is logged in. Once the service is connected, it is asked for the login city, friend list,
 * unread counts and user info, and the user's avatar is downloaded if it is missing locally.
 * messageHandler carries service text events, refresh timeouts and adapter reloads onto its own
 * thread.
 */
package com.zaltavio.hbzy.chat.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.MathUtil;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.adapter.ConversationListAdapter;
import com.zaltavio.hbzy.chat.service.ChatListener;
import com.zaltavio.hbzy.chat.service.IMService;
import com.zaltavio.hbzy.chat.smack.ActionListener;
import com.zaltavio.hbzy.chat.smack.ChatConstants;
import com.zaltavio.hbzy.chat.smack.ChatContact;
import com.zaltavio.hbzy.chat.smack.ChatConversation;
import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.ChoiceListener;
import com.zaltavio.hbzy.chat.smack.IMEventReceiver;
import com.zaltavio.hbzy.chat.util.AvatarDownloadTask;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;
import com.zaltavio.hbzy.chat.util.ChatProvider;
import com.zaltavio.hbzy.chat.util.FileCallback;
import com.zaltavio.hbzy.chat.util.IMSessionManager;
import com.zaltavio.hbzy.chat.util.ImageUtils2;
import com.zaltavio.hbzy.qrcodescan.CaptureActivity;
import com.zaltavio.hbzy.view.pullrefreshview.PullRefreshHeaderSwipeListView;
import com.zaltavio.hbzy.view.pullrefreshview.PullToRefreshBase;
import com.zaltavio.hbzy.view.swipelistview.HeaderSwipeListView;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenu;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuCreator;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuItem;
import com.zaltavio.hbzy.view.swipelistview.SwipeMenuListView;

import timber.log.Timber;

public class RecentChatFragment extends MySecurityInterceptActivity {
  private HeaderSwipeListView swipeListView;
  private PullRefreshHeaderSwipeListView listView;

  private ConversationListAdapter adapter;

  private ContentResolver contentResolver;
  private ContentObserver handlerObserver;
  private ContentObserver chatObserver;
  private Handler handler;

  private IMService imService;
  private IntentFilter intentFilter;
  private LocalBroadcastManager localBroadcastManager;
  private BroadcastReceiver sendMsgReceiver;

  private IMEventReceiver imEventReceiver;
  private ImageView backButton;
  private ImageView scanButton;
  private LinearLayout warnLayout;
  private TextView warnText;
  private TextView emptyView;
  /**
   * One what code is used both to post and to cancel the pull-to-refresh timeout.
   */
  private final int refreshMessageWhat = 1;
  /**
   * Handles three codes: what 0 shows msg.obj as a toast, what 1 ends the pull-to-refresh
   * animation, and what 2 reloads the adapter.
   */
  Handler messageHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 0:
          Toast.makeText(RecentChatFragment.this, (String) msg.obj,
              Toast.LENGTH_SHORT).show();
          break;
        case refreshMessageWhat:

          listView.onRefreshComplete();
          break;
        case 2:
          adapter.refresh();
          break;
      }

    }
  };

  /**
   * Binding is skipped while the activity is finishing. BIND_AUTO_CREATE starts the service if it
   * is not already running.
   */
  private void bindIMService2() {
    // Logging this prints the fixed name returned by toString.
    Timber.d("RecentChatFragment.java bindIMService() getActivity() = " + this
        + ", isfinishing() = " + this.isFinishing());
    if (!this.isFinishing()) {
      bindService(new Intent(this, IMService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }
  }

  /**
   * Calls release on the service when one is held. The binding itself is removed separately, by
   * unbindService in onDestroy.
   */
  private void unbindIMService() {
    Timber.d("RecentChatFragment.java unBindIMService()");
    if (imService != null) {
      try {
        imService.release();

        Timber.d("RecentChatFragment.java unBindIMService() getActivity().unbindService(mServiceConnection)");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Stores the bound service and installs two callbacks: one for text events and one for
   * connection events.
   */
  private ServiceConnection serviceConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
      Timber.d("RecentChatFragment.java onServiceConnected");
      imService = ((IMService.IMBinder) service).getService();
      // Text events are posted to messageHandler as what 0 instead of being toasted directly, so
      // the toast is shown on the handler's thread.
      imService.setRecentCallback(new ChatListener() {
        @Override
        public void onTextEvent(String event) {

          messageHandler.sendMessage(messageHandler.obtainMessage(0, event));
        }
      });
      Timber.d("RecentChatFragment.java IMService is bind: " + imService);

      // On each connection event, sends the four requests with the current user id and session id,
      // then syncs the avatar.
      imService.setConnectListener(new ActionListener() {
        @Override
        public void onAction() {
          Timber.d("RecentChatFragment.java onConnection()");
          String loginId = IMSessionManager.INSTANCE.getUserId(RecentChatFragment.this);
          String sessionId = IMSessionManager.INSTANCE.getSessionId(RecentChatFragment.this);
          imService.sendRequestOtherLoginCity(loginId, sessionId);
          imService.sendRequestForUsersInfoList(loginId, sessionId);//获取所有好友信息
          imService.sendRequestForUnreadMsgCount(loginId, sessionId);
          imService.sendRequestForUserInfo(loginId, sessionId);

          syncConversation();
        }
      });

      //接口在上面，在服务连接成功后主动调用一次
      if (imService.isAuthenticated() && imService.isConnect()) {

        // Repeats the connect listener's work right away when the service is already authenticated
        // and connected at bind time.
        String loginId = IMSessionManager.INSTANCE.getUserId(RecentChatFragment.this);
        String sessionId = IMSessionManager.INSTANCE.getSessionId(RecentChatFragment.this);

        imService.sendRequestOtherLoginCity(loginId, sessionId);
        imService.sendRequestForUsersInfoList(loginId, sessionId);
        imService.sendRequestForUnreadMsgCount(loginId, sessionId);
        imService.sendRequestForUserInfo(loginId, sessionId);
        syncConversation();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
      Timber.d("RecentChatFragment.java onServiceDisconnected()");
      // Cleared so that pull-to-refresh and unbindIMService treat the service as gone.
      imService = null;
    }

  };

  @SuppressLint("WrongViewCast")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.fragment_recent_chat);

    contentResolver = getContentResolver();
    handler = new Handler();
    handlerObserver = new HandlerChangeObserver();
    chatObserver = new ChatChangeObserver();

    // The true flag also matches descendant URIs, so a change to a single row refreshes the list
    // too.
    contentResolver.registerContentObserver(
        ChatProvider.CONVERSATION_CONTENT_URI, true, handlerObserver);
    contentResolver.registerContentObserver(
        ChatProvider.GROUP_CONTENT_URI, true, chatObserver);
    // Registered here and unregistered in onDestroy.
    registerSendMsgReceiver();

    warnLayout = (LinearLayout) findViewById(R.id.ll_warn);
    warnText = (TextView) findViewById(R.id.tv_warn);
    emptyView = (TextView) findViewById(R.id.recent_empty);
    scanButton = (ImageView) findViewById(R.id.im_richscan);
    backButton = (ImageView) findViewById(R.id.btn_back);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    scanButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
    	  // Passes the "work" extra as "yes" to the scanner screen, which decides what it means.
    	  Intent secondeIntent = new Intent(RecentChatFragment.this, CaptureActivity.class);
    	  secondeIntent.putExtra("work","yes");
		RecentChatFragment.this.startActivity(secondeIntent);
      }
    });

    listView = (PullRefreshHeaderSwipeListView) findViewById(R.id.list_conversation);
    listView.setPullRefreshEnabled(true);

    listView.setLastUpdatedLabel("");
    listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<HeaderSwipeListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<HeaderSwipeListView> refreshView) {
        // Without a bound service there is nothing to wait for, so the refresh animation is
        // stopped at once.
        if(imService != null) {
          String loginUserId = IMSessionManager.INSTANCE.getUserId(RecentChatFragment.this);
          String sessionId = IMSessionManager.INSTANCE.getSessionId(RecentChatFragment.this);
          imService.sendRequestOtherLoginCity(loginUserId, sessionId);
          imService.sendRequestForUserInfo(loginUserId, sessionId);
          // Dropping any pending timeout first keeps a single timer. For example, two pulls 3 s
          // apart end the animation 6 s after the second pull, not after the first.
          messageHandler.removeMessages(refreshMessageWhat);
          messageHandler.sendEmptyMessageDelayed(refreshMessageWhat, 6000);
        } else {
          listView.onRefreshComplete();
        }

      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<HeaderSwipeListView> refreshView) {

      }
    });

    swipeListView = listView.getRefreshableView();
    adapter = new ConversationListAdapter(this);
    swipeListView.setAdapter(adapter);
    swipeListView.setScrollingCacheEnabled(false);

    // Fills the list from stored data before the service is bound.
    adapter.refresh();
    swipeListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    swipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Timber.d("RecentChatFragment.java onItemClick begin");
        ChatConversation conv = adapter.getConversation(position);
        // Taps on the pinned header row are ignored.
        if (conv.isHeader()) {
          return;//如果点的是置顶头就不触发事件
        }
        int chattype = conv.getOpposite().getChatType();
        ChatContact contact = conv.getOpposite();
        String rollTouser = contact.getUid();

        String sendTouser = "";
        if (rollTouser.contains("FRIENDS")) {
          int id_end = rollTouser.indexOf("FRIENDS");
          sendTouser = rollTouser.substring(0, id_end);
        }
        // Opens the chat for the contact's uid, with the stored int chat type converted by
        // ChatMessage.
        ChatActivity.Companion.start(RecentChatFragment.this, contact.getUid(), "", ChatMessage.Companion.getChatType(chattype), null);
      }
    });
    // Builds a row's menu when it is swiped. The order of addMenuItem calls sets the index seen in
    // onMenuItemClick: 0 is stick/unstick and 1 is delete.
    SwipeMenuCreator creator = new SwipeMenuCreator() {
      @Override
      public void create(SwipeMenu menu) {
        ChatConversation conv = adapter.getConversation(menu.getPosition());

        conv.isHeader();

        SwipeMenuItem stickItem = new SwipeMenuItem(RecentChatFragment.this);

        stickItem.setBackground(new ColorDrawable(Color.rgb(
            0xDD, 0xDD, 0xDD)));
        // 90 dp is converted to pixels for the current screen density.
        stickItem.setWidth(MathUtil.dpToPx(RecentChatFragment.this, 90));

        // The title follows the row's current stick state, so the same item either sticks or
        // unsticks.
        if (conv.isStick()) {
          stickItem.setTitle("取消置顶");
        } else {
          stickItem.setTitle("置顶");
        }

        stickItem.setTitleColor(Color.WHITE);
        stickItem.setTitleSize(16);
        stickItem.setId(0x10001);

        menu.addMenuItem(stickItem);


        SwipeMenuItem deleteItem = new SwipeMenuItem(RecentChatFragment.this);

        deleteItem.setBackground(new ColorDrawable(Color.rgb(0x21,
            0xAA, 0x83)));
        deleteItem.setWidth(MathUtil.dpToPx(RecentChatFragment.this, 70));


        deleteItem.setTitleColor(Color.WHITE);
        deleteItem.setTitleSize(16);
        deleteItem.setTitle("删除");
        menu.addMenuItem(deleteItem);

      }
    };

    swipeListView.setMenuChangeable(true);
    swipeListView.setMenuCreator(creator);
    swipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
      @Override
      public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
          case 0: {
            ChatConversation conv = adapter.getConversation(position);
            String name = conv.getOpposite().getUid();
            // Flips the stick flag and stores the current time in milliseconds as a string. The
            // list is not redrawn here.
            ChatDataUtil.ConversationStore.updateTopFlag(name, !conv.isStick(), String.valueOf(System.currentTimeMillis()));
            break;
          }
          case 1: {
            ChatConversation conv = adapter.getConversation(position);
            String name = conv.getOpposite().getUid();
            // Deletes the conversation keyed by the contact's uid.
            ChatDataUtil.ConversationStore.deleteConversation(name, false);
            break;
          }
        }
      }
    });

    warnLayout.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // The banner is clickable only while it shows the no-network text, so only then does a tap
        // open the wireless settings.
        HttpUtil.openWirelessSettings(RecentChatFragment.this);
      }
    });

  }

  private void registerSendMsgReceiver() {
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    intentFilter = new IntentFilter();
    intentFilter.addAction("sendmsg");
    // Logs the index, content, content type and recipient extras of each "sendmsg" local
    // broadcast.
    sendMsgReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        String index = intent.getStringExtra("index");
        String msgStr = intent.getStringExtra("content");
        String contenttype = intent.getStringExtra("contenttype");
        String touser = intent.getStringExtra("touser");
        Timber.d("RecentChatFragment.java onReceive index = " + index
            + ", content= " + msgStr + ", contenttype = "
            + contenttype + ", touser = " + touser);
        if ("FRIENDS".equals(contenttype)) {
        }


      }
    };
    localBroadcastManager.registerReceiver(sendMsgReceiver, intentFilter);
  }

  /**
   * 同步当前登录用户的头像
   */
  private void syncConversation() {
    // Looks up the logged-in user's stored info by uid and stops when there is none or it has no
    // icon.
    String currentLoginUser = RememberedUserAgent.getInstance(this).getUser().getUid();
    ChatConstants auth = ChatDataUtil.ConversationStore.getUserInfo(currentLoginUser);
    if (auth == null) return;
    final String avatar = auth.getIcon();
    if (avatar == null) return; // 无头像
    // 头像本地已存在
    if (ImageUtils2.findAvatarPair(avatar) != null) {
      return;
    }
    // 本地已存在
    if (ImageUtils2.avatarFileExists(avatar)) {
      return;
    }
    // The listener's callbacks are empty, so the outcome of the download is not observed here.
    String url = ImageUtils2.getAvatarUrl(avatar);
    FileCallback listener = new FileCallback() {
      @Override
      public void onStart() {

      }

      @Override
      public void onProgress(int percent) {

      }

      @Override
      public void onSuccess(String path) {

      }

      @Override
      public void onError(String reason) {

      }
    };
    AvatarDownloadTask task = new AvatarDownloadTask(this, url, avatar);
    task.setListener(listener);
    task.execute();
  }

  @Override
  public void onResume() {
    super.onResume();
    // The banner is hidden first, and updateNetworkWarning then decides whether to show it again.
    warnLayout.setVisibility(View.GONE);
    updateNetworkWarning();
    // A new receiver is registered on every resume.
    registerIMEventReceiver();
    String currentLoginUser = RememberedUserAgent.getInstance(this).getUser().getUid();
    // With an empty uid no binding happens, so the service-driven requests are never sent.
    if (!TextUtils.isEmpty(currentLoginUser)) {
      bindIMService2();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    contentResolver.unregisterContentObserver(handlerObserver);
    contentResolver.unregisterContentObserver(chatObserver);
    localBroadcastManager.unregisterReceiver(sendMsgReceiver);
    if (imEventReceiver != null) {
      unregisterReceiver(imEventReceiver);
      imEventReceiver = null;
    }
    Timber.d("RecentChatFragment.java onPause() unBindIMService()");
    // release is called before unbindService so the service is still reachable through imService.
    unbindIMService();
    // unbindService throws IllegalArgumentException for a connection that was never bound, for
    // example when onResume saw no logged-in user. The catch swallows this.
    try {
      if (serviceConnection != null) {
        unbindService(serviceConnection);
      }
    } catch (Throwable e) {
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  /**
   * Its Handler is created when onCreate builds the observer, so onChange runs on that thread.
   */
  private class ChatChangeObserver extends ContentObserver {

    public ChatChangeObserver() {
      super(new Handler());
    }

    @Override
    public void onChange(boolean selfChange) {
      adapter.refresh();
    }
  }

  /**
   * Uses the shared handler field, so it must be constructed after onCreate assigns that field.
   */
  private class HandlerChangeObserver extends ContentObserver {

    public HandlerChangeObserver() {
      super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
      adapter.refresh();
    }
  }

  /**
   * Wraps ConnectionStateHandler in an IMEventReceiver listening for the IM_onconnect and
   * IM_disconnect broadcasts.
   */
  private void registerIMEventReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("IM_onconnect");
    filter.addAction("IM_disconnect");
    imEventReceiver = new IMEventReceiver(new ConnectionStateHandler());
    registerReceiver(imEventReceiver, filter);
  }

  /**
   * The visibility checks make repeated calls do nothing. onCancel does not overwrite the text of
   * a banner that is already visible, such as the no-network warning.
   */
  private class ConnectionStateHandler implements ChoiceListener {

    @Override
    public void onConfirm() {
      if (RecentChatFragment.this.warnLayout.getVisibility() == View.VISIBLE) {
        RecentChatFragment.this.warnLayout.setVisibility(View.GONE);
      }
    }

    @Override
    public void onCancel() {
      if (RecentChatFragment.this.warnLayout.getVisibility() == View.GONE) {
        RecentChatFragment.this.warnLayout.setVisibility(View.VISIBLE);
        RecentChatFragment.this.warnText.setText("服务器距离太远，无法连接");
      }
    }

  }

  /**
   * Shows the no-network banner as clickable when offline; otherwise hides it and makes it
   * unclickable.
   */
  private void updateNetworkWarning() {
    if (!HttpUtil.isNetworkAvailable(this)) {
      String nowarning = "世界上最遥远的距离是没有网，点击进入网络设置";
      warnText.setText(nowarning);
      warnLayout.setVisibility(View.VISIBLE);
      warnLayout.setClickable(true);
    } else {
      warnLayout.setVisibility(View.GONE);
      warnLayout.setClickable(false);
    }
  }

  /**
   * what 1 shows the banner as unclickable and keeps whatever text it already has.
   */
  Handler warnHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

        case 1: {
          if (warnLayout.getVisibility() == View.GONE) {
            warnLayout.setVisibility(View.VISIBLE);
            warnLayout.setClickable(false);
          }
          break;
        }
      }
    }
  };

  /**
   * A fixed name, so log lines print this instead of the default class-and-hash form.
   */
  @Override
  public String toString() {
    return "RecentChatFragment";
  }
}
