package com.ixmelor.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncryptUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.ZipUtils;
import com.ixmelor.android.MobDits;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用目录与文件操作
 */
public abstract class FileUtils2 {

    /**
     * 应用的数据根目录
     */
    public static String getBaseDir() {
        // Needs MobDits.appContext to be set before any directory method here is called.
        return MobDits.appContext.getFilesDir().getAbsolutePath();
    }

    public static String getAppDir() {
        return getBaseDir();
    }

    public static File getUserDir(String uid) throws IOException {
        // Each user gets users/<uid as file name>. It is created on demand and throws IOException
        // if it cannot be made.
        return makeDirs(new File(getBaseDir(), "users" + File.separator + StringUtils.toFileName(uid)));
    }

    public static File getPublicDir() throws IOException {
        return makeDirs(new File(getBaseDir(), "public"));
    }

    /** 文件大小的显示形式，如 "512B"、"1.5KB"、"23.4MB" */
    public static String formatSize(long bytes) {
        // Below 1024 the count is exact with no decimals, e.g. 512 -> "512B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes / 1024.0;
        int unit = 0;
        // Stops at TB so the index never runs past the array. For example 1536 -> "1.5KB", and
        // 1572864 -> 1536KB -> "1.5MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps the decimal point a dot on every device.
        return String.format(java.util.Locale.US, "%.1f%s", size, units[unit]);
    }

    /** 应用全部数据所在的目录（用于统计占用空间） */
    public static File getDataRoot() {
        return new File(getBaseDir());
    }

    /** 文件或目录（含其下全部文件）的字节数，不存在时为 0 */
    public static long getFileSize(File file) {
        // Null or missing files count as 0, so callers can sum without checks.
        if (file == null || !file.exists()) {
            return 0L;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0L;
        // listFiles gives null for a directory that cannot be read, and such a directory counts as
        // 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    /** 各用户共用的数据目录（如裁剪头像的临时文件） */
    public static File getCommonsDataDirectory() {
        return new File(getBaseDir(), "commons");
    }

    public static File makeDirs(File dir) throws IOException {
        // Succeeds when the directory already exists. It fails only when the directory is absent
        // and cannot be created.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        return dir;
    }

    /**
     * 创建文件所在的目录
     */
    public static boolean createDir(File file) {
        // Creates the parent of file, not file itself.
        return FileUtils.createOrExistsDir(file.getParentFile());
    }

    /** 创建目录 dirPath 本身 */
    public static boolean createDir(String dirPath) {
        return FileUtils.createOrExistsDir(dirPath);
    }

    public static boolean isValidPath(String path) {
        // Creates the directory as a side effect. True means it exists afterwards.
        return path != null && FileUtils.createOrExistsDir(path);
    }

    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getFileName(String path) {
        return FileUtils.getFileName(path);
    }

    public static void writeStream(InputStream in, File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // Copies until read returns -1 or 0. The input stream is not closed here; only the
            // output is.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }

    /** 把字节写入文件（先建好目录） */
    public static boolean writeBytes(File file, byte[] bytes) {
        return com.blankj.utilcode.util.FileIOUtils.writeFileFromBytesByStream(file, bytes);
    }

    public static boolean deleteFile(File file) {
        return FileUtils.delete(file);
    }

    public static boolean deleteFile(String path) {
        return FileUtils.delete(path);
    }

    public static boolean deleteDirectory(File dir) {
        return FileUtils.delete(dir);
    }

    /** 把目录 src 下的内容复制到目录 dest 中（已有的同名文件被覆盖） */
    public static void copyDirectory(File src, File dest, boolean preserveFileDate) throws IOException {
        org.apache.commons.io.FileUtils.copyDirectory(src, dest, preserveFileDate);
    }

    public static boolean moveFile(File from, File to) {
        return FileUtils.move(from, to);
    }

    /**
     * 清除应用的全部本地数据：文件、缓存、数据库与偏好设置
     */
    public static void clearAllData(Context context) {
        // The parent of the files dir is the app's private data directory. The four subfolders are
        // emptied, not removed.
        File dataDir = context.getFilesDir().getParentFile();
        for (String dir : new String[]{"files", "cache", "databases", "shared_prefs"}) {
            FileUtils.deleteAllInDir(new File(dataDir, dir));
        }
    }

    /**
     * 清除应用的缓存目录
     */
    public static boolean clearCache() {
        return FileUtils.deleteAllInDir(MobDits.appContext.getCacheDir());
    }

    public static void installApk(Context context, File apk) {
        // NEW_TASK lets this start from a context that is not an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    /**
     * 文件名的扩展名，带点（如 ".pdf"）；没有扩展名时为空串
     */
    public static String getSuffix(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so "a.b/c" gives "" while
        // "x/report.pdf" gives ".pdf".
        return dot < 0 || dot < fileName.lastIndexOf('/') ? "" : fileName.substring(dot);
    }

    /**
     * 应用文件的根目录（手册、广告、即时通讯文件等各自在其下建子目录）
     */
    public static File getRootDir() {
        return new File(getBaseDir());
    }

    public static boolean ensureDir(String dir) {
        return FileUtils.createOrExistsDir(dir);
    }

    /**
     * 文件的 MD5 是否与给定值一致（不区分大小写）
     */
    public static boolean checkMd5(String path, String md5) {
        String actual = FileUtils.getFileMD5ToString(path);
        // A missing or empty hash never matches, even if md5 is empty too.
        return actual != null && !actual.isEmpty() && actual.equalsIgnoreCase(md5);
    }

    /**
     * 把 zip 包解压到目录，成功返回 true
     */
    public static boolean unzip(String zipPath, String destDir) {
        try {
            // A null result from ZipUtils counts as failure, the same as an IOException.
            return ZipUtils.unzipFile(zipPath, destDir) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 应用缓存目录（内部与外部）的总字节数
     */
    public static long cacheSize() {
        long size = FileUtils.getLength(MobDits.appContext.getCacheDir());
        File external = MobDits.appContext.getExternalCacheDir();
        // The external cache dir is null when external storage is unavailable. Then only the
        // internal cache counts.
        return external != null ? size + FileUtils.getLength(external) : size;
    }

    /**
     * 字节数的可读形式，如 "1.50MB"
     */
    public static String format(long bytes) {
        return ConvertUtils.byte2FitMemorySize(bytes);
    }

    /**
     * 按 URL 起的本地文件名：URL 的 MD5，加上 URL 中文件的扩展名
     */
    public static String toFileName(String url) {
        // The same URL always gives the same name: lowercase hex MD5 plus the suffix, e.g.
        // ".../a.pdf" -> "<32 hex>.pdf".
        return EncryptUtils.encryptMD5ToString(url).toLowerCase() + getSuffix(url);
    }

    /**
     * 把文本（UTF-8）写进文件，覆盖原有内容
     */
    public static void writeText(File file, String text) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // Always UTF-8, whatever the platform charset. An existing file is truncated first.
            out.write(text.getBytes("UTF-8"));
        }
    }
}
