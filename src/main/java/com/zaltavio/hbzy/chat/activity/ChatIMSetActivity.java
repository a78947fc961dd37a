/*
 * Shows the signed-in user's avatar, name and the sizes of two chat caches, plus five notification
 * switches whose changes are written at once to the IM preferences. onCreate runs initViews before
 * refreshSettings, because refreshSettings fills the views and uses the chatDataManager that
 * initViews sets. Each clear button passes FileManager.deleteAsync a FileOperation that clears one
 * cache, together with a FileCallback that re-reads that cache's size on the UI thread when it
 * succeeds. The IM service is bound each time the window gains focus, and relogin calls imLogin
 * only once the binding has delivered a service.
 */
package com.zaltavio.hbzy.chat.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.service.IMService;
import com.zaltavio.hbzy.chat.smack.ChatConstants;
import com.zaltavio.hbzy.chat.util.BitmapCache;
import com.zaltavio.hbzy.chat.util.ChatDataUtil;
import com.zaltavio.hbzy.chat.util.FileCallback;
import com.zaltavio.hbzy.chat.util.FileManager;
import com.zaltavio.hbzy.chat.util.IMPreferencesUtil;
import com.zaltavio.hbzy.chat.util.IMSessionManager;
import com.zaltavio.hbzy.chat.util.ImageUtils2;
import com.zaltavio.hbzy.chat.view.swicher.Switch;
import com.ixmelor.android.agents.RememberedUserAgent;

import java.io.IOException;

public class ChatIMSetActivity extends MySecurityInterceptActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Name of the remembered user, read in refreshSettings and shown in nickView.
     */
    private String userName;
    private ImageView avatarView;
    private TextView nickView, picSpaceView, fileSpaceView;
    private Button backButton, reloginButton, cleanPicButton, cleanFileButton;
    private Switch notifyBackgroundSwitch, newMsgSoundSwitch,
            newMsgVibratorSwitch, newMsgLedSwitch, visibleNewMsgSwitch;
    /**
     * One editor kept for the activity's lifetime; onCheckedChanged puts a value and commits it on
     * every switch change.
     */
    private SharedPreferences.Editor prefsEditor;
    private ChatDataUtil chatDataManager;
    /**
     * Stays null until onServiceConnected runs and is set back to null on disconnect, so callers
     * must check it before use.
     */
    private IMService imService;
    ServiceConnection imServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder returned by IMService is expected to be its IMBinder; the cast gives
            // direct access to the running service.
            imService = ((IMService.IMBinder) binder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_set);
        initViews();
        refreshSettings();
    }

    private void initViews() {
        nickView = (TextView) findViewById(R.id.nick);
        avatarView = (ImageView) findViewById(R.id.face); // 头像
        picSpaceView = (TextView) findViewById(R.id.IM_set_picSpace); // 缓存图片时占用的空间
        fileSpaceView = (TextView) findViewById(R.id.IM_set_fileSpace); // 缓存其他文件时占用的空间

        backButton = (Button) findViewById(R.id.IM_set_pageback);
        reloginButton = (Button) findViewById(R.id.btn_IM_relogin);
        cleanPicButton = (Button) findViewById(R.id.btn_cleanIMPic);
        cleanFileButton = (Button) findViewById(R.id.btn_cleanIMFile);

        notifyBackgroundSwitch = (Switch) findViewById(R.id.notify_run_background_switch);
        newMsgSoundSwitch = (Switch) findViewById(R.id.new_msg_sound_switch);
        newMsgVibratorSwitch = (Switch) findViewById(R.id.new_msg_vibrator_switch);
        newMsgLedSwitch = (Switch) findViewById(R.id.new_msg_led_switch);
        visibleNewMsgSwitch = (Switch) findViewById(R.id.visiable_new_msg_switch);

        notifyBackgroundSwitch.setOnCheckedChangeListener(this);
        newMsgSoundSwitch.setOnCheckedChangeListener(this);
        newMsgVibratorSwitch.setOnCheckedChangeListener(this);
        newMsgLedSwitch.setOnCheckedChangeListener(this);
        visibleNewMsgSwitch.setOnCheckedChangeListener(this);
        backButton.setOnClickListener(this);
        reloginButton.setOnClickListener(this);
        cleanPicButton.setOnClickListener(this);
        cleanFileButton.setOnClickListener(this);

        // The relogin button is wired in the click handler but hidden here, so its branch runs
        // only if the button is shown again.
        reloginButton.setVisibility(View.GONE);

        // The same preferences are read in refreshSettings, so both sides use identical keys.
        prefsEditor = IMPreferencesUtil.getInstance(this).getPreferences()
                .edit();
        chatDataManager = ChatDataUtil.ConversationStore;
    }

    /**
     * Each switch reads its key with a default for when the key has never been written:
     * foregroundService, silientnotify, led and ticker default to true, vibration to false. These
     * keys must match those written in onCheckedChanged.
     */
    private void refreshSettings() {
        loadAvatar();
        userName = RememberedUserAgent.getInstance(this).getUser().getName();
        nickView.setText(userName);
        // picSpaceView shows FileManager.getCacheSize and fileSpaceView shows getImageCacheSize;
        // the matching clear callbacks below clear and re-read these same two sizes.
        picSpaceView
                .setText(FileUtils2.formatSize(FileManager.getCacheSize()));
        fileSpaceView.setText(FileUtils2.formatSize(FileManager
                .getImageCacheSize()));
        notifyBackgroundSwitch.setChecked(IMPreferencesUtil.getInstance(this).getPreferences()
                .getBoolean("foregroundService", true));
        newMsgSoundSwitch.setChecked(IMPreferencesUtil.getInstance(this).getPreferences()
                .getBoolean("silientnotify", true));
        newMsgVibratorSwitch.setChecked(IMPreferencesUtil.getInstance(this).getPreferences()
                .getBoolean("vibration", false));
        newMsgLedSwitch.setChecked(IMPreferencesUtil.getInstance(this).getPreferences()
                .getBoolean("led", true));
        visibleNewMsgSwitch.setChecked(IMPreferencesUtil.getInstance(this).getPreferences()
                .getBoolean("ticker", true));
    }

    /**
     * Picks the current user's avatar in one of two ways. If the icon maps to a bundled avatar
     * pair, an asset bitmap is used; otherwise a stored avatar file is used, if one exists. When
     * icon is null, or no file exists, avatarView keeps whatever image the layout gave it.
     * getUserInfo must return a contact for the uid, since its icon is read with no null check.
     */
    private void loadAvatar() {
        String uid = RememberedUserAgent.getInstance(this).getUser().getUid();
        ChatConstants contact = chatDataManager
                .getUserInfo(uid);
        String icon = contact.getIcon();
        if (icon != null) {
            String[] avatars = ImageUtils2.findAvatarPair(icon);
            if (avatars != null) {
                String avatar = null;
                // Index 0 of the pair is used unless contact.isAnyKindZero() is true, in which
                // case index 1 is used.
                if (!contact.isAnyKindZero()) {
                    avatar = avatars[0];
                } else {
                    avatar = avatars[1];
                }
                // Bitmaps are cached under the asset name, so the asset is decoded only on the
                // first lookup; later lookups for that name reuse the cached bitmap.
                Bitmap bitmap = BitmapCache.getInstance().get(avatar);
                if (bitmap == null) {
                    bitmap = ImageUtils2.loadAssetBitmap(this, avatar);
                    BitmapCache.getInstance().put(avatar, bitmap);
                }
                avatarView.setImageBitmap(bitmap);
            } else {
                // A non-null icon that is not a bundled avatar is treated as a stored avatar file
                // name, and is loaded only when that file is present.
                if (ImageUtils2.avatarFileExists(icon)) {
                    avatarView.setImageBitmap(ImageUtils2
                            .loadAvatarBitmap(icon));
                }
            }
        }
    }

    private void bindIMService() {
        bindService(new Intent(this, IMService.class),
                imServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Binding happens on every focus gain, for example when a dialog over this screen closes, so
     * bindService can be called many times in one activity lifetime.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            bindIMService();
        } else {
            unbindIMService();
        }

    }

    private void unbindIMService() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.IM_set_pageback: // 返回
            finish();
            break;
        case R.id.btn_IM_relogin: // 重新登录
            // The stored user id and password from IMSessionManager are sent to the service's
            // imLogin; nothing happens if the service has not connected yet.
            String userId = IMSessionManager.INSTANCE
                    .getUserId(this);
            String password = IMSessionManager.INSTANCE
                    .getPassword(this);
            if (imService != null) {
                imService.imLogin(userId, password);
            }
            break;
        case R.id.btn_cleanIMFile: // 清理所有缓存文件
            // deleteAsync receives a label, a callback for progress and result, and a
            // FileOperation that does the actual deleting. This branch passes
            // ClearFileCacheCallback, which clears the image cache, so on success it refreshes
            // fileSpaceView from getImageCacheSize.
            FileManager.deleteAsync("即时通讯文件缓存",
                    new FileCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(final int progress) {

                        }

                        @Override
                        public void onSuccess(final String dir) {
                            // The callback may be invoked off the main thread, so view updates and
                            // the message are posted with runOnUiThread.
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    fileSpaceView.setText(FileUtils2
                                            .formatSize(FileManager
                                                    .getImageCacheSize()));
                                    showMessage(dir);
                                }

                            });
                        }

                        @Override
                        public void onError(final String dir) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showMessage(dir);
                                }

                            });
                        }
                    },
                    new ChatIMSetActivity.ClearFileCacheCallback());
            break;
        case R.id.btn_cleanIMPic: // 清理图片
            // Same flow as the file-cache branch, but ClearPicCacheCallback clears the cache
            // measured by getCacheSize, so on success picSpaceView is refreshed from that size.
            FileManager.deleteAsync("即时通讯图片缓存",
                    new FileCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onProgress(final int progress) {

                        }

                        @Override
                        public void onSuccess(final String dir) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    picSpaceView.setText(FileUtils2
                                            .formatSize(FileManager.getCacheSize()));
                                    showMessage(dir);
                                }

                            });
                        }

                        @Override
                        public void onError(final String dir) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    showMessage(dir);
                                }

                            });
                        }
                    },
                    new ChatIMSetActivity.ClearPicCacheCallback());
            break;
        }
    }

    /**
     * Maps each switch id to its preference key and commits synchronously, so the new value is
     * stored before the handler returns. An unknown id falls through to default and still calls
     * commit, which then writes nothing new.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.notify_run_background_switch:
                prefsEditor.putBoolean("foregroundService", isChecked);
                break;
            case R.id.new_msg_sound_switch:
                prefsEditor.putBoolean("silientnotify", isChecked);
                break;
            case R.id.new_msg_vibrator_switch:
                prefsEditor.putBoolean("vibration", isChecked);
                break;
            case R.id.new_msg_led_switch:
                prefsEditor.putBoolean("led", isChecked);
                break;
            case R.id.visiable_new_msg_switch:
                prefsEditor.putBoolean("ticker", isChecked);
                break;
            default:
                break;
        }
        prefsEditor.commit();
    }

    /**
     * Deletes through FileManager.clearCache; an IOException is printed and swallowed, so execute
     * itself never throws.
     */
    private class ClearPicCacheCallback implements
            FileManager.FileOperation {
        @Override
        public void execute() {
            try {
                FileManager.clearCache();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Deletes through FileManager.clearImageCache, swallowing any IOException in the same way.
     */
    private class ClearFileCacheCallback implements
            FileManager.FileOperation {
        @Override
        public void execute() {
            try {
                FileManager.clearImageCache();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

}
