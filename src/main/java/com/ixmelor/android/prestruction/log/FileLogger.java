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
        // The timestamp is taken inside the lock, so lines are appended in time order.
        writeToFile(TimeUtils2.nowDateTime() + " " + text + "\n", getLogFile());
    }

    public static File getLogFile() {
        return new File(FileUtils2.getBaseDir(), "logs/app.log");
    }

    /** Appends the text to the file. */
    public static synchronized void writeToFile(String text, File file) {
        // Creates logs/ on first write. I/O errors are ignored, so a failed write loses only that
        // line.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(text);
        } catch (IOException ignored) {
        }
    }
}
