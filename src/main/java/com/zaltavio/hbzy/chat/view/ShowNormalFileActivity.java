/*
 * Downloads a chat attachment by its file ID and opens it when the download finishes. onCreate
 * checks the name, builds the remote path and runs a NormalFileDownloadTask. The task's listener
 * reacts to numeric result codes on the UI thread. It sends every user message through a Handler
 * to showToast, which also finishes the activity, so each message ends this screen. A static map
 * keyed by file name is consulted for an existing task, and the terminal result cases remove
 * entries from it.
 */
package com.zaltavio.hbzy.chat.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixmelor.android.daemon.Cancellable;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.FileManager;
import com.zaltavio.hbzy.chat.util.IMFileTaskResult;
import com.zaltavio.hbzy.chat.util.TaskResultListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShowNormalFileActivity extends MySecurityInterceptActivity {
	private String fileUrl;
	private String fileName;
	private String fileId;
	private String localPath;
	private ProgressBar progressBar;
	private static Map<String, NormalFileDownloadTask> downloadTasks = Collections
			.synchronizedMap(new LinkedHashMap<String, NormalFileDownloadTask>());
	private Handler handler;
	/**
	 * The what value that marks a Handler message as toast text.
	 */
	private final int toastWhat = 9;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		// Created in onCreate on the main thread, so handleMessage and showToast run on the main
		// looper.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {

				if(msg.what == toastWhat){
					String str = (String) msg.obj;
					showToast(str);
				}

			};
		};
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// 文件名称
		fileName = getIntent().getStringExtra("file_name");
		// A name with a directory part, or "." or "..", closes the screen at once. No download
		// starts because of the return.
		if (!isPlainFileName(fileName)) {
			showToast("文件下载错误");
			return;
		}
		if (StringUtils.hasText(fileName)) {
			// 文件保存路径
			localPath = FileManager.getImagePath(fileName);
		}
		// 文件ID
		fileId = getIntent().getStringExtra("file_ID");
		if (StringUtils.hasText(fileId)) {
			// 存放文件路径
			fileUrl = FileManager.buildPath(fileId);
		}
		NormalFileDownloadTask ft;
		// Looks up an existing task under the same name; otherwise a new one is created. Either
		// way, the task is executed here.
		if (downloadTasks.containsKey(fileName)) {
			ft = downloadTasks.get(fileName);
		} else {
			ft = new NormalFileDownloadTask();
		}
		ft.execute();
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private class NormalFileDownloadTask extends AsyncTask implements
			Cancellable {
		private FileManager downloader;
		private TaskResultListener listener;

		public NormalFileDownloadTask() {
			super();
			downloader = new FileManager(ShowNormalFileActivity.this);
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return doDownload((Void[]) params);
		}

		@Override
		protected void onProgressUpdate(Object[] progress) {
			handleProgress((IMFileTaskResult[]) progress);
		}

		// Keeps any listener the FileManager already has and installs NormalFileListener only when
		// there is none. Registering the task as the cancel signal lets the downloader check for
		// cancellation.
		protected IMFileTaskResult doDownload(Void... param) {
			listener = downloader.getTaskListener();
			downloader.setCancelSignal(this);
			if (listener == null) {
				listener = new NormalFileListener();
			}
			downloader.setTaskListener(listener);
			downloader.downloadFile(fileUrl, fileName);
			return null;
		}

		protected void handleProgress(IMFileTaskResult... progress) {
			super.onProgressUpdate(progress);
			if (progress != null) {
				for (IMFileTaskResult res : progress) {
					listener.onResult(res);
				}
			}
		}

		class NormalFileListener implements TaskResultListener {
			@Override
			public void onResult(IMFileTaskResult result) {
				final int resultCode = result.getResultCode();
				ShowNormalFileActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (resultCode) {
						case 17:
							progressBar.setVisibility(View.VISIBLE);
							break;
						case 18:
							// 加载完成后隐藏菊花
							progressBar.setVisibility(View.GONE);
							downloadTasks.remove(fileName);


							// showToast finishes the activity, but the message is handled later on
							// the main looper. openFileByPath therefore still runs first in this
							// same pass.
							handler.sendMessage(handler.obtainMessage(toastWhat,
									new String("文件下载成功")));

							FileManager.openFileByPath(ShowNormalFileActivity.this,
									fileName);
							break;
						case 19:
							progressBar.setVisibility(View.GONE);
							downloadTasks.remove(fileName);
							// With no network, two messages are queued, and each shows a toast and
							// calls finish().
							if (!HttpUtil
									.isNetworkAvailable(ShowNormalFileActivity.this)) {

								handler.sendMessage(handler.obtainMessage(toastWhat,
										new String("文件下载错误：网络连接不可用，请尝试检查网络")));
							}

							handler.sendMessage(handler.obtainMessage(toastWhat,
									new String("文件下载错误：" + result.getE().getMessage())));

							break;
						case 21:
							downloadTasks.remove(fileName);
							break;
						case 20:
							long totalLength = result.getCountLength();
							// This keeps the division below from hitting zero. For example, 300 of
							// 1200 bytes gives 25.
							if (totalLength == 0) {
								totalLength = -1;
							}
							long finished = result.getFinishedLength();
							int progressInt = (int) (finished * 100 / totalLength);
							progressBar.setProgress(progressInt);
							break;
						}
					}
				});
			}
		}
	}

	/**
	 * Every message also closes the screen, so this is used only where the flow ends.
	 */
	private void showToast(String msg){
		Toast.makeText(this,msg, Toast.LENGTH_SHORT).show();
		this.finish();
	}

	/**
	 * Null passes. "dir/x.pdf" fails because getName() returns only "x.pdf".
	 */
	private static boolean isPlainFileName(String name) {
		return name == null || (new File(name).getName().equals(name) && !".".equals(name) && !"..".equals(name));
	}
}
