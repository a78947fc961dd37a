package com.zaltavio.hbzy.main;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.Toast;

import com.blankj.utilcode.util.NetworkUtils;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.AgentSecurityException;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.prestruction.PreInstructionRepository;
import com.zaltavio.hbzy.AppEvents.AccountLoggedOtherDeviceEvent;
import com.zaltavio.hbzy.AppEvents.CMSWordFetchEvent;
import com.zaltavio.hbzy.AppEvents.ConnectionCheckedEvent;
import com.zaltavio.hbzy.AppEvents.ContactsInitializedEvent;
import com.zaltavio.hbzy.AppEvents.DeviceBindCheckPassedEvent;
import com.zaltavio.hbzy.AppEvents.ExitAppEvent;
import com.zaltavio.hbzy.AppEvents.GetUserInfoEvent;
import com.zaltavio.hbzy.AppEvents.HomeConfigUpdatedEvent;
import com.zaltavio.hbzy.AppEvents.LoginRequiredEvent;
import com.zaltavio.hbzy.AppEvents.LoginResultEvent;
import com.zaltavio.hbzy.AppEvents.NoUpgradeNeededEvent;
import com.zaltavio.hbzy.AppEvents.PasswordSetEvent;
import com.zaltavio.hbzy.AppEvents.PreinstructionFetchEvent;
import com.zaltavio.hbzy.AppEvents.SuccessEvent;
import com.zaltavio.hbzy.AppEvents.UnlockSuccessEvent;
import com.zaltavio.hbzy.AppEvents.UpdateUserInfoEvent;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.AppUpgradeChecker;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.app.PersonalInfoManager;
import com.zaltavio.hbzy.contact.ContactsUpdateManager;
import com.zaltavio.hbzy.contact.db.ContactsInitializer;
import com.zaltavio.hbzy.database.app.AppDao.AppQuery;
import com.zaltavio.hbzy.device.bind.DeviceBindController;
import com.zaltavio.hbzy.device.bind.DeviceBindPromptActivity;
import com.zaltavio.hbzy.device.bind.DeviceBindingBeans;
import com.zaltavio.hbzy.device.bind.UnknownDeviceLoginActivity;
import com.zaltavio.hbzy.docs.ui2.api.DocumentApiService;
import com.zaltavio.hbzy.location.LocationService;
import com.zaltavio.hbzy.log.LogUploader;
import com.zaltavio.hbzy.login.IntroduceActivity;
import com.zaltavio.hbzy.login.LoginActivity;
import com.zaltavio.hbzy.manual.ManualPresenter;
import com.zaltavio.hbzy.mqtt.MyMqttService;
import com.zaltavio.hbzy.messages.PushMessageController;
import com.zaltavio.hbzy.version.VersionEntry;
import com.zaltavio.hbzy.visit.offline.ImageCachesManager;
import com.zaltavio.hbzy.visit.offline.NetworkStateObserver;
import com.zaltavio.hbzy.visit.offline.OfflineUploadManager;
import com.zaltavio.mail.model.MailboxManager;
import com.zaltavio.mail.model.db.MailDatabase;
import com.zaltavio.mail.model.db.RealmEmailHelper;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

/**
 * Drives startup through EventBus. Each step posts the event that starts the next: unlock or
 * password set, then connection check, then ConnectionCheckedEvent, then upgrade check, then
 * NoUpgradeNeededEvent, then device bind check, then DeviceBindCheckPassedEvent, then
 * prepareAppData.
 */
public class MainPresenter {

    private MainActivity activity;

    private final RememberedUserAgent agent;

    private NetworkStateObserver networkObserver;

    public MainPresenter(MainActivity activity) {
        this.activity = activity;
        agent = RememberedUserAgent.getInstance(activity);
    }

    /**
     * Must be paired with unregister(). EventBus rejects registering the same subscriber twice.
     */
    public void register() {
        EventBus.getDefault().register(this);
        registerNetworkObserver();
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        LocationService.getInstance().stopService();

        unregisterNetworkObserver();
    }

    private void registerNetworkObserver() {
        // The null check stops a second call from adding a second receiver. Below API 26, no
        // receiver is registered here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && networkObserver == null) {
            networkObserver = new NetworkStateObserver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            activity.registerReceiver(networkObserver, filter);
        }
    }

    private void unregisterNetworkObserver() {
        // Uses the same guard as registration, because unregisterReceiver throws for a receiver
        // that was never registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && networkObserver != null) {
            activity.unregisterReceiver(networkObserver);
            networkObserver = null;
        }
    }

    /**
     * 退出应用
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitApp(ExitAppEvent event) {
        DebugLog.logDebug("MainPresenter", "onExitApp: ");
        // The flag is set, caches cleared and MQTT stopped before the process is killed. Nothing
        // after killProcess runs.
        SmartFront.setExiting(true);
        FileUtils2.clearCache();
        MyMqttService.stop(activity);
        MainActivity.instance = null;
        activity.finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /***
     * 登录成功后，显示主界面
     * @param event 登录成功事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResult(SuccessEvent event) {
        activity.initPagerOnce();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginResult(LoginResultEvent event) {
        if (event != null) {
            DebugLog.logDebug("MainPresenter", "onLoginResult: success? " + event.isSuccess() + event);
            // The pager is set up whatever the result, so the main screen exists even when login
            // failed or is required.
            activity.initPagerOnce();
            if (event.isSuccess()) {
                recordLoginTime();
                fetchAppInfo();
            } else if (event.needsLogin()) {
                EventBus.getDefault().post(new LoginRequiredEvent());
            } else if (event.hasError()) {
                // The "" + prefix turns a null message into the text "null" instead of throwing.
                Toast.makeText(activity, "" + event.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterUpdateUserInfo(UpdateUserInfoEvent event) {
        // 更新用户信息后，重新加载用户信息
        refreshUserInfo();
        activity.showBottomBar();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterGetUserInfo(GetUserInfoEvent event) {
        // Only code "1" is acted on, and code must not be null. Any other code is ignored.
        if(event.code.equals("1")){
            // 显示主页
            activity.showBottomBar();
            // MailDatabase.init runs before the mailbox migration and mailbox fetch that follow
            // it.
            if (event.isSuccess()) {
                // 邮箱信息初始化
                MailDatabase.init();
                RealmEmailHelper.INSTANCE.runMailboxIdMigration();
                MailboxManager.INSTANCE.fetchLatestMailboxListSilently();
                ContactsInitializer.INSTANCE.fetchContactsAsync();
                OfflineUploadManager.INSTANCE.prepare();
                DocumentApiService.INSTANCE.reload(true);
                // 开启位置跟踪服务
                LocationService.getInstance().startService();
            } else {
                MainActivity.logout(activity);
            }
        }

    }

    /**
     * 在屏幕开屏（包括第一次启动），且手机网络可用情况下，检查用户的连接是否已过期
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterUnlockSuccess(UnlockSuccessEvent event) {
        DebugLog.logDebug("MainPresenter", "afterUnlockSuccess: ");
        // Starts the startup chain. The network check and the delayed introduction run separately
        // from it.
        checkConnection();
        PushMessageController.INSTANCE.acceptPushMessage();

        checkNetworkOnUnlock();
        // 延迟弹出新功能介绍
        scheduleIntroduce();
    }

    private void scheduleIntroduce(){
        // Shows the introduction 100 ms later on the UI thread.
        AsyncTasks.runOnUiThreadDelayedDefault(this::openIntroduceActivity, 100L);
    }

    /**
     * The Integer parameter only exists to fit the AsyncTasks callback shape. Location tracking is
     * paused once the introduction has been shown.
     */
    private void openIntroduceActivity(Integer i) {
        IntroduceActivity.showIntroduceIfNeeded(activity);
        LocationService.getInstance().pauseService();
    }

    /**
     * Runs on a background thread. The 0 passed in by checkNetworkOnUnlock is ignored.
     */
    private static Boolean isNetworkConnected(Integer i){
        return NetworkUtils.isConnected();
    }

    private void checkNetworkOnUnlock(){
        AsyncTasks.runInBackgroundThenUi(0, MainPresenter::isNetworkConnected, this::handleNetworkCheck);
    }

    private void handleNetworkCheck(Boolean aBoolean){
        if (!aBoolean) {
            // 进入主界面展示离线提示
            activity.initPagerOnce();
            Dialogs.INSTANCE.showNoNetworkDialog(activity);
        }
    }

    /**
     * 重置屏保密码完毕后
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterResetScreenLock(PasswordSetEvent event) {
        // PasswordSetEvent has a second subscriber, afterResetScreenLockPassword. The order
        // between the two is not fixed.
        DebugLog.logDebug("MainPresenter", "afterResetScreenLock: ");
        checkConnection();
    }

    /**
     * 检查会话连接是否有效之后
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterCheckConnectionSuccess(ConnectionCheckedEvent event) {
        DebugLog.logDebug("MainPresenter", "afterCheckConnectionSuccess: ");
        // Offline records are uploaded only after the session has been confirmed valid.
        OfflineUploadManager.INSTANCE.uploadOfflineRecords();
        checkAppUpgrade();
    }

    /**
     * 确认App无需更新后
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void AfterConfirmAppNoNeedUpgrade(NoUpgradeNeededEvent event) {
        DebugLog.logDebug("MainPresenter", "AfterConfirmAppNoNeedUpgrade: ");
        checkDeviceBind();
    }

    /**
     * 在确认了绑定之后再去加载手册的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterPassDeviceBindCheck(DeviceBindCheckPassedEvent event) {
        ManualPresenter.getInstance().loadManual();
        postEvent(new CMSWordFetchEvent());
        prepareAppData();
    }

    /**
     * 在重置屏保密码完毕之后，弹出新功能介绍
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterResetScreenLockPassword(PasswordSetEvent event) {
        IntroduceActivity.showIntroduceIfNeeded(activity);
    }

    /***
     * 通讯录初始化完毕之后，开始布置通讯的定时更新服务
     * @param event 通讯录初始化完毕事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterContactsInitialized(ContactsInitializedEvent event) {
        ContactsUpdateManager.getInstance().scheduleUpdate(event.result);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterHomeConfigUpdated(HomeConfigUpdatedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void accountHasLoggedAtOtherDevices(AccountLoggedOtherDeviceEvent event) {
        Dialogs.INSTANCE.promptUserHasLoggedAtOtherDevices();
    }

    /**
     * 一次性指令数据获取之后，执行日志上传
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void afterFetchPreinstruction(PreinstructionFetchEvent event) throws IOException {
        LogUploader.INSTANCE.upload();
    }

    /**
     * 当一切准备就绪后再做以下初始化工作
     */
    private void prepareAppData() {
        Timber.d("onReadyToFetchAppData");
        AppQuery.INSTANCE.loadApps();
        DocumentApiService.INSTANCE.prefetch();
        AppQuery.INSTANCE.loadAppSettings();
        HttpUtils.debugEnabled = true;
        PushMessageController.INSTANCE.acceptPushMessage();
        MyMqttService.start(activity);
    }

    /**
     * 从内存中读取登录用户信息是否有效
     */
    private void checkConnection() {
        // When no user is logged in, no event is posted and the startup chain stops here.
        if (agent.isLoggedIn()) {
            // 如果用户是登录过的，则验证连接是否已失效
            DebugLog.logDebug("MainPresenter", "checkConnection: begin");
            agent.checkConnection(new AsyncTasks.DoneCallback() {
                @Override
                public void onDone(boolean success, int status, Object result) {
                    DebugLog.logDebug("MainPresenter", "checkConnection onDone: success? " + success + " status:" + status);
                    if (success) {
                        onCheckConnectionSuccess();
                    } else {
                        handleCheckConnectionFailure(status, result);
                    }
                }
            });
        }
    }

    private void onCheckConnectionSuccess(){
        DebugLog.logDebug("MainPresenter", "onCheckConnectionSuccess: ");
        postEvent(new ConnectionCheckedEvent());
    }

    private void handleCheckConnectionFailure(int status, Object result){
        // Status 0 means a new login is needed, and 3 means the account is in use on another
        // device. Any other status hides the bottom bar and shows the result as a toast.
        if (status == 0) {
            // 重新登录提示
            postEvent(new LoginRequiredEvent());
        } else if (status == 3) {
            // 账号在其他设备登录
            activity.showLogoutDialog();
        } else {
            activity.hideBottomBar();
            Toast.makeText(activity, "" + result, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检查App是否需要升级
     */
    private void checkAppUpgrade() {
        DebugLog.logDebug("MainPresenter", "checkIfAppNeedUpgrade: ");
        // 缓存的天数
        final int CACHE_DAYS = 2;
        // Removes image caches older than 2 days. One day is 24 * 3600 * 1000 = 86,400,000 ms,
        // which fits in an int.
        ImageCachesManager.INSTANCE.deleteCachesBefore(CACHE_DAYS, 24 * 3600 * 1000);

        AppUpgradeChecker.check(activity, new AsyncTasks.DoneCallback() {
            @Override
            public void onDone(boolean success, int result, Object message) {
                // Posted whatever the check returns, so the chain always moves on to the device
                // bind check.
                postEvent(new NoUpgradeNeededEvent());
            }
        });
    }

    private void postEvent(Object event) {
        if (event != null) {
            // Null events are dropped instead of being posted.
            EventBus.getDefault().post(event);
        }
    }

    /**
     * 提取用户信息（常驻信息）
     */
    public void fetchAppInfo() {
        DebugLog.logDebug("MainPresenter", "fetchPersonalInfo: ");
        AsyncTasks.BackgroundTask task = new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object o) {
                // Both calls run one after the other on the same background thread, personal info
                // first.
                PersonalInfoManager.getInstance().reload();
                PreInstructionRepository.getInstance().fetchPreInstruction();
                return null;
            }
        };
        AsyncTasks.runInBackgroundDefault(task);
    }

    /**
     * 更新用户信息
     */
    public void refreshUserInfo() {
        DebugLog.logDebug("MainPresenter", "fetchPersonalInfo: ");
        AsyncTasks.BackgroundTask task = new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object o) {
                // Failures are only printed. The task returns null either way, so callers never
                // see an error.
                try {
                    // 重新刷新用户信息（tokens）
                    RememberedUserAgent.getInstance(activity).refreshTokens();
                } catch (AgentSecurityException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };
        AsyncTasks.runInBackgroundDefault(task);
    }

    /**
     * 从服务器上查询是否需要绑定
     */
    private void checkDeviceBind() {
        DebugLog.logDebug("MainPresenter", "checkIfNeedDeviceBind: ");
        DeviceBindController.getInstance().fetchNeedBind(
                new AsyncTasks.UiCallback() {
                    @Override
                    public void runOnUiThread(Object o) {
                        askIfNeedBindDevice((DeviceBindingBeans.NeedBindAnswer) o);
                    }
                }
                );
    }

    private void askIfNeedBindDevice(DeviceBindingBeans.NeedBindAnswer result) {
        DebugLog.logDebug("MainPresenter", "askIfNeedBindDevice: " + result);
        if (result != null) {
            // The check passes when the device is already bound or binding is not needed. A bind
            // error opens the details screen, and a required bind or unregistered phone opens the
            // prompt. Any other combination shows nothing and the chain stops.
            if ((!result.hasBind()) && (!result.notNeedBind())) {
                if (result.bindError()) {
                    // 绑定出错，则弹出详细原因
                    UnknownDeviceLoginActivity.start(activity, result);
                } else if (result.needBind() || result.phoneNumberNotRegisted()) {
                    // 要求绑定手机，显示提示，并于提示页面后进行绑定
                    DeviceBindPromptActivity.launch(activity, result);
                }
            } else {
                postEvent(new DeviceBindCheckPassedEvent());
            }
        } else {
            // A null answer means the request failed. It is only logged, and the chain does not go
            // on.
            logDeviceBindFailure(activity.getString(R.string.prompt_network_not_stable));
        }
    }

    private void logDeviceBindFailure(String errorMessage) {
        DebugLog.logDebug("MainPresenter", "onCheckIfNeedDeviceBindFailed: " + errorMessage);
    }

    /***************************************以下其他功能***********************************************************/

    /**
     * 保存登录时间信息
     */
    public void recordLoginTime() {
        // isLoginExpired reads the same "latest_login_time" key.
        VersionEntry entry = VersionEntry.get("latest_login_time");
        if (entry == null) {
            entry = new VersionEntry("latest_login_time");
        }
        entry.save();
    }

    /**
     * 检查会话连接是否超期
     * @return true是；false否
     */
    public boolean isLoginExpired() {
        VersionEntry entry = VersionEntry.get("latest_login_time");
        if (entry != null) {
            // The l suffix keeps the product in long arithmetic. 14 days is 1,209,600,000 ms. With
            // no entry saved, the login never counts as expired.
            return System.currentTimeMillis() - entry.updatedAt > 14 * 24 * 3600 * 1000l;
        }
        return false;
    }

    public void goToLogin() {
        LoginActivity.start((Context) activity);
    }

}
