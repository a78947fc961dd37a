/*
 * Runs every processMessage call of a subclass on one private thread that has its own message
 * loop. onCreate starts that thread and blocks until its Handler exists, callers post Messages to
 * handler, and onDestroy stops the loop.
 */
package com.ixmelor.android.daemon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.Semaphore;

/**
 * 自定义Service
 */
public abstract class AbstractDaemonTaskService extends BaseService {

    /**
     * 消息处理器
     */
    protected Handler handler;

    /**
     * 守护线程
     */
    protected Thread daemonThread;

    private Semaphore startSignal;

    @Override
    public void onCreate() {

        super.onCreate();
        startSignal = new Semaphore(0);

        // 创建守护线程对象
        daemonThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                // 构造器初始化，消息处理回调中处理方法
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        processMessage(msg);
                    }
                };
                // Released only after handler is assigned, so handler is non-null once onCreate
                // returns.
                startSignal.release(1);
                Looper.loop();
            }
        });
        daemonThread.start();

        try {
            // Blocks the creating thread until the permit above is released; an interrupt here
            // aborts service creation.
            startSignal.acquire();
        } catch (InterruptedException ex) {
            throw new IllegalStateException("等待服务处理线程启动失败", ex);
        }

        startSignal = null;
    }

    protected abstract void processMessage(Message msg);

    @Override
    public void onDestroy() {
        // Quitting the looper makes Looper.loop return, which ends the thread's run method.
        handler.getLooper().quit();
        super.onDestroy();
    }
}
