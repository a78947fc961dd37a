/*
 * Downloads one avatar on a background thread and saves it to the avatar directory together with a
 * grayscale copy. It then reports the outcome to a FileCallback on the UI thread. setListener must
 * be called before execute, because onPreExecute and showResult use the listener without a null
 * check.
 */
package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zaltavio.hbzy.chat.smack.MyChatException;

/**
 * 下载头像
 */
public class AvatarDownloadTask extends AsyncTask<Void, Void, Bitmap> {


    private final String logTag = "IMAvatarDownloaderTask:";

    private FileCallback listener;
    private String url; // url
    private String avatarName; // 图片本地名称
    private Context context;
    /**
     * Set only on the background thread. showResult reads it once the work is done, and when it is
     * non-null the run is reported as an error.
     */
    private Exception error; // 后台任务中的异常


    /**
     * 设置监听
     */
    public void setListener(FileCallback listener) {
        this.listener = listener;
    }

    public AvatarDownloadTask(Context context, String url, String avatarName) {
        this.url = url;
        this.avatarName = avatarName;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.listener.onStart();
    }

    // 后台任务执行时
    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bitmap = null;
        try {
            bitmap = ImageCacheUtil.downloadBitmap(url, avatarName, context);
            if (bitmap == null) {
                // A null download is turned into an exception, so it takes the same error path as
                // a failed download or a failed save.
                throw new MyChatException("下载头像失败");
            }

            // 保存到本地
            ImageCacheUtil.saveBitmap(bitmap, avatarName, ImageUtils2.AVATAR_DIR);

            // 离线时候的灰色头像
            Bitmap headerBitmap = ImageUtils2.toGrayscale(bitmap);
            // The grayscale copy is stored under the name ImageUtils2.toOfflineName derives from
            // avatarName. If the conversion returns null, only the colour copy is kept.
            if (headerBitmap != null)
                ImageCacheUtil.saveBitmap(headerBitmap,
                        ImageUtils2.toOfflineName(avatarName), ImageUtils2.AVATAR_DIR);

        } catch (Exception e) {
            // Any failure, including one while saving after a successful download, drops the
            // bitmap and returns null.
            error = e;
            return null;
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showResult(result);
    }

    protected void showResult(Bitmap resultBitmap) {
        super.onPostExecute(resultBitmap);
        // A null result only comes from the catch block, which also sets error. So each completed
        // run fires exactly one of onError or onSuccess.
        if (error != null) {
            this.listener.onError(error.getMessage());
        } else if (resultBitmap != null) {
            this.listener.onSuccess("下载完成");
        }
    }

}
