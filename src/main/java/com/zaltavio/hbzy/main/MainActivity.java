/*
 * Hosts the main tabbed screen and the app-wide session flow around it. onCreate registers the
 * presenter and EventBus, flags re-registration when the version has changed, checks the login and
 * prepares the red-dot popup. The four tab fragments are built only when initPagerOnce is called,
 * so tab-related calls check pagerReady first. Static fields share state with other code: instance
 * points to the live activity, and isActive and inBackground follow the lifecycle. Logout runs in
 * the background and posts a LogoutEvent; clearDataThenRelogin then closes every screen, clears
 * cached data and restarts in a new process.
 */
package com.zaltavio.hbzy.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.ixmelor.android.AppConfig2;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.ProtectPassword.LocusPassWordView;
import com.ixmelor.android.ProtectPassword.ReLoginActivity;
import com.ixmelor.android.ProtectPassword.SetPasswordActivity;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.AppEvents.ContactTabShownEvent;
import com.zaltavio.hbzy.AppEvents.LogoutEvent;
import com.zaltavio.hbzy.AppEvents.ReLoginEvent;
import com.ixmelor.android.uis.BaseActivity;
import com.ixmelor.android.util.AppUtils2;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.base.AppLog;
import com.zaltavio.hbzy.AppTheme;
import com.zaltavio.hbzy.AppUpgradeChecker;
import com.zaltavio.hbzy.AuthorizationManager;
import com.zaltavio.hbzy.BaseFrontMain;
import com.zaltavio.hbzy.DeleteConfirmDialog;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.SessionManager;
import com.zaltavio.hbzy.SmartFront;
import com.zaltavio.hbzy.UserSession;
import com.zaltavio.hbzy.app.ChangePassword;
import com.zaltavio.hbzy.home.appgrid.WorkHubFragment;
import com.zaltavio.hbzy.login.LoginActivity;
import com.zaltavio.hbzy.main.adapter.TabSwitcher;
import com.zaltavio.hbzy.messages.PushMessageController;
import com.zaltavio.hbzy.mqtt.MyMqttService;
import com.zaltavio.hbzy.newcontact.NewContactFragment2;
import com.zaltavio.hbzy.newmianfragment.HomeFragment;
import com.zaltavio.hbzy.newmianfragment.MineFragment;
import com.zaltavio.hbzy.utils.StatusBarUtils;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import timber.log.Timber;

public class MainActivity extends BaseFrontMain implements View.OnClickListener {

    /**
     * Set in onCreate and cleared in onDestroy.
     */
    public static MainActivity instance;

    /**
     * Cleared in onDestroy, except when the activity finishes because of a restart request.
     */
    public static boolean isActive = false;
    /**
     * Set to false by onCreate, onRestart and onResume, and to true by onPause, onStop and
     * onDestroy.
     */
    private static boolean inBackground = false;
    /**
     * Static, so it outlives a single activity; it is replaced each time createFragments runs.
     */
    private static TabSwitcher tabSwitcher;

    private LayoutInflater inflater;
    private MenuPopupWindow dotPopup;
    private RadioGroup bottomRadioGroup;
    private View contactTab;
    private View mineTab;

    private SharedPreferences prefs;
    private final String versionKey = "smartfront_versioncode";

    private HomeFragment homeFragment;
    private FrontSetFragment mineFragment;
    private NewContactFragment2 contactFragment;


    AlertDialog logoutDialog = null;

    private boolean shouldCloseOnDestroy = true;

    private boolean popupShown = false; //是否已经显示过红点

    private View panelView;


    private MainPresenter helper;

    private View logoView;
    private long lastBackPressTime = 0;

    private SpaceAlertFloater focusHelper;


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. what 2 updates the red dot, using arg1 as the message count. what 4
     * opens the re-login screen. Other values are ignored.
     */
    Handler uiHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {
            int type = msg.what;
            int number = msg.arg1;
            switch (type) {
                case 2:
                    updateDot(number);
                    break;
                case 4:
                    reLogin();
                    break;

                default:
                    break;
            }

        }

    };


    /**
     * Indices follow the order used in createFragments. Index 1 is the contact tab, which gets a
     * ContactTabShownEvent. Index 3 is the MineFragment tab, which uses the mine status bar style.
     * Every other tab uses the default style.
     */
    private TabSwitcher.OnTabSelectedListener tabListener = new TabSwitcher.OnTabSelectedListener() {
        @Override
        public void onTabSelected(int index) {

            // Keeps tabIndex in step with the visible tab; onClick reads it to decide whether to
            // forward a click to the home fragment.
            tabIndex = index;
            if (index == 1) {
                EventBus.getDefault().post(new ContactTabShownEvent());
            }

            if (index == 3) {
                StatusBarUtils.setStatusBarColor(panelView, AppTheme.INSTANCE.getMineStyle(), false);
            } else {
                StatusBarUtils.setStatusBarColor(panelView, AppTheme.INSTANCE.getDefaultStyle(), true);
            }
        }
    };

    public static void launch(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * The first callback shows the exiting dialog. The background step calls the UserSession
     * logout and ignores its 0 parameter. The final callback logs the result, dismisses the dialog
     * if it is still showing and posts a LogoutEvent, which clearDataThenRelogin handles.
     */
    public static void logout(final Context context) {
        final Dialog dialog = Dialogs.INSTANCE.exitingAppDialog(context);
        AsyncTasks.runDelayedThenBackground(500, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object result) {
                dialog.show();
            }
        }, 0, new AsyncTasks.BackgroundTask() {
            @Override
            public Object runInBackground(Object param) {
                return doLogout((Integer) param);
            }

            private String doLogout(Integer param) {
                return UserSession.CurrentUser.logout();
            }
        }, new AsyncTasks.UiCallback() {
            @Override
            public void runOnUiThread(Object result) {
                onLogoutResult((String) result);
            }

            private void onLogoutResult(String result) {
                Timber.d("logout result " + result);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                EventBus.getDefault().post(new LogoutEvent());
            }
        });
    }

    /**
     * Builds the same intent as launch.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Puts the target tab in the "tabindex" extra, which onNewIntent reads when the intent reaches
     * an existing MainActivity.
     */
    public static void launchTab(Activity activity, int tabIndex) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("tabindex", tabIndex);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    private int tabIndex = 0;

    public int getTabIndex() {
        return tabIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // instance and the presenter are set before super.onCreate, so they are already in place
        // when the superclass setup runs.
        instance = this;
        this.helper = new MainPresenter(this);
        helper.register();
        // The saved bundle is emptied before it reaches super.onCreate, so the superclass sees no
        // saved state.
        if (savedInstanceState != null) {
            savedInstanceState.clear();
        }
        EventBus.getDefault().register(this);
        inBackground = false;

        prefs = DatabaseProvider.getDatabase(this);

        // a new app version always requires registering again
        if (checkVersionChanged()) {
            AppConfig2.getInstance(this).needRegister = true;
        } else {
            // Otherwise re-registration is still forced when the "needRegist_key_5.1" preference
            // is true.
            SharedPreferences prefs = this.prefs;
            AppConfig2.getInstance(this);
            if (prefs.getBoolean("needRegist_key_5.1", false)) {
                AppConfig2.getInstance(this).needRegister = true;
            }
        }
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; a re-login request is posted to uiHandler rather than started
        // here.
        checkRelogin();
        isActive = true;
        setContentView(R.layout.activity_fragmentlist);
        panelView = findViewById(R.id.panelview);


        // Makes sure the FileUtils2 root directory exists.
        File dir = FileUtils2.getRootDir();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        bottomRadioGroup = findViewById(R.id.bottomradiogroup);
        contactTab = findViewById(R.id.contact);

        mineTab = findViewById(R.id.mine);
        logoView = findViewById(R.id.bottom_logo);
        findViewById(R.id.main).setOnClickListener(this);

        // Created here because onWindowFocusChanged calls show or hide on it from the first focus
        // change onward.
        focusHelper = new SpaceAlertFloater(this);
        initPopup();

        AppLog.onAppReady();
    }

    /**
     * An expired login goes straight to the login screen. Otherwise, if a user is remembered and
     * SmartFront asks for re-login, message 4 is queued so that reLogin runs from the handler
     * rather than inside this call.
     */
    void checkRelogin() {
        if (helper.isLoginExpired()) {
            helper.goToLogin();
        } else if (RememberedUserAgent.getInstance(this).hasLoggedUser()) {
            if (SmartFront.reLoginRequired) {
                uiHandler.sendMessage(uiHandler.obtainMessage(4, 0, 0));
            }
        }
    }

    /**
     * Builds the fragments on the first call only; later calls do nothing.
     */
    public void initPagerOnce() {
        if (!pagerReady) {
            createFragments();
            pagerReady = true;
        }
    }

    private boolean pagerReady = false;

    /**
     * The list order fixes the tab indices: 0 is home, 1 is contact, 2 is work hub and 3 is
     * MineFragment. The switcher opens tab 0 at the end.
     */
    private void createFragments() {
        Timber.d("createViewAndFragment");
        fragments = new ArrayList<>();

        homeFragment = HomeFragment.Companion.newInstance();
        mineFragment = new FrontSetFragment();
        contactFragment = new NewContactFragment2();


        fragments.add(homeFragment);
        fragments.add(contactFragment);
        fragments.add(WorkHubFragment.Companion.newInstance());
        fragments.add(MineFragment.Companion.newInstance());
        tabSwitcher = new TabSwitcher(this, fragments, R.id.tab_pager, bottomRadioGroup, getSupportFragmentManager());
        tabSwitcher.setOnTabChangeListener(tabListener);
        tabSwitcher.switchTo(0);
    }

    private ArrayList<Fragment> fragments;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results go to the visible fragment first, and only once the fragments exist.
        if (pagerReady) {
            tabSwitcher.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // 3081 is the request code that onRequestPermissionsResult uses to open the
        // unknown-app-sources settings; returning from there re-checks the install permission.
        if (requestCode == 3081) {
            AppUpgradeChecker.ensureInstallPermission(this, false);
        }

    }



    /**
     * Returns true and stores the current version code when it differs from the stored one. The
     * stored default is 0, so a first run counts as a change. Example: stored 41 and current 42
     * writes 42 and returns true, and the next launch returns false. commit writes synchronously,
     * so the new value is saved before onCreate continues.
     */
    private boolean checkVersionChanged() {
        int lastVersion = prefs.getInt(versionKey, 0);
        int currVersion = AppUtils2.getVersionCode();
        if (lastVersion != currVersion) {
            prefs.edit().putInt(versionKey, currVersion).commit();
            return true;
        }
        return false;
    }

    private void initPopup() {
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dotPopup = new MenuPopupWindow(inflater, R.layout.pop_dot);
    }

    /**
     * A positive count enables the dot; zero or less disables it. The popup then toggles, anchored
     * on the mine tab, based on whether it has been shown before.
     */
    private void updateDot(int messageCount) {
        if (dotPopup == null)
            return;
        if (messageCount > 0) {
            dotPopup.setEnabled(true);
        } else {
            dotPopup.setEnabled(false);
        }

        dotPopup.toggleDropDown(popupShown, mineTab);
    }

    /**
     * Marks SmartFront as being in the foreground after opening the re-login screen.
     */
    private void reLogin() {
        ReLoginActivity.start((Context) this);
        SmartFront.setInBackground(false);
    }

    @Override
    protected void onRestart() {
        inBackground = false;
        super.onRestart();
    }



    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A panel-close action is ignored and CLOSEAPP finishes the activity. RESTARTAPP finishes
        // it and starts a new one, keeping isActive true through onDestroy.
        if (intent != null && "com.zaltavio.hbzy.closepanel".equals(intent.getAction())) {
            // nothing to do for a panel close request
        } else if (intent != null && "com.zaltavio.hbzy.main.CLOSEAPP".equals(intent.getAction())) {
            finish();
        } else if (intent != null && "com.zaltavio.hbzy.main.RESTARTAPP".equals(intent.getAction())) {
            shouldCloseOnDestroy = false;
            finish();
            launch(this);
        } else {
            // Any other intent is read as a tab request; without the "tabindex" extra the value is
            // -1, which is passed to setHomeTab unchanged.
            int tabId = intent.getIntExtra("tabindex", -1);
            setHomeTab(tabId);
        }
    }

    private void setHomeTab(int tabId) {
        Timber.d("setHomeTab tabIndex=" + tabId);
        // Tab changes made before the fragments exist are dropped.
        if (pagerReady) {
            tabSwitcher.setCheck(tabId);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        inBackground = false;


        // Checked on every resume, so the gesture check also runs when the app returns from the
        // background.
        if (SessionManager.INSTANCE.isGestureRequired()) {
            verifyGesture();
        }
    }



    private void verifyGesture() {
        AuthorizationManager.INSTANCE.processPendingAuthorizationRequest(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        inBackground = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        inBackground = true;
    }

    @Override
    protected void onDestroy() {
        // A restart request sets shouldCloseOnDestroy to false, so isActive stays true for the
        // activity that replaces this one.
        if (shouldCloseOnDestroy) {
            isActive = false;
        }
        inBackground = true;

        // Pairs with the register calls in onCreate.
        EventBus.getDefault().unregister(this);

        helper.unregister();
        super.onDestroy();
        // The popup is dismissed and released after super.onDestroy.
        if (dotPopup != null) {
            dotPopup.dismiss();
            dotPopup = null;
        }
        instance = null;

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The popup is toggled only on the first focus gain; after that, popupShown stays true for
        // the life of this activity.
        boolean showPopup = !popupShown && hasFocus;
        if (showPopup) {
            popupShown = true;

            if (dotPopup != null) {
                dotPopup.toggleDropDown(hasFocus, mineTab);
            }
        }
        // The floater follows window focus on every change.
        if (hasFocus) {
            focusHelper.show();
        } else {
            focusHelper.hide();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNeedReLogin(ReLoginEvent event) {
        LoginActivity.start((Context) this);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed by returning true, so it never finishes this activity. Example:
        // with the last press at 0, a press at 10,000 ms shows the toast and stores 10,000. A
        // press at 11,500 ms comes 1,500 ms later and opens the home screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long curTime = System.currentTimeMillis();
            // A second back press within 2 seconds sends the app to the home screen
            if (curTime - lastBackPressTime > 2000) {
                Toast.makeText(this, "再按一次退出示例企业移动门户！", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // Return to the desktop instead of onDestroy first
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                startActivity(home);
                // Besides leaving, this marks the app as in the background and tells
                // PushMessageController to ignore push messages.
                SmartFront.setInBackground(true);
                PushMessageController.INSTANCE.ignorePushMessage();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected Class<?> getLoginClass() {
        return LoginActivity.class;
    }

    @Override
    protected void onInitData() {

    }

    @Override
    protected void checkPassword() {
        // After the superclass check, a set gesture password opens SetPasswordActivity with "2".
        // ChangePassword.openLogin runs in either case.
        super.checkPassword();

        if (LocusPassWordView.isPasswordSet(this)) {
            SetPasswordActivity.start(MainActivity.this, "2");

        }

        ChangePassword.openLogin((Context) this);
    }

    @Override
    protected void onInitLater() {
        super.onInitLater();
    }

    public void showLogoutDialog() {
        // A dialog that is already open blocks a second one; either button clears the field again.
        if (logoutDialog != null) {
            return;
        }
        // Not cancelable, so only the two buttons close it. The positive button hides the dialog,
        // clears the field and logs out.
        logoutDialog = new AlertDialog.Builder(this).setTitle(R.string.logout1).setNegativeButton("\u53D6\u6D88", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.logoutDialog = null;
            }
        }).setCancelable(false).setPositiveButton("\u786E\u5B9A", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.logoutDialog.hide();
                MainActivity.this.logoutDialog = null;
                logout(MainActivity.this);
            }
        }).show();
    }

    public void showPermissionDialog(){
        // The dialog offers only an exit path: it cannot be cancelled, and confirming dismisses it
        // and logs out. onCancel does nothing.
        final DeleteConfirmDialog dialog = new DeleteConfirmDialog(this,"您的账号权限无法正常使用此应用，请退出！","退出","",false);
        dialog.show();
        dialog.setCancelable(false);
        dialog.setListener(new DeleteConfirmDialog.DeleteListener() {
            @Override
            public void onConfirm() {
                dialog.dismiss();
                logout(MainActivity.this);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Only clicks on the main view while the home tab is shown reach the home fragment, and
        // that fragment exists only after createFragments has run.
        if (view.getId() == R.id.main && tabIndex == 0) {
            homeFragment.onMainClicked();
        }
    }


    /**
     * With no thread mode it runs on the posting thread; logout posts this event from its UI
     * callback.
     */
    @Subscribe
    public void clearDataThenRelogin(LogoutEvent event) {
        /*
        关闭所有界面
         */
        BaseActivity.finishAll();

        // 清除本地缓存
        FileUtils2.clearCache();
        // MqttService logout
        MyMqttService.logout(this);

        // The new MainActivity is requested before the process is killed, so it starts in a fresh
        // process with all static state here reset.
        startActivity(new Intent(this, MainActivity.class));
        android.os.Process.killProcess(android.os.Process.myPid());

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 3080, a granted first result installs the latest APK. A denial on Android
        // 8.0 or later opens the unknown-app-sources settings with request 3081, which
        // onActivityResult handles. On older versions a denial does nothing.
        if(requestCode == 3080) {
            // An empty result array counts as a denial.
            boolean agreed = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if(agreed){
                AppUpgradeChecker.installLatestApk(this);
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                    startActivityForResult(intent, 3081);
                }
            }
        }
    }

    /**
     * The home fragment is told before the bar is hidden or shown; both methods need
     * createFragments to have run.
     */
    public void hideBottomBar() {
        homeFragment.onBottomBarHidden();
        bottomRadioGroup.setVisibility(View.GONE);
    }

    public void showBottomBar() {
        homeFragment.onBottomBarShown();
        bottomRadioGroup.setVisibility(View.VISIBLE);
    }
}
