/*
 * Hosts the email screen as a tab container with five child activities (inbox, sent, draft, trash,
 * outbox) under a top bar with back, options and action controls. The options button opens a
 * chooser dialog, and its result switches both the current tab and the title text. The activity
 * talks to the tab contents through the default EventBus. Tapping the action view posts an
 * IdHolder of 5, and incoming IdHolder events of 6 or 7 swap which of the action view and options
 * button is shown. The bus registration lasts from onCreate until onDestroy.
 */
package com.zaltavio.hbzy.email;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.ixmelor.android.uis.BaseTabActivity;
import com.zaltavio.hbzy.EmailLogin;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.ItemChoseDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Email extends BaseTabActivity implements View.OnClickListener {
  private Button moreOptionsButton;
  private TextView actionView;
  private Button backButton;
  private TabHost tabHost;
  private TextView titleView;
  private boolean fromChat = false;

  /**
   * Opens this screen with a message id, which setupTabs forwards only to the inbox tab's intent.
   */
  public static void start(Context context, String messageId) {
    Intent starter = new Intent(context, Email.class);
    starter.putExtra("messageId", messageId);
    context.startActivity(starter);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Registered before any views exist, so an event arriving during setup would reach
    // onActionPerformed while its fields are still null.
    EventBus.getDefault().register(this);
    setContentView(R.layout.tabhost_layout);
    // Must run after setContentView and before recycleRootView, which attaches listeners to the
    // views found here and would throw on nulls.
    findViews();
    recycleRootView();
    EmailLogin.startLogin(this);
    setupTabs();
  }

  private void recycleRootView() {
    actionView.setOnClickListener(this);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
        // Overrides the default exit animation so the screen slides out to the right.
        overridePendingTransition(android.R.anim.slide_in_left,
            android.R.anim.slide_out_right);
      }
    });
    moreOptionsButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(Email.this, ItemChoseDialog.class);
        intent.putExtra(ItemChoseDialog.EXTRA_KEY, R.array.email_item);
        // Request code 1 is the one onActivityResult checks before it trusts the returned extras.
        startActivityForResult(intent, 1);
      }
    });
  }

  private void setupTabs() {
    fromChat = getIntent().getBooleanExtra("fromChat", false);
    tabHost = getTabHost();
    // Written to a static field on EmailInbox rather than passed in the intent, so every inbox
    // instance shares this value.
    EmailInbox.fromChat = fromChat;
    // Tabs are added in a fixed order, which sets their indices: inbox 0, sent 1, draft 2, trash
    // 3, outbox 4.
    Intent intent = new Intent().setClass(this, EmailInbox.class);
    intent.putExtra("messageId", getIntent().getStringExtra("messageId"));
    TabSpec tabSpec = tabHost.newTabSpec("inbox").setIndicator("")
        .setContent(intent);
    tabHost.addTab(tabSpec);

    intent = new Intent().setClass(this, EmailSent.class);
    tabSpec = tabHost.newTabSpec("sent").setIndicator("").setContent(intent);
    tabHost.addTab(tabSpec);

    intent = new Intent().setClass(this, EmailDraft.class);
    tabSpec = tabHost.newTabSpec("draft").setIndicator("").setContent(intent);
    tabHost.addTab(tabSpec);

    intent = new Intent().setClass(this, EmailTrash.class);
    tabSpec = tabHost.newTabSpec("trash").setIndicator("").setContent(intent);
    tabHost.addTab(tabSpec);

    intent = new Intent().setClass(this, EmailOutBox.class);
    tabSpec = tabHost.newTabSpec("outbox").setIndicator("")
        .setContent(intent);
    tabHost.addTab(tabSpec);
  }

  private void findViews() {
    titleView = (TextView) findViewById(R.id.top_bar_button);
    moreOptionsButton = (Button) findViewById(R.id.moreoptions);
    backButton = (Button) findViewById(R.id.contact_page_back);
    actionView = (TextView) findViewById(R.id.action);
    // Initial title, which onActivityResult later replaces with the chosen item's text.
    titleView.setText("收件箱");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with the register call in onCreate, so the bus no longer delivers events to a
    // destroyed activity.
    EventBus.getDefault().unregister(this);
  }

  // 6 shows the action view, 7 brings back the options button
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onActionPerformed(EmailIds.IdHolder idHolder) {
    // Any other value is ignored and leaves visibility unchanged.
    if (idHolder.value == 6) {
      setActionButtonsVisible(true);
    } else if (idHolder.value == 7) {
      setActionButtonsVisible(false);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
      // The index is read under the same key that carried the array resource in the request. If it
      // is absent, the current tab is kept. For example, a returned 3 selects the trash tab.
      int currentTabIndex = data.getIntExtra(ItemChoseDialog.EXTRA_KEY,
          tabHost.getCurrentTab());
      String selectedItem = data.getStringExtra(ItemChoseDialog.EXTRA_CHOSEN_ITEM);
      tabHost.setCurrentTab(currentTabIndex);
      titleView.setText(selectedItem);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.action:
      // Only the bus subscribers handle this event; this activity acts only on values 6 and 7.
      EventBus.getDefault()
          .post(new EmailIds.IdHolder(5));
      break;
    }
  }

  private void setActionButtonsVisible(boolean IsShowEdited) {
    // The two controls are never visible together: one is always shown while the other is GONE.
    if (IsShowEdited) {
      actionView.setVisibility(View.VISIBLE);
      moreOptionsButton.setVisibility(View.GONE);
    } else {
      actionView.setVisibility(View.GONE);
      moreOptionsButton.setVisibility(View.VISIBLE);
    }
  }

}
