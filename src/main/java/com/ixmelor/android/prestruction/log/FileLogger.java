package com.ixmelor.android.prestruction.log;

import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.TimeUtils2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 把日志追加写入应用目录下的 logs/app.log
 */
public abstract class FileLogger {

    public static synchronized void write(String text) {
        File file = new File(FileUtils2.getBaseDir(), "logs/app.log");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(TimeUtils2.nowDateTime() + " " + text + "\n");
        } catch (IOException ignored) {
        }
    }
}
