/*
 * Runs as a started service that decides when to demand re-authentication. A worker thread polls
 * the top task every 50 ms and compares it with the package seen on the previous poll. Coming back
 * to this app from a home screen, or after the screen turned on, starts ReLoginActivity when a
 * remembered user exists. The same return to one other named package starts
 * OtherAppProtectActivity for it. ScreenStateReceiver, running on the main thread, feeds that
 * decision through screenOn, pendingUnlock and idleMarked, which the polling thread also reads and
 * writes.
 */
package com.zaltavio.hbzy.login;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.ixmelor.android.ProtectPassword.ReLoginActivity;
import com.ixmelor.android.agents.RememberedUserAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 程序锁服务:轮询栈顶应用,需要时弹出重新登录或防护界面
 */
public class AppProtectedLock extends Service {
    
    /**
     * Top package from the previous poll, null before the first one; isHomePackage(null) is false,
     * so the first poll never counts as a return from home.
     */
    private String           lastPackage;
    public boolean           appActive      = true;                                                // 栈顶是否仍为本应用,切到其他应用后置为false
    public boolean           screenOn       = true;
    private ScreenStateReceiver screenReceiver; 
    private Thread           watchThread;
    public Intent            loginIntent;
    public Intent            otherAppIntent;  //防护其他应用
    public ActivityManager   activityManager;
    /**
     * Set by the screen-on broadcast; the polling thread clears it only in the branches that act
     * on it, so for this app it stays set while no logged user exists.
     */
    public boolean           pendingUnlock  = false;                                               // 加锁变量在这,是否要进入app进行验证控制这个就行了
    private String           launcherClassName;                                                    // 程序的主Activity
    private long             lastActiveTime = 0L
                                                    ;                                                // 上次激活的时间
    /**
     * Lets a screen-off period stamp lastActiveTime only once while this app is on top; screen-on
     * resets it.
     */
    private boolean          idleMarked     = false;                                               // 是否标记过空闲
    private long             lockTimeout    = 15000;                                               // 锁时限(毫秒),当前未使用



    
    @Override
    public void onCreate() {
        // 获取程序启动的Activity,第一个
        launcherClassName = getPackageManager().getLaunchIntentForPackage(getPackageName())
                .getComponent().getClassName();
        activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        loginIntent = new Intent();
        loginIntent.setClass(this, ReLoginActivity.class);
        // NEW_TASK is required because a Service context has no task to start an activity into.
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         otherAppIntent = new Intent();
        otherAppIntent.setClass(this, OtherAppProtectActivity.class);
        otherAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        lastActiveTime=System.currentTimeMillis();
        // 轮询栈顶任务的线程
        watchThread = new Thread(new Runnable() {
            public void run() {
                try {
                    while(true) {
                        // Asks for at most one task, the top one; this call is deprecated and on
                        // newer Android releases covers only the caller's own tasks.
                        List<ActivityManager.RunningTaskInfo> taskInfos = activityManager.getRunningTasks(1);
                        if(taskInfos != null && taskInfos.size() > 0) {
                            ActivityManager.RunningTaskInfo info = taskInfos.get(0);
                            String topPackageName = info.baseActivity.getPackageName();
                            // 栈顶是本应用
                            if(topPackageName.equals(getPackageName())) {
                                // 从桌面回来或屏幕重新点亮后,有已登录用户时需要重新验证
                                if(((!appActive && isHomePackage(lastPackage)) || pendingUnlock)
                                        && isPasswordValid()
                                        ) {
                                    // Example: the user leaves for the launcher, so a poll sets
                                    // appActive false and lastPackage to the launcher package. On
                                    // return both tests hold, and if a user is logged in,
                                    // pendingUnlock is cleared, appActive is restored and
                                    // ReLoginActivity is started. That start is skipped when the
                                    // top activity is the launch activity or
                                    // OtherAppProtectActivity. isPasswordValid is only evaluated
                                    // once the first test passes.
                                    pendingUnlock = false;
                                    appActive = true;
                                    long currentTime = System.currentTimeMillis();
                                    long previousActiveTime = lastActiveTime;
                                    // 栈顶既不是启动页也不是防护页时才弹出重新登录
                                    if(!launcherClassName.equals(info.topActivity.getClassName()) && !OtherAppProtectActivity.class.getName().equals(info.topActivity.getClassName())) {
                                        startActivity(loginIntent);
                                    }
                                }
                                // 记录最后活跃时间
                                if(!screenOn && !idleMarked) {
                                    idleMarked = true;
                                    lastActiveTime = System.currentTimeMillis();
                                }
                                if(screenOn) {
                                    lastActiveTime=System.currentTimeMillis();
                                }
                            }
                            else if("com.ixvolio.hnzydc".equals(topPackageName)) {
                                // Same return-from-home or screen-on test as above, but no logged
                                // user is required; the package name travels to the protection
                                // activity as an extra.
                                if(((!appActive && isHomePackage(lastPackage)) || pendingUnlock) ) {
                                    pendingUnlock = false;
                                    appActive = true;
                                    otherAppIntent.putExtra("com.zaltavio.hbzy.login_dc.OtherAppProtectActivity.APP_NAME","com.ixvolio.hnzydc");
                                    startActivity(otherAppIntent);
                                }
                            }
                            else {
                                // Any other package marks this app inactive; if this app was on
                                // top just before, the switch time is kept in lastActiveTime.
                                appActive = false;
                                if(getPackageName().equals(lastPackage)) {
                                    lastActiveTime = System.currentTimeMillis();
                                }
                            }
                            // 记录本次栈顶应用包名
                            lastPackage = topPackageName;
                        }
                        // The sleep is where interrupt() from onDestroy takes effect: it throws at
                        // once if the flag was set during a poll, ending the loop.
                        Thread.sleep(50L);
                    }
                }
                catch(InterruptedException E) {
                    E.printStackTrace();
                }
            }
            
        });
        watchThread.setName("保护密码线程");
        watchThread.start();
        
        screenReceiver = new ScreenStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
        
        super.onCreate();
    }



    private List<String> homePackages = null;
   
    /**
     * Collects the package of every activity that answers ACTION_MAIN with CATEGORY_HOME, so any
     * installed launcher counts as home.
     */
    private List<String> getHomePackages() {
        List<String> names = new ArrayList<String>();
        PackageManager packageManager = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        for(ResolveInfo ri : resolveInfo) {
            names.add(ri.activityInfo.packageName);
        }
        return names;
    }

    /**
     * 是否存在已登录用户,未加载时先加载一次
     * 
     * @return
     */
    protected boolean isPasswordValid() {
        // Calls loadLoggedUser only when no user is present yet, then asks again; returns true
        // only if a user is present after that.
        if(!RememberedUserAgent.getInstance(this).hasLoggedUser()) {
            RememberedUserAgent.getInstance(this).loadLoggedUser();
        }
        return RememberedUserAgent.getInstance(this).hasLoggedUser();
    }


    /**
     * 判断包名是否属于桌面应用
     * 
     * @param packageName
     * @return
     */
    private boolean isHomePackage(String packageName) {
        // Built on first use and kept for the service's lifetime, so a launcher installed later is
        // not recognised until the service is recreated.
        if(homePackages == null) {
            homePackages = getHomePackages();
        }
        if(homePackages != null) {
            for(String packageName1 : homePackages) {
                if(packageName1.equals(packageName)) {
                    return true;
                }
            }
            
            return false;
        }
        else {
            
            return false;
        }
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    
    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        watchThread.interrupt();
        super.onDestroy();
        onLockClosed(this);
    }

    public static void onLockClosed(Context context) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, which re-runs
        // onCreate and starts a new polling thread.
        return START_STICKY;
    }
    
    /**
     * 屏幕开关状态广播
     *
     */
    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Screen on arms pendingUnlock for the next poll that finds this app or the guarded
            // package on top, and clears idleMarked for the next off period.
            if(Intent.ACTION_SCREEN_ON.equals(action)) {
                screenOn = true;
                pendingUnlock = true;
                idleMarked = false;
            }
            if(Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
            }
        }

    }
}
