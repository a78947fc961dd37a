package com.zaltavio.hbzy.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zaltavio.hbzy.BasicActivity;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.R;

/**
 * 通知设置
 */
public class NotificationSettingsActivity extends BasicActivity implements AdapterView.OnItemClickListener {

    private ListView listView;

    private NotificationOptionsAdapter adapter;

    private NotificationSettingsPresenter presenter;

    private NotificationSettings settings;

    public  static void launch(Context context) {
        Intent intent = new Intent(context, NotificationSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new NotificationSettingsPresenter(this);

        initViews();

        // Cached settings are shown at once, and loadSettings replaces them when a fresh result
        // arrives.
        applySettings(presenter.getCachedSettings());

        presenter.loadSettings();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // settings stays null until a successful load has been applied.
        presenter.cacheSettings(settings);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification_settings;
    }

    private void initViews() {
        titleView.setText(R.string.notification_settings_notification);

        listView = findViewById(R.id.listview);
        // The adapter starts with no items. isEmpty() in findItemById covers that case.
        adapter = new NotificationOptionsAdapter(this, null);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * 设置加载完毕
     * @param settings
     */
    public void onSettingsLoaded(NotificationSettings settings) {
        // Results that arrive after the activity has gone are dropped.
        if (!isAlive()) return;

        applySettings(settings);
    }

    private void applySettings(NotificationSettings settings) {
        // Null or unsuccessful results are ignored, so the list already shown stays.
        if (settings != null && settings.isSuccessful()) {
            this.settings = settings;
            adapter.setItems(settings.getSettings());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationSettings.ItemSetting item = (NotificationSettings.ItemSetting) adapter.getItem(position);
        DebugLog.logDebug("NotificationSettingsAct", "item clicked. " + item);

        if (item != null) {
            // Asks for the opposite of the current state. The row changes only when
            // onOptionStatusUpdated arrives.
            presenter.updateNoticeStatus(item.getId(), !item.acceptNotification());
        }
    }

    /**
     * 通知状态更新完毕
     * @param optionId 当前修改的选项的id
     * @param acceptNotification true - 接收通知; false - 不接收通知
     * @param success true操作成功; false操作失败
     */
    public void onOptionStatusUpdated(int optionId, Boolean acceptNotification, Boolean success) {
        DebugLog.logDebug("NotificationSettingsAct", "onOptionStatusUpdated: optionId:" + optionId
                + " acceptNotification:" + acceptNotification
                + " success:" + success);

        // 更新状态
        NotificationSettings.ItemSetting itemSetting = adapter.findItemById(optionId);

        if (itemSetting != null) {
            // 如果更新操作成功，则显示按钮新状态；否则，显示原来的状态
            itemSetting.setIfAcceptNotification(success ? acceptNotification : !acceptNotification);
            DebugLog.logDebug("NotificationSettingsAct", "onOptionStatusUpdated: " + itemSetting);
            adapter.notifyDataSetChanged();
        }

        if (!success) {
            Toast.makeText(this, getString(R.string.notification_settings_update_option_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
