package com.zaltavio.hbzy.chat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

/**
 * 从本地文件加载图片，显示并放入缓存
 */
public class ImageLoadTask extends AsyncTask<Void, Void, Bitmap> {

    private final Context context;
    private final String path;
    private final ImageView imageView;
    private final View loadingBar;
    private final int width;
    private final int height;

    public ImageLoadTask(Context context, String path, ImageView imageView, View loadingBar, int width, int height) {
        this.context = context;
        this.path = path;
        this.imageView = imageView;
        this.loadingBar = loadingBar;
        this.width = width;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        if (loadingBar != null) loadingBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Decoding runs off the UI thread, with width and height passed through to
        // loadSampledBitmap.
        return ImageCacheUtil.loadSampledBitmap(path, width, height);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (loadingBar != null) loadingBar.setVisibility(View.GONE);
        // With a null bitmap the bar is hidden, the image is left unchanged, and nothing is
        // cached.
        if (bitmap != null) {
            // The cache keeps the full bitmap keyed by path, and only the view gets the scaled
            // copy.
            BitmapCache.getInstance().put(path, bitmap);
            imageView.setImageBitmap(ImageCacheUtil.scaleSmallBitmap(bitmap, context));
        }
    }
}
