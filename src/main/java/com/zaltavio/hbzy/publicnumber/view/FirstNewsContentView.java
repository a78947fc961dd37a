/*
 * A news card for the lead item: a full-size picture with the title laid over its bottom edge on a
 * translucent strip. setContent fills the title, installs a click handler with an empty body and
 * loads the picture through loadImage, which the other news views also call. loadImage names the
 * image file by the MD5 of its URL and checks whether that file is already on the SD card. If it
 * is, the bitmap comes from the memory BitmapCache or is decoded in the background. If not, the
 * file is downloaded, then decoded, shown and cached.
 */
package com.zaltavio.hbzy.publicnumber.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.smack.Content;
import com.zaltavio.hbzy.chat.util.BitmapCache;
import com.zaltavio.hbzy.chat.util.FileCallback;
import com.zaltavio.hbzy.chat.util.ImageCacheUtil;
import com.zaltavio.hbzy.chat.util.ImageDownloadTask;
import com.zaltavio.hbzy.chat.util.ImageLoadTask;

public class FirstNewsContentView extends FrameLayout {


	private ImageView imageView;

	private TextView titleView;

	public FirstNewsContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public FirstNewsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public FirstNewsContentView(Context context) {
		super(context);
		initViews(context);
	}

    /**
     * Returns without touching imageView when pic_url is empty, so the view keeps whatever
     * placeholder it already shows. width and height are the target size used when decoding.
     */
    public static void loadImage(Content content, final ImageView imageView, final int width, final int height, final Context context) {
        if (!StringUtils.hasText(content.pic_url)) {
            return;
        }

        // The MD5 of the URL gives the file name, so the same URL always maps to the same file and
        // the same cache key.
        String fileName = StringUtils.md5(content.pic_url);
        final String path = ImageCacheUtil.sdCardPath(fileName);

        if (ImageCacheUtil.existsOnSdCard(fileName)) {
            //已经存在本地缓存，从本地加载
            Bitmap bitmap = BitmapCache.getInstance().get(path);

            // On a memory cache miss, ImageLoadTask decodes the file off the main thread.
            if (bitmap == null) {
                ImageLoadTask task = new ImageLoadTask(context, path, imageView, null, width, height);
                // From API 11, AsyncTask.execute runs tasks one at a time, so the thread pool
                // executor is used to let several images decode at once.
                if (Build.VERSION.SDK_INT > 10) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } else {
                // Cached bitmaps go through scaleSmallBitmap before display; the download path
                // below stores the unscaled bitmap in the cache.
                imageView.setImageBitmap(ImageCacheUtil.scaleSmallBitmap(bitmap, context));
            }

        } else {
            //先下载
            ImageDownloadTask downloadTask = new ImageDownloadTask(context, content.pic_url, fileName, false);
            downloadTask.setCallback(new FileCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(int values) {

                }

                @Override
                public void onSuccess(String jsonString) {
                    // Runs after the file is saved to path. A null decode leaves the placeholder
                    // in place and caches nothing.
                    Bitmap bitmap = ImageCacheUtil.loadSampledBitmap(path, width, height);
                    if (bitmap != null) {
                        imageView.setImageBitmap(ImageCacheUtil.scaleSmallBitmap(bitmap, context));
                        BitmapCache.getInstance().put(path, bitmap);
                    }
                }

                // Download errors are ignored, which leaves the placeholder image in place.
                @Override
                public void onError(String errorMsg) {
                }
            });
            downloadTask.execute();
        }
    }

	private void initViews(Context context) {
		imageView = new ImageView(context);
		// The picture fills the card and is centre-cropped; the placeholder shows until loadImage
		// sets a bitmap.
		LayoutParams imagParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(imageView, imagParams);
		imageView.setImageResource(R.drawable.pic_recevie_fail);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		titleView = new TextView(context);
		LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The title is added after the image, so in this FrameLayout it draws on top of it. It is
		// pinned to the bottom on a translucent black strip and cut to one line.
		textParams.gravity = Gravity.BOTTOM;
		titleView.setBackgroundResource(R.color.thirty_transparent_black);
		titleView.setGravity(Gravity.CENTER_VERTICAL);
		int dp8 = MathUtil.dpToPx(context, 8);
		titleView.setPadding(dp8, dp8, dp8, dp8);
		titleView.setTextColor(Color.WHITE);
		titleView.setSingleLine(true);

		addView(titleView, textParams);

		this.setPadding(dp8, dp8, dp8, dp8);

		this.setBackgroundResource(R.drawable.newsview_bg);

		this.setClickable(true);

	}

	public void setContent(final Content content) {
		titleView.setText(content.title);

		final String url = content.url;
		// The handler has an empty body, so a click runs no action.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		// The lead picture is requested at 640x320, a 2:1 target, while the list thumbnails use
		// 100x100.
		loadImage(content, imageView, 640, 320, getContext());
	}

}
