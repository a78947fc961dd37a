/*
 * Downloads an APK over HTTP into a fixed file on external storage and then starts its install. A
 * client binds with the URL as the intent data, then calls DownloadBinder.startDownload. A worker
 * thread streams the body to disk, reports whole-percent progress to an optional ProgressListener,
 * and posts a result code to the handler. The handler clears the app-wide downloading flag,
 * removes notification 0 and, on success, installs the file. The cancelled flag is shared between
 * binder calls and the worker loop.
 */
package com.ixvolio.hbzydc.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Environment;
import android.os.Message;

import com.ixvolio.hbzydc.activity.NotificationUpdateActivity;
import com.ixvolio.hbzydc.utils.MyApp;
import com.ixmelor.android.util.FileUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {
	private DownloadBinder binder;
	private String downloadUrl = "";
	private Thread downloadThread;
	private boolean cancelled;
	private int progress;
	private NotificationManager notificationManager;
	private MyApp app;
	private boolean paused = false;
	private Context context = this;
	private NotificationUpdateActivity.ProgressListener progressListener;

	@Override
	public IBinder onBind(Intent intent) {
		// Captures the URL each time a client binds; startDownload reads it later, so the binding
		// intent must carry the data URI first.
		downloadUrl = intent.getDataString();
		return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		app.setDownloading(false);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new DownloadBinder();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		app = (MyApp) getApplication();
	}

	private void prepareDownload() {
	}

	private void restartDownload() {
		cancelled = false;
		startDownloadThread();
	}

	private void startDownloadThread() {
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	/**
	 * Created along with the service, so messages run on the main thread: code 0 means the file is
	 * complete, code 2 means a stop request, and other codes fall to default and do nothing.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0 :
					app.setDownloading(false);
					notificationManager.cancel(0);
					installApk();
					break;
				case 2 :
					app.setDownloading(false);
					notificationManager.cancel(0);
					break;
				default :
					break;
			}
		}

	};
	private int lastProgress = 0;
	private Runnable downloadTask = new Runnable() {

		@Override
		public void run() {
			try {
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();

				int totalLength = conn.getContentLength();
				InputStream inputStream = conn.getInputStream();
				// 获取缓存目录
				File folderPath = new File(Environment.getExternalStorageDirectory(), "hbzydc_updateApk/");
				if (!folderPath.exists())
					folderPath.mkdirs();
				// installApk reads this same path, so both must change together.
				File file = new File(Environment.getExternalStorageDirectory(), "hbzydc_updateApk/hbzydctest.apk");
				FileOutputStream fileOutputStream = new FileOutputStream(file);
				byte[] bytes = new byte[1024];
				int byteCount;
				int count = 0;
				do {
					byteCount = inputStream.read(bytes);
					count += byteCount;
					// Truncated percentage: with a total length of 200000 bytes and 2048 read,
					// 2048/200000*100 = 1.024 gives 1.
					progress = (int) ((float) count / totalLength * 100);
					Message message = handler.obtainMessage();
					message.what = 1;
					message.arg1 = progress;
					// Reports only when at least one more whole percent is reached, which limits
					// messages and listener calls to about one per percent.
					if (progress >= lastProgress + 1) {
						handler.sendMessage(message);
						lastProgress = progress;

						if (progressListener != null) {
							progressListener.onProgress(progress);
						}
					}

					// read returns -1 at end of stream; that ends the loop, marks the run finished
					// through cancelled and asks the handler to install.
					if (byteCount <= 0) {
						handler.sendEmptyMessage(0);
						cancelled = true;
						break;
					}
					fileOutputStream.write(bytes, 0, byteCount);
				} while (!cancelled);

				fileOutputStream.close();
				inputStream.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * Does nothing when the file is absent; otherwise hands it to FileUtils2.installApk and then
	 * reports "finish" to the listener.
	 */
	private void installApk() {
		File apkFile = new File(Environment.getExternalStorageDirectory(), "hbzydc_updateApk/hbzydctest.apk");
		if (!apkFile.exists()) {
			return;
		}
		FileUtils2.installApk(context, apkFile);
		if (progressListener != null) {
			progressListener.onStatus("finish");
		}
	}

	public class DownloadBinder extends android.os.Binder {

		public void startDownload() {
			// Starts a new run only when no worker exists or the last one has finished, so
			// repeated calls during a download are ignored.
			if (downloadThread == null || !downloadThread.isAlive()) {
				progress = 0;
				prepareDownload();
				new Thread() {
					@Override
					public void run() {
						restartDownload();
					}
				}.start();
			}
		}

		public void cancelDownload() {
			cancelled = true;
		}

		public boolean isCancelled() {
			return cancelled;
		}

		/**
		 * Only clears the downloading flag and notification 0 through the handler; the transfer
		 * loop itself stops through cancelDownload.
		 */
		public void stopDownload() {
			handler.sendEmptyMessage(2);
		}

		public void setProgressListener(NotificationUpdateActivity.ProgressListener listener) {
			progressListener = listener;
		}
	}

}
