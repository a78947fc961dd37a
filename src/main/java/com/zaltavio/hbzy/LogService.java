package com.zaltavio.hbzy;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.TimeUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * 把应用的日志(Timber)写入日志文件，供上传
 */
public class LogService extends Service {

    /**
     * Static, so the tree is planted once per process however often onStartCommand runs.
     */
    private static Timber.Tree fileTree;

    public static void start(Context context) {
        context.startService(new Intent(context, LogService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The lock keeps two start commands from planting two trees and writing each line twice.
        synchronized (LogService.class) {
            if (fileTree == null) {
                fileTree = new Timber.Tree() {
                    @Override
                    protected void log(int priority, String tag, String message, Throwable t) {
                        append(priority, tag, message);
                    }
                };
                Timber.plant(fileTree);
            }
        }
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public String getLogFilePath() {
        return FileUtils2.getBaseDir() + File.separator + "logs" + File.separator + "service.log";
    }

    /**
     * synchronized keeps lines from different threads apart. The file is reopened in append mode
     * for each line.
     */
    private synchronized void append(int priority, String tag, String message) {
        File file = new File(getLogFilePath());
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            // Letter = priority minus VERBOSE (2). Example: WARN 5 gives index 3, 'W'; ASSERT 7
            // gives 'A'.
            writer.write(TimeUtils2.nowDateTime() + " " + "VDIWEA".charAt(Math.max(0, priority - Log.VERBOSE) % 6)
                    + "/" + tag + ": " + message + "\n");
        } catch (IOException ignored) {
        }
    }

    /**
     * 复制日志文件
     */
    public boolean copy(File source, File dest) {
        // Returns false on any I/O failure; the caller decides.
        try (InputStream in = new FileInputStream(source)) {
            FileUtils2.writeStream(in, dest);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
