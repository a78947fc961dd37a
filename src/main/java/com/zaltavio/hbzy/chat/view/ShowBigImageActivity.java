/*
 * Full-screen, zoomable viewer for a chat image. It decides from the extras whether to show a
 * default image, decode a local file or download from a remote path. Local files come from
 * BitmapCache or an ImageLoadTask. Downloads go through ImageDownloadTask, whose callbacks drive a
 * progress dialog and cache the decoded bitmap under its SD-card path. A tap closes the viewer. A
 * long press asks for confirmation, then saves the rendered drawing cache with SaveImageTask.
 */
package com.zaltavio.hbzy.chat.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.SaveImageTask;
import com.zaltavio.hbzy.chat.util.BitmapCache;
import com.zaltavio.hbzy.chat.util.FileCallback;
import com.zaltavio.hbzy.chat.util.ImageCacheUtil;
import com.zaltavio.hbzy.chat.util.ImageDownloadTask;
import com.zaltavio.hbzy.chat.util.ImageLoadTask;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

public class ShowBigImageActivity extends Activity {

	private PhotoView imageView;
	private ProgressBar loadingBar;
	private boolean imageLoaded;
	private Bitmap bitmap;
	private String picName, remotePath;
	private boolean deleteFlag;
	private ProgressDialog progressDialog;
	private int defaultImage = R.drawable.pic_recevie_fail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbigimage);
		this.imageView = (PhotoView) findViewById(R.id.image);
		this.loadingBar = (ProgressBar) findViewById(R.id.pb_load_local);
		
		// The caller can supply the image shown when nothing can be loaded or decoded. Without the
		// extra, the broken-picture drawable is used.
		this.defaultImage = getIntent().getIntExtra("default_image", R.drawable.pic_recevie_fail);
		
		this.deleteFlag = getIntent().getBooleanExtra("delete", false);
	      
		picName = getIntent().getExtras().getString("picName");
		  
		Uri picFileUri = (Uri)getIntent().getParcelableExtra("uri");
		
		StringUtils.hasText(picName);
		
		if(picFileUri!=null && StringUtils.hasText(picFileUri.toString())){
			
		}
		
		remotePath = getIntent().getExtras().getString("remotepath"); //为上传到文件服务器的路径
		getIntent().getExtras().getString("secret");


		// The network is used only when no readable local file exists. Both remotePath and picName
		// are needed, because the name also fixes where the download is stored.
		if (picFileUri == null || !new File(picFileUri.getPath()).exists()) {
			
			if (remotePath == null || picName==null) {
				imageView.setImageResource(defaultImage);
			} else { 
				downloadImage();
			}
		} else {
			System.err.println("showbigimage file exists. directly show it");
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cache key is the raw file path, the same kind of key downloadImage stores after
            // a download.
            bitmap = BitmapCache.getInstance().get(picFileUri.getPath());
            if(bitmap == null){
            	ImageLoadTask task = new ImageLoadTask(this, picFileUri.getPath(), imageView, loadingBar, 640, 960);
            	// Above API 10 a plain execute() runs tasks one after another, so the thread pool
            	// lets this load run beside other AsyncTasks. 640 by 960 are the size bounds
            	// passed to the loader.
            	if (android.os.Build.VERSION.SDK_INT > 10) {
	            	task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR
	                        );
                }else {
                	task.execute();
				}
            }else{  
            	imageView.setImageBitmap(ImageCacheUtil.scaleSmallBitmap(bitmap,ShowBigImageActivity.this));
            }
		}
		
        imageView.setOnPhotoTapListener(new OnPhotoTapListener() {
			
			@Override
			public void onPhotoTap(ImageView view, float x, float y) {
				finish();
			}
		});
        
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(ShowBigImageActivity.this).setMessage("您是否要保存图片")
											  .setNegativeButton("取消", null)
											  .setPositiveButton("确定", new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													// The drawing cache holds what is on screen,
													// including the current zoom, not the original file.
													// It can be null, for example when the view has not
													// been drawn yet.
													imageView.setDrawingCacheEnabled(true);
													Bitmap bitmap = imageView.getDrawingCache();
													if(bitmap!=null){
														SaveImageTask task = new SaveImageTask(ShowBigImageActivity.this, imageView);
														task.execute(bitmap);
													}
													
												}
											}).show();
				return true;
			}
		});
	}
	
	private void downloadImage() {

		// Assumed to be where ImageDownloadTask writes picName. Success decodes from here and
		// error deletes from here.
		final String path = ImageCacheUtil.sdCardPath(picName);

		ImageDownloadTask task = new ImageDownloadTask(ShowBigImageActivity.this, remotePath, picName, false);
		task.setCallback(new FileCallback() {
			@Override
			public void onStart() {
				progressDialog = new ProgressDialog(ShowBigImageActivity.this);
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.setMessage("下载图片: " + 0 + "%");
				progressDialog.show();
			}

			@Override
			public void onSuccess(String successInfo) {
				ShowBigImageActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int width = metrics.widthPixels;
						int height = metrics.heightPixels;

						// The bitmap is decoded to at most the screen size to limit memory. The
						// unscaled sampled bitmap goes into the cache, and a scaled copy is
						// displayed.
						bitmap = ImageCacheUtil.loadSampledBitmap(path, width, height);

						if (bitmap == null) {
							imageView.setImageResource(defaultImage);
						} else {
							imageView.setImageBitmap(ImageCacheUtil.scaleSmallBitmap(bitmap, ShowBigImageActivity.this));
							BitmapCache.getInstance().put(path, bitmap);
							imageLoaded = true;
						}

						if (progressDialog != null) {
							progressDialog.dismiss();
						}
					}
				});
			}

			@Override
			public void onError(String errorInfo) {
				// Any partial file is removed so that a later open does not mistake it for a
				// complete image.
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				ShowBigImageActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						imageView.setImageResource(defaultImage);
					}
				});

			}

			@Override
			public void onProgress(int progress) {
				progressDialog.setMessage("下载图片: " + String.valueOf(progress) + "%");
			}

		});
		task.execute();
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
