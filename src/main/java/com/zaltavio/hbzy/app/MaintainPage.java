/*
 * Shows a maintenance screen listing how much cached data is held by the pinned apps and client
 * apps that CacheManager has entries for, plus two chat caches and the database, and lets the user
 * clear one row or everything. onCreate builds both lists, then starts a background thread that
 * measures each row's total and cleanable size and posts a message after every row so
 * handleMessage redraws both lists on the UI thread. Row buttons store their cache key in
 * pendingAppId and open dialog 2 or 3, while the clean-all button opens dialog 1. The confirm
 * handlers call CacheManager, whose callbacks feed updateAppSpace, updateEcmSpace and
 * onCleanFinished. cleanableSize is the shared running total that decides whether clean-all opens
 * its dialog at all.
 */
package com.zaltavio.hbzy.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.apps.AppInstallInfo;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.SortableEntity;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.FileCallback;
import com.zaltavio.hbzy.chat.util.FileManager;
import com.zaltavio.hbzy.cms.help.ClearSpaceUtils;
import com.zaltavio.hbzy.deamon.cache.CacheManager;
import com.zaltavio.hbzy.main.InstalledAppsProvider;
import com.zaltavio.hbzy.view.TopBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MaintainPage extends MySecurityInterceptActivity implements Handler.Callback {

    /**
     * Opens this page with a slide-in-from-right transition. The context must be an Activity,
     * because it is cast to one to set the transition after startActivity.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MaintainPage.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Every client app read from the database in onCreate. visibleEcmApps holds the subset that
     * has a cache entry.
     */
    private List<SortableEntity> ecmAppList;
    /**
     * Opened in onCreate on the readable database with the password from ZaltavioSecurity, and
     * used here only to read client apps.
     */
    private LocalDataAccess cacheDb;

    /**
     * Size scan started at the end of onCreate and interrupted in onStop.
     */
    private Thread cleanThread;
    /**
     * Rows of the first list: pinned apps with a cache entry, then the two chat entries.
     * AppInstallAdapter holds this same list, so size changes made on these objects appear after
     * notifyDataSetChanged.
     */
    private List<AppInstallInfo> visibleAppInstalls;
    private BaseAdapter appInstallAdapter;
    /**
     * Rows of the second list. On these entities createTime holds the total cache size and
     * modifyTime the cleanable size.
     */
    private List<SortableEntity> visibleEcmApps;
    private BaseAdapter ecmAppAdapter;
    /**
     * Cache key of the row whose clean button was pressed last. The dialog 2 and 3 handlers read
     * it when the user confirms.
     */
    private String pendingAppId;
    /**
     * Bytes that clean-all can free. It starts at the APK size, grows by each row's cleanable size
     * as the scan runs, and shrinks as rows are cleared. Example: an APK of 2 MB plus rows with 3
     * MB and 0 cleanable gives 5 MB.
     */
    private long cleanableSize = 0;
    /**
     * Set from ClearSpaceUtils.getAPKSize and reset to zero after clean-all deletes the APK, so a
     * later clean-all subtracts nothing for it.
     */
    private long apkSize = 0;
    /**
     * Size label of the footer row. onCleanFinished refreshes it after every clean.
     */
    private TextView dataBaseSizeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.maintainpage);

        cacheDb = new LocalDataAccess(AppDatabaseHelper.getInstance(this).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));

        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setPageTitle("系统维护");
        topBar.setTopBarListener(new TopBar.TopBarListener() {
            @Override
            public void onBack() {
                MaintainPage.this.finish();
                MaintainPage.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }

            @Override
            public void onHelp() {

            }
        });


        // Zero means nothing to free, so a toast is shown instead of dialog 1. While the scan is
        // still running, the total covers only the APK and the rows measured so far.
        findViewById(R.id.clean_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cleanableSize == 0) {
                    Toast.makeText(MaintainPage.this, "系统保存的是最近的数据，无需清理!", Toast.LENGTH_SHORT).show();
                } else {
                    showDialog(1);
                }
            }
        });

        ListView appInstallList = (ListView) findViewById(R.id.appinstall_list);
        // This local ListView has the same name as the field, so the field is reached through this
        // below.
        ListView ecmAppList = (ListView) findViewById(R.id.ecmApp_list);

        // The footer shows the database size and has no clean button. It is added before
        // setAdapter, which older Android versions require for footers.
        View footer = createFooterView(appInstallList);
        appInstallList.addFooterView(footer);

        // Only pinned apps with a cache entry under their app id are listed.
        List<AppInstallInfo> mayVisible = new InstalledAppsProvider(this).getPinnedApps();
        visibleAppInstalls = new ArrayList<AppInstallInfo>();
        for (AppInstallInfo info : mayVisible) {
            if (CacheManager.hasEntry(info.getAppid())) visibleAppInstalls.add(info);
        }

        // The chat entries are appended after filtering, so they are listed whether or not
        // CacheManager has entries for them.
        addChatItems(visibleAppInstalls);

        visibleEcmApps = new ArrayList<SortableEntity>();
        this.ecmAppList = cacheDb.getClientApps(true);
        for (SortableEntity entity : this.ecmAppList) {
            // Client apps are looked up in the cache by title, not by subtitle.
            if (CacheManager.hasEntry(entity.getTitle())) visibleEcmApps.add(entity);
        }

        appInstallAdapter = new AppInstallAdapter(visibleAppInstalls, this);
        appInstallList.setAdapter(appInstallAdapter);

        ecmAppAdapter = new EcmAppAdapter(visibleEcmApps, this);
        ecmAppList.setAdapter(ecmAppAdapter);

        // Created on the UI thread, so empty messages sent by the scan thread are handled by
        // handleMessage on that thread.
        final Handler handler = new Handler(this);

        apkSize = ClearSpaceUtils.getAPKSize();
        // The APK size is counted before the scan starts, so clean-all is usable immediately
        // whenever an APK is present.
        cleanableSize += apkSize;

        // For each row in order, the scan asks CacheManager for the total and the cleanable size,
        // stores both on the row object, adds the cleanable part to cleanableSize and posts
        // message 0. Pinned and chat rows are measured first, then client apps.
        cleanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (AppInstallInfo info : visibleAppInstalls) {
                        long space = CacheManager.sizeOf(info.getAppid());
                        long deleteSpace = CacheManager.deleteSizeOf(info.getAppid());
                        info.setDeleteSpace(deleteSpace);
                        cleanableSize += deleteSpace;
                        info.setSpace(space);
                        handler.sendEmptyMessage(0);
                        // This sleep is the call the InterruptedException handler below guards.
                        Thread.sleep(0);
                    }

                    for (SortableEntity info : visibleEcmApps) {
                        long space = CacheManager.sizeOf(info.getTitle());
                        long deleteSpace = CacheManager.deleteSizeOf(info.getTitle());

                        // The entity's time fields are reused as size holders: modifyTime for the
                        // cleanable size, createTime for the total.
                        info.setModifyTime(deleteSpace);

                        cleanableSize += deleteSpace;
                        info.setCreateTime(space);

                        handler.sendEmptyMessage(0);
                        Thread.sleep(0);
                    }

                } catch (InterruptedException e) {
                    // Reached when onStop interrupts the scan. Rows after the current one are not
                    // measured.
                    e.printStackTrace();
                }

            }
        });

        cleanThread.start();

    }

    /**
     * Clear operation for the image row. Its FileManager.clearCache call matches
     * FileManager.getCacheSize, which that row displays. Failures are only printed.
     */
    private class ChatImageCleaner implements FileManager.FileOperation {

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
     * Clear operation for the file row. It uses clearImageCache, which matches the
     * getImageCacheSize figure that row displays.
     */
    private class ChatFileCleaner implements FileManager.FileOperation {

        @Override
        public void execute() {
            try {
                FileManager.clearImageCache();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the database-size row from the same item layout as the list rows.
     */
    private View createFooterView(ViewGroup parent) {
        LayoutInflater inflater = getLayoutInflater();
        View convertView = inflater.inflate(R.layout.maintainpage_item, parent, false);

        TextView titleView = (TextView) convertView.findViewById(R.id.app_title);
        View cleanButton = convertView.findViewById(R.id.clean);
        // INVISIBLE hides the button but still keeps its space in the layout.
        cleanButton.setVisibility(View.INVISIBLE);
        dataBaseSizeView = (TextView) convertView.findViewById(R.id.app_space);
        dataBaseSizeView.setText(FileUtils2.formatSize(ClearSpaceUtils.getDataBaseSize(this)));
        titleView.setText("基础数据");
        return convertView;
    }

    @Override
    protected void onStop() {
        // Stops the size scan when the page leaves the screen. It is not restarted when the page
        // returns.
        if (cleanThread != null) cleanThread.interrupt();
        super.onStop();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Only message 0 is sent here. Every message is reported as handled.
        if (message.what == 0) {
            appInstallAdapter.notifyDataSetChanged();
            ecmAppAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * Wrapped in runOnUiThread because CacheManager calls back through its listener, and the
     * footer label must be updated on the UI thread. The database size is read again rather than
     * adjusted.
     */
    private void onCleanFinished(boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dataBaseSizeView.setText(FileUtils2.formatSize(ClearSpaceUtils.getDataBaseSize(MaintainPage.this)));
                Toast.makeText(MaintainPage.this, "清理完成！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Finds the row whose app id matches, stores the new total and takes its cleanable size out of
     * the running total. Example: a row with 4096 cleanable gets onCleared(id, 1024); it shows
     * 1024 total, 0 cleanable, and cleanableSize drops by 4096.
     */
    private void updateAppSpace(final String appId, final long space) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (AppInstallInfo info : visibleAppInstalls) {
                    if (appId.equals(info.getAppid())) {
                        info.setSpace(space);
                        // The subtraction has to come before the reset below. Reversing the two
                        // steps would subtract zero.
                        cleanableSize -= info.getDeleteSpace();
                        info.setDeleteSpace(0);
                    }
                }
                appInstallAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Same update for the client-app list, matched by title and using modifyTime as the cleanable
     * size.
     */
    private void updateEcmSpace(final String appId, final long space) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (SortableEntity info : visibleEcmApps) {
                    if (appId.equals(info.getTitle())) {
                        info.setCreateTime(space);
                        cleanableSize -= info.getModifyTime();
                        info.setModifyTime(0);
                    }
                }
                ecmAppAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Dialogs 1 to 3 share the message and the cancel button. Activity builds each id once and
     * reuses it, so the handlers read pendingAppId when the button is pressed rather than
     * capturing it here.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("本次清理后系统仍会为您保存最近的数据，确定清理吗？");
        builder.setNegativeButton("取消", null);
        switch (id) {
            case 1:
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears every cache. Callbacks that arrive after the page starts
                        // finishing are dropped.
                        CacheManager.clearAll(new CacheManager.CacheListener() {
                            @Override
                            public void onFinished(boolean ok) {
                                if (isFinishing()) return;
                                onCleanFinished(ok);
                            }

                            @Override
                            public void onCleared(String appId, long space) {
                                if (isFinishing()) return;
                                updateAppSpace(appId, space);
                                // The cleared id is offered to both lists. A list with no matching
                                // row is only redrawn.
                                updateEcmSpace(appId, space);
                            }
                        });
                        // The APK is deleted straight after the cache clear is requested, without
                        // waiting for its callbacks. Its size then leaves the running total.
                        ClearSpaceUtils.deleteAPK();
                        cleanableSize -= apkSize;
                        apkSize = 0;
                    }
                });

                break;

            case 2:
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears one pinned app's cache. Only the first list is updated.
                        CacheManager.clear(pendingAppId, new CacheManager.CacheListener() {
                            @Override
                            public void onFinished(boolean ok) {
                                onCleanFinished(ok);
                            }

                            @Override
                            public void onCleared(String appId, long space) {
                                updateAppSpace(appId, space);
                            }
                        });
                    }
                });
                break;

            case 3:
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clears one client app's cache, keyed by title. Only the second list is
                        // updated.
                        CacheManager.clear(pendingAppId, new CacheManager.CacheListener() {
                            @Override
                            public void onFinished(boolean ok) {
                                onCleanFinished(ok);
                            }

                            @Override
                            public void onCleared(String appId, long space) {
                                updateEcmSpace(appId, space);
                            }
                        });
                    }
                });
                break;
        }


        return builder.create();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same reverse transition that the top bar's back action uses.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    /**
     * Binds the pinned and chat rows to the item layout. The row objects are the ones the scan and
     * updateAppSpace change.
     */
    class AppInstallAdapter extends BaseAdapter {

        public List<AppInstallInfo> items = null;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getInfo(position);
        }

        /**
         * A null list becomes an empty list, so getCount never sees null. The context must not be
         * null.
         */
        public AppInstallAdapter(List<AppInstallInfo> items, Context context) {
            Assert.notNull(context);
            this.context = context;
            if (items == null) {
                this.items = new ArrayList<AppInstallInfo>(0);
            } else {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        class AppInstallViewHolder {
            ImageView icon;
            TextView titleView;
            TextView spaceView;
            Button cleanButton;
        }

        public AppInstallInfo getInfo(int position) {
            return items.get(position);
        }

        /**
         * Views are recycled through a holder, so the click listener is set again on every bind to
         * point at the row now shown.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            AppInstallViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.maintainpage_item, null);
                holder = new AppInstallViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.app_title);
                holder.spaceView = (TextView) convertView.findViewById(R.id.app_space);
                holder.cleanButton = (Button) convertView.findViewById(R.id.clean);
                convertView.setTag(holder);
            } else {
                holder = (AppInstallViewHolder) convertView.getTag();
            }

            final AppInstallInfo info = getInfo(position);

            if (info != null) {
                // 单独处理聊天文件对应的项目
                holder.icon.setImageResource(R.drawable.icon_organize);
                String title = info.getTitle();
                holder.titleView.setText(title);
                // The chat rows are recognised by the titles set in addChatItems. They read their
                // sizes from FileManager, not from the scan, and show the same figure both outside
                // and inside the parentheses.
                if (title.equals("即时通讯文件")){
                    String cacheSize = FileUtils2.formatSize(FileManager.getImageCacheSize());
                    holder.spaceView.setText(cacheSize + "(" + cacheSize + ")");
                    final AppInstallViewHolder finalHolder = holder;
                    holder.cleanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deletes through the file cleaner. Both outcomes go through
                            // runOnUiThread before touching the label or calling showMessage; a
                            // success reads the size again and shows the returned name.
                            FileManager.deleteAsync("即时通讯文件", new FileCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onProgress(int progress) {
                                }

                                @Override
                                public void onSuccess(final String fileName) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String cacheSize = FileUtils2.formatSize(FileManager.getImageCacheSize());
                                            finalHolder.spaceView.setText(cacheSize + "(" + cacheSize + ")");
                                            MaintainPage.this.showMessage(fileName);
                                        }
                                    });
                                }

                                @Override
                                public void onError(final String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MaintainPage.this.showMessage(error);
                                        }
                                    });
                                }
                            }, new ChatFileCleaner());
                        }
                    });
                } else if (title.equals("即时通讯图片")) {
                    // Image counterpart of the file row, paired with ChatImageCleaner.
                    String cacheSize = FileUtils2.formatSize(FileManager.getCacheSize());
                    holder.spaceView.setText(cacheSize + "(" + cacheSize + ")");
                    final AppInstallViewHolder finalHolder = holder;
                    holder.cleanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FileManager.deleteAsync("即时通讯图片", new FileCallback() {
                                @Override
                                public void onStart() {
                                }

                                @Override
                                public void onProgress(int progress) {
                                }

                                @Override
                                public void onSuccess(final String fileName) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String cacheSize = FileUtils2.formatSize(FileManager.getCacheSize());
                                            finalHolder.spaceView.setText(cacheSize + "(" + cacheSize + ")");
                                            MaintainPage.this.showMessage(fileName);
                                        }
                                    });
                                }

                                @Override
                                public void onError(final String error) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MaintainPage.this.showMessage(error);
                                        }
                                    });
                                }
                            }, new ChatImageCleaner());
                        }
                    });
                } else {
                    // Shows the total size followed by the cleanable size in parentheses, both
                    // taken from the scan.
                    holder.spaceView.setText(FileUtils2.formatSize(info.getSpace()) + "(" + FileUtils2.formatSize(info.getDeleteSpace()) + ")");

                    holder.cleanButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // With nothing cleanable a toast is shown. Otherwise the app id is
                            // stored for dialog 2.
                            if (info.getDeleteSpace() == 0) {
                                Toast.makeText(MaintainPage.this, "系统保存的是最近的数据，无需清理!", Toast.LENGTH_SHORT).show();
                            } else {
                                pendingAppId = info.getAppid();
                                showDialog(2);
                            }
                        }
                    });
                }
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }


    /**
     * Adds the two chat rows with the same string as both app id and title. getView matches on the
     * title; the scan and updateAppSpace use the app id.
     */
    private void addChatItems(List<AppInstallInfo> visibleAppInstalls) {
        AppInstallInfo appInstallInfo = new AppInstallInfo();
        appInstallInfo.setAppid("即时通讯文件"); // Key
        appInstallInfo.setTitle("即时通讯文件"); // Key

        AppInstallInfo appInstallInfo2 = new AppInstallInfo();
        appInstallInfo2.setAppid("即时通讯图片");
        appInstallInfo2.setTitle("即时通讯图片");

        visibleAppInstalls.add(appInstallInfo);
        visibleAppInstalls.add(appInstallInfo2);
    }


    /**
     * Binds the client-app rows. The row entities are the ones the scan and updateEcmSpace change.
     */
    class EcmAppAdapter extends BaseAdapter {

        public List<SortableEntity> items = null;
        private Context context;

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        public EcmAppAdapter(List<SortableEntity> items, Context context) {
            Assert.notNull(context);
            this.context = context;
            if (items == null) {
                this.items = new ArrayList<SortableEntity>(0);
            } else {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        class EcmAppViewHolder {
            ImageView icon;
            TextView titleView;
            TextView spaceView;
            Button cleanButton;
        }

        public SortableEntity getEntity(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EcmAppViewHolder holder;

            if (convertView == null) {
                convertView = View.inflate(context, R.layout.maintainpage_item, null);
                holder = new EcmAppViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon);
                holder.titleView = (TextView) convertView.findViewById(R.id.app_title);
                holder.spaceView = (TextView) convertView.findViewById(R.id.app_space);
                holder.cleanButton = (Button) convertView.findViewById(R.id.clean);
                convertView.setTag(holder);
            } else {
                holder = (EcmAppViewHolder) convertView.getTag();
            }

            final SortableEntity entity = getEntity(position);

            if (entity != null) {
                holder.icon.setImageResource(R.drawable.icon_organize);
                // The subtitle is displayed, while the title serves as the cache key.
                holder.titleView.setText(entity.getSubtitle());
                holder.spaceView.setText(FileUtils2.formatSize(entity.getCreateTime()) + "(" + FileUtils2.formatSize(entity.getModifyTime()) + ")");

                holder.cleanButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Nothing cleanable gives a toast. Otherwise the title is stored as the
                        // key for dialog 3.
                        if (entity.getModifyTime() == 0) {
                            Toast.makeText(MaintainPage.this, "系统保存的是最近的数据，无需清理!", Toast.LENGTH_SHORT).show();
                        } else {
                            pendingAppId = entity.getTitle();
                            showDialog(3);
                        }
                    }
                });
            }
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
