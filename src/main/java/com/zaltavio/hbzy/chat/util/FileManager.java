/*
 * Handles chat file I/O: a multipart upload to the group file URL, streaming downloads into the
 * file directory, the voice directory or a path from ImageCacheUtil, background deletes, cache
 * sizing and clearing, type codes by extension, and opening files in other apps. Each download
 * sends a start event, a progress event per chunk, and then a cancel, complete or error event as
 * IMFileTaskResult objects through dispatchResult to the listener set with setTaskListener. Before
 * every read it polls the Cancellable from setCancelSignal. Downloads write to a .tmp sibling and
 * move it over the destination only after the stream ends, so the final path is written only by
 * that move. The static helpers share the ChatPaths directories and the two static maps used by
 * deleteAsync.
 */
package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.ixmelor.android.agents.HttpAgent;
import com.ixmelor.android.daemon.Cancellable;
import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.chat.smack.MyChatException;
import com.zaltavio.base.mime.MimeTypes;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public class FileManager {

    /**
     * Polled by isCancelled; while it is null, downloads are never cancelled.
     */
    private Cancellable cancelSignal;
    /**
     * Receives every download event; dispatchResult drops events while it is null.
     */
    private TaskResultListener taskListener;
    /**
     * Used for the HTTP client lookup and for the authorization check on each download response.
     */
    private Context context;

    public static FileManager instance;

    /**
     * Lazily creates one shared instance bound to the context of the first call; contexts passed
     * later are ignored.
     */
    public static FileManager getInstance(Context context) {
        if(instance==null) {
            instance = new FileManager(context);
        } else {
            return instance;
        }
        return instance;
    }

    /**
     * Plain string concatenation onto the club download base URL; no separator is inserted between
     * them.
     */
    public static String buildPath(String pathInfo) {
        return ChatPaths.clubFileDownloadUrl + pathInfo;
    }

    /**
     * Sums the sizes of the thumbnail, picture and local picture directories, the same three
     * directories that clearCache deletes.
     */
    public static long getCacheSize() {
        String thumbnailDir = ChatPaths.thumbnailDir;
        String picDir = ChatPaths.picDir;
        String localPicDir = ChatPaths.localPicDir;
        return FileUtils2.getFileSize(new File(thumbnailDir)) +
                FileUtils2.getFileSize(new File(picDir)) + FileUtils2.getFileSize(new File(localPicDir));
    }

    /**
     * Measures only ChatPaths.fileDir, which is the directory clearImageCache deletes and
     * downloadFile saves into.
     */
    public static long getImageCacheSize() {
        String fileDir = ChatPaths.fileDir;
        return FileUtils2.getFileSize(new File(fileDir));
    }

    /**
     * Both maps are keyed by the caller's key, so a repeated key replaces the earlier callback and
     * operation.
     */
    public static Map<String, FileCallback> callbacks = new HashMap<>();
    public static ConcurrentHashMap<String, FileOperation> deleteTasks = new ConcurrentHashMap<String, FileOperation>();
    /**
     * Holds only the most recently started delete thread.
     */
    private static Thread deleteThread;

    /**
     * Runs the operation on a new thread and calls the callback from that thread, not the UI
     * thread, so callbacks that touch views need to post back to the main thread. A normal return
     * gives onSuccess with the key and a success text. Any exception gives onError with the key
     * and a failure text.
     */
    public static void deleteAsync(final String key, FileCallback callback, FileOperation fileOperation) {
        callbacks.put(key, callback);
        deleteTasks.put(key, fileOperation);
        final FileOperation op = deleteTasks.get(key);
        final FileCallback cb = callbacks.get(key);
        deleteThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (op != null) {
                    try {
                        op.execute();
                        cb.onSuccess(key + "删除成功");
                    } catch (Exception e) {
                        cb.onError(key + "删除失败");
                    }
                }
            }
        });
        deleteThread.start();
    }

    /**
     * Work run by deleteAsync; any exception it throws is reported as a failure rather than
     * propagated.
     */
    public static interface FileOperation {
        void execute();
    }


    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * Runs the upload synchronously on the caller's thread and calls only onSuccess or onError. A
     * 200 response gives success, any other status gives a fixed failure text, and an exception
     * passes its message to onError.
     */
    public void uploadFile(Context context, String groupNo, String path, String filename, FileCallback mFileCallback) {
        try {
            if (uploadFileOnce(context, groupNo, path, filename)) {
                mFileCallback.onSuccess("上传成功");
            } else {
                mFileCallback.onError("上传失败");
            }
        } catch (Exception e) {
            mFileCallback.onError(e.getMessage());
        }
    }

    /**
     * Sends a multipart POST in which groupNo fills the fileId part, filename fills the fileType
     * part, and the file at path is the file part. HttpUtil.checkReturnCode runs before the status
     * test. Only status 200 returns true, and an IOException is rethrown as MyChatException.
     */
    public boolean uploadFileOnce(Context context, String groupNo, String path, String filename) throws MyChatException {
        Timber.d("fileHttpUpLoad fileId = " + groupNo + " fileType = " + filename
                + " file = " + path
                + " url = " + ChatPaths.groupFileUploadUrl);

        try {
            HttpPost request = new HttpPost(ChatPaths.groupFileUploadUrl);
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("fileId", new StringBody(groupNo));
            entity.addPart("fileType", new StringBody(filename));
            entity.addPart("file", new FileBody(new File(path)));
            request.setEntity(entity);
            HttpResponse response = HttpUtil.execute2(request);
            int statusCode = response.getStatusLine().getStatusCode();
            // 检查授权
            HttpUtil.checkReturnCode(context, response);
            if (statusCode == 200) {
                // The body is read for logging; the boolean result does not depend on its content.
                String result = EntityUtils.toString(response.getEntity());
                String s = result.charAt(result.indexOf("=") + 2) + "";
                Timber.d("图片上传结果  " + result);
                return true;
            } else {
                return false;
            }
        } catch (IOException e) {
            Timber.d("图片上传异常  " + e.toString());
            throw new MyChatException(e.getMessage());
        }
    }

    /**
     * Ensures the file directory exists, then builds the path and rejects names that resolve
     * outside it. A failure to create the directory becomes an IllegalStateException, with a
     * different message when external storage is not ready.
     */
    private String prepareImagePath(String imageName) {
        Assert.notEmpty(imageName);
        imageName = StringUtils.trimOrNull(imageName);
        String chatImageDir = ChatPaths.fileDir;

        File dir = new File(chatImageDir);
        // A regular file sitting at the directory path also sends control to makeDirs.
        if (!dir.exists() || !dir.isDirectory()) {
            try {
                FileUtils2.makeDirs(dir);
            } catch (IOException e) {
                LogUtil.e(e.getMessage(), e);
                if (FileUtils2.isStorageReady()) {
                    throw new IllegalStateException("创建文件失败", e);
                } else {
                    throw new IllegalStateException("SD卡不可用", e);
                }
            }
        }
        String imagePath = getImagePath(imageName);
        // The confinement check keeps names such as ../x from pointing outside the directory.
        requireInsideDir(dir, imagePath);
        return imagePath;
    }

    /**
     * Compares canonical paths so that .. segments and symlinks are resolved before the prefix
     * test. Example: with dir /d/files, the target /d/files/a.jpg passes, while /d/files/../x
     * resolves to /d/x and fails with IllegalArgumentException. An IOException during resolution
     * becomes an IllegalStateException.
     */
    private static void requireInsideDir(File dir, String path) {
        try {
            String base = dir.getCanonicalPath();
            // The trailing separator makes the base /d/files/, so a sibling such as
            // /d/files2/a.jpg does not pass the prefix test.
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            String target = new File(path).getCanonicalPath();
            if (!target.startsWith(base)) {
                throw new IllegalArgumentException("文件名无效");
            }
        } catch (IOException e) {
            throw new IllegalStateException("文件名无效", e);
        }
    }

    /**
     * Same steps as prepareImagePath, but against ChatPaths.voiceDir.
     */
    private String prepareVoicePath(String voiceName) {
        Assert.notEmpty(voiceName);
        voiceName = StringUtils.trimOrNull(voiceName);
        String dir = ChatPaths.voiceDir;

        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            try {
                FileUtils2.makeDirs(dirFile);
            } catch (IOException e) {
                LogUtil.e(e.getMessage(), e);
                if (FileUtils2.isStorageReady()) {
                    throw new IllegalStateException("创建语音文件失败", e);
                } else {
                    throw new IllegalStateException("SD卡不可用", e);
                }
            }
        }
        String voicePath = getVoicePath(voiceName);
        requireInsideDir(dirFile, voicePath);
        return voicePath;
    }

    public static int getFileType(String localizedPath) {
        return getFileTypeCode(localizedPath);
    }

    /**
     * Maps the lower-cased text after the last dot to a numeric code, and falls back to 41 for any
     * unlisted extension. Example: report.PDF yields pdf, which gives 35.
     */
    public static int getFileTypeCode(String path) {
        int code = 41;
        // With no dot, lastIndexOf returns -1 and index + 1 is 0, so the whole path is compared as
        // the extension.
        int index = path.lastIndexOf(".");
        String type = path.substring(index + 1, path.length());
        type = type.toLowerCase();
        if (type.equals("txt")) {
            code = 31;
        } else if (type.equals("m4a") || type.equals("mp3") || type.equals("mid")
                || type.equals("xmf") || type.equals("ogg") || type.equals("wav")
                || type.equals("cda") || type.equals("wma")) {
            code = 39;
        } else if (type.equals("3gp") || type.equals("mp4") || type.equals("mkv")
                || type.equals("avi") || type.equals("wmv") || type.equals("rmvb")
                || type.equals("rm")) {
            code = 40;
        } else if (type.equals("pdf")) {
            code = 35;
        } else if (type.equals("pptx") || type.equals("ppt")) {
            code = 33;
        } else if (type.equals("jar") || type.equals("zip") || type.equals("rar")) {
            code = 37;
        } else if (type.equals("jpg") || type.equals("gif") || type.equals("png")
                || type.equals("jpeg") || type.equals("bmp")) {
            code = 36;
        } else if (type.equals("docx") || type.equals("doc")) {
            code = 32;
        } else if (type.equals("apk")) {
            code = 38;
        } else if (type.equals("xlsx") || type.equals("xls")) {
            code = 34;
        }
        return code;
    }

    /**
     * Returns null for null or blank names; otherwise it joins fileDir and the name with a slash.
     * Confinement is checked by prepareImagePath, not here.
     */
    public static String getImagePath(String name) {
        if (!StringUtils.hasText(name))
            return null;
        return ChatPaths.fileDir + "/" + name;
    }

    public static String getVoicePath(String name) {
        if (!StringUtils.hasText(name))
            return null;
        return ChatPaths.voiceDir + "/" + name;
    }

    /**
     * Deletes the three directories measured by getCacheSize and skips any that do not exist. An
     * IOException stops the deletions that remain.
     */
    public static void clearCache() throws IOException {
        File file = new File(ChatPaths.picDir);
        if (file.exists())
            FileManager.deleteFile(file);
        file = new File(ChatPaths.thumbnailDir);
        if (file.exists())
            FileManager.deleteFile(file);
        file = new File(ChatPaths.localPicDir);
        if (file.exists())
            FileManager.deleteFile(file);
    }

    public static void clearImageCache() throws IOException {
        File file = new File(ChatPaths.fileDir);
        if(file.exists()) {
            FileManager.deleteFile(file);
        }
    }

    public static void deleteFile(File file) throws IOException {
        FileUtils2.deleteDirectory(file);
    }

    /**
     * Asks the system for an app that can view the file, with the MIME type taken from the file
     * name. If starting the activity throws, it prints the stack trace and shows a toast naming
     * the type.
     */
    public static void openFile(Context context, File file) {
        //调用系统已安装的应用打开文件
        String name = file.getName();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String type = MimeTypes.getMimeType(name);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "不能打开" + type + "类型的文件", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openFileByPath(Context context, String path) {
        openFile(context, new File(path));
    }

    /**
     * The loops read this field on every poll, so a signal set during a download takes effect at
     * the next chunk.
     */
    public void setCancelSignal(Cancellable cancel) {
        this.cancelSignal = cancel;
    }

    public TaskResultListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(TaskResultListener listener) {
        this.taskListener = listener;
    }

    /**
     * Runs synchronously on the caller's thread and reports only through dispatchResult. Example:
     * a 3000-byte body read in full 1024-byte chunks gives progress totals 1024, 2048 and 3000,
     * then the move and the complete event. entitySize is the response's Content-Length, which is
     * negative when the server does not send one.
     */
    public void downloadFile(final String url, final String filename) {
        final String uri = url.trim();
        File tmpFile = null;
        InputStream entityInput = null;
        FileOutputStream fileOutput = null;
        try {
            dispatchResult(new IMFileTaskResult().setStartDownloadFileTask());
            HttpAgent.getInstance(context).getHttpClient();
            HttpResponse response = HttpUtil.execute2(new HttpGet(uri));
            // 检查授权
            HttpUtil.checkReturnCode(context, response);
            entityInput = response.getEntity().getContent();
            long entitySize = response.getEntity().getContentLength();
            long totalSize = 0;   //记录当前已经下载的文件大小
            // The destination is resolved after the request, so a rejected name reaches the catch
            // block and goes out as an error event.
            String destPath = prepareImagePath(filename);
            File destFile = new File(destPath);
            tmpFile = new File(destPath + ".tmp");
            fileOutput = new FileOutputStream(tmpFile);
            byte[] imgBytes = new byte[1024];
            int conunt = 0;
            // Cancellation is checked before each read; read returns -1 at the end of the stream,
            // which ends the loop.
            while ((!isCancelled()) && ((conunt = entityInput.read(imgBytes, 0, 1024)) > 0)) {
                fileOutput.write(imgBytes, 0, conunt);
                totalSize += conunt;
                dispatchResult(new IMFileTaskResult().setProgressDownloadFileTask(filename, entitySize, totalSize));
            }

            // Whatever sits at the destination, file or directory, is removed so the move can take
            // its place.
            if (destFile.exists()) {
                if (destFile.isDirectory())
                    FileUtils2.deleteDirectory(destFile);
                else
                    FileUtils2.deleteFile(destFile);
            }

            // On cancel the partial .tmp file is deleted and a cancel event is sent instead of the
            // complete event.
            if (isCancelled()) {
                FileUtils2.deleteFile(tmpFile);
                dispatchResult(new IMFileTaskResult().setCancelDownloadFileTask(filename));
                return;
            }

            FileUtils2.moveFile(tmpFile, destFile);
            dispatchResult(new IMFileTaskResult().setCompleteDownloadFileTask(filename));
        } catch (Exception e) {
            if (tmpFile != null)
                FileUtils2.deleteFile(tmpFile);
            e.printStackTrace();
            dispatchResult(new IMFileTaskResult().setErrorDownloadFileTask(filename, e));
        } finally {
            // closeQuietly accepts null, which covers failures that happen before the streams are
            // opened.
            IOUtils.closeQuietly(entityInput);
            IOUtils.closeQuietly(fileOutput);
        }
    }

    /**
     * Same flow as downloadFile, but the destination comes from prepareVoicePath under
     * ChatPaths.voiceDir.
     */
    public void downloadVoiceFile(final String url, final String filename) {
        final String uri = url.trim();
        File tmpFile = null;
        InputStream entityInput = null;
        FileOutputStream fileOutput = null;
        try {
            dispatchResult(new IMFileTaskResult().setStartDownloadFileTask());
            HttpAgent.getInstance(context).getHttpClient();
            HttpResponse response = HttpUtil.execute2(new HttpGet(uri));
            // 检查授权
            HttpUtil.checkReturnCode(context, response);
            entityInput = response.getEntity().getContent();
            long entitySize = response.getEntity().getContentLength();
            long totalSize = 0;   //记录当前已经下载的文件大小
            String destPath = prepareVoicePath(filename);
            File destFile = new File(destPath);
            tmpFile = new File(destPath + ".tmp");
            fileOutput = new FileOutputStream(tmpFile);
            byte[] imgBytes = new byte[1024];
            int conunt = 0;
            while ((!isCancelled()) && ((conunt = entityInput.read(imgBytes, 0, 1024)) > 0)) {
                fileOutput.write(imgBytes, 0, conunt);
                totalSize += conunt;
                dispatchResult(new IMFileTaskResult().setProgressDownloadFileTask(filename, entitySize, totalSize));
            }

            if (destFile.exists()) {
                if (destFile.isDirectory())
                    FileUtils2.deleteDirectory(destFile);
                else
                    FileUtils2.deleteFile(destFile);
            }

            if (isCancelled()) {
                FileUtils2.deleteFile(tmpFile);
                dispatchResult(new IMFileTaskResult().setCancelDownloadFileTask(filename));
                return;
            }

            FileUtils2.moveFile(tmpFile, destFile);
            dispatchResult(new IMFileTaskResult().setCompleteDownloadFileTask(filename));
        } catch (Exception e) {
            if (tmpFile != null)
                FileUtils2.deleteFile(tmpFile);
            e.printStackTrace();
            dispatchResult(new IMFileTaskResult().setErrorDownloadFileTask(filename, e));
        } finally {
            IOUtils.closeQuietly(entityInput);
            IOUtils.closeQuietly(fileOutput);
        }
    }

    /**
     * Same flow as downloadFile, but the destination comes from ImageCacheUtil.resolvePath with
     * isLocalFlag. The final event is also returned: the complete or error result, or null when
     * cancelled.
     */
    public IMFileTaskResult downloadFileForResult(final String url, final String filename, final boolean isLocalFlag) {
        final String uri = url.trim();
        IMFileTaskResult result = null;
        File tmpFile = null;
        InputStream entityInput = null;
        FileOutputStream fileOutput = null;
        try {
            dispatchResult(new IMFileTaskResult().setStartDownloadFileTask());
            HttpAgent.getInstance(context).getHttpClient();
            HttpResponse response = HttpUtil.execute2(new HttpGet(uri));
            // 检查授权
            HttpUtil.checkReturnCode(context, response);
            entityInput = response.getEntity().getContent();
            long entitySize = response.getEntity().getContentLength();
            long totalSize = 0;   //记录当前已经下载的文件大小
            String destPath = ImageCacheUtil.resolvePath(filename, isLocalFlag);
            File destFile = new File(destPath);
            tmpFile = new File(destPath + ".tmp");
            fileOutput = new FileOutputStream(tmpFile);
            byte[] imgBytes = new byte[1024];
            int conunt = 0;
            while ((!isCancelled()) && ((conunt = entityInput.read(imgBytes, 0, 1024)) > 0)) {
                fileOutput.write(imgBytes, 0, conunt);
                totalSize += conunt;
                dispatchResult(new IMFileTaskResult().setProgressDownloadFileTask(filename, entitySize, totalSize));
            }

            if (destFile.exists()) {
                if (destFile.isDirectory())
                    FileUtils2.deleteDirectory(destFile);
                else
                    FileUtils2.deleteFile(destFile);
            }

            if (isCancelled()) {
                FileUtils2.deleteFile(tmpFile);
                dispatchResult(new IMFileTaskResult().setCancelDownloadFileTask(filename));
                // result has not been assigned yet, so a cancelled download returns null.
                return result;
            }

            FileUtils2.moveFile(tmpFile, destFile);
            result = new IMFileTaskResult().setCompleteDownloadFileTask(filename);
            dispatchResult(result);
        } catch (Exception e) {
            if (tmpFile != null) {
                FileUtils2.deleteFile(tmpFile);
            }
            e.printStackTrace();
            result = new IMFileTaskResult().setErrorDownloadFileTask(filename, e);
            dispatchResult(result);
        } finally {
            IOUtils.closeQuietly(entityInput);
            IOUtils.closeQuietly(fileOutput);
        }
        return result;
    }

    private boolean isCancelled() {
        if (cancelSignal != null)
            return cancelSignal.isCancelled();
        return false;
    }

    /**
     * Synchronized on this manager so that events from concurrent downloads reach the listener one
     * at a time.
     */
    synchronized private void dispatchResult(IMFileTaskResult result) {
        if (taskListener != null) {
            taskListener.onResult(result);
        }
    }
}
