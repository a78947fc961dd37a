/*
 * Shows one chat file attachment as a row with icon, name, size, status text and a progress bar,
 * and downloads the file when it is missing. toggleDownload starts or cancels a
 * ChatFileDownloadTask, which hands a FileManager a ChatFileListener. That listener reacts to
 * numeric result codes on the UI thread: it updates the bar, shows toasts and opens the file once
 * it arrives. All instances share one static map of running tasks keyed by file name, so a second
 * toggle for the same name cancels the first download instead of starting another. Entries leave
 * the map in the listener's terminal cases.
 */
package com.zaltavio.hbzy.chat.view;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.daemon.Cancellable;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.ChatPaths;
import com.zaltavio.hbzy.chat.util.ChatUtils;
import com.zaltavio.hbzy.chat.util.FileManager;
import com.zaltavio.hbzy.chat.util.IMFileTaskResult;
import com.zaltavio.hbzy.chat.util.TaskResultListener;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class ChatFilePlatView extends LinearLayout {

	private Context context;
	private Activity activity;
	private TextView nameView;
	private TextView sizeView;
	private TextView statusView;
	private ProgressBar progressBar;
	private ImageView fileIcon;
	
	private String fileName;
	/**
	 * Static and synchronized, so every row in the process shares it and background threads can
	 * update it. The key is the file name, not the view, so two rows showing the same name share
	 * one entry.
	 */
	private static Map<String, ChatFileDownloadTask> downloadTasks = Collections.synchronizedMap(new LinkedHashMap<String, ChatFileDownloadTask>());
	
	public ChatFilePlatView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout and looks up the child views, so the setters below
	 * rely on the view being built from XML.
	 */
	public ChatFilePlatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chat_fileplat_view, this);
		this.context = context;
		// The listener posts its UI work through this Activity, so the view must be inflated with
		// an Activity context or the cast throws ClassCastException.
		this.activity = (Activity)this.context; 
		this.initViews();
	}
	
	private void initViews() {
		fileIcon = (ImageView)findViewById(R.id.iv_file_category);
		nameView = (TextView) findViewById(R.id.tv_file_name);
		sizeView = (TextView) findViewById(R.id.tv_file_size);
		statusView = (TextView) findViewById(R.id.tv_file_status);
		progressBar = (ProgressBar) findViewById(R.id.chat_fileplat_progressbar);
	}
	
	public void setFileInfo(String name, String size, int status){
		this.setFileName(name);
		this.setFileSize(size);
		this.setFileStaus(status);
	}
	
	/**
	 * Blank names are ignored. The previous name then stays both on screen and as the download map
	 * key.
	 */
	public void setFileName(String filename){
		if(StringUtils.hasText(filename)){
			nameView.setText(filename);
			this.fileName = filename;
		}
	}
	
	public void setFileSize(String size){
		if(StringUtils.hasText(size)){
			sizeView.setText(size);
		}
	}
	
	/* 
	 * status
 	 * 1:已下载
 	 * 2:未下载
 	 * 3:已发送
 	 * 4:正在发送
	 * */
	public void setFileStaus(int status){
		// Any status other than 1 to 4 leaves the text empty rather than keeping the old one.
		String stext="";
		switch (status){
			case 1:
				stext="已下载";
				break;
			case 2:
				stext="未下载";
				break;
			case 3:
				stext="已发送";
				break;
			case 4:
				stext="正在发送";
				break;
		}
		statusView.setText(stext);
	}
	
	/**
	 * The icon is chosen from the file type FileManager derives from the path. A blank path leaves
	 * the current icon.
	 */
	public void setFileLook(String filepath){
		if(StringUtils.hasText(filepath)){
			int filetype=FileManager.getFileType(filepath);
			int resId=ChatUtils.getFileCategoryIcon(filetype);
			fileIcon.setImageResource(resId);
		}
	}
	
	public void setFileStaus(String status){		
		statusView.setText(status);
	}
	
	/**
	 * Cancelling does not remove the map entry here. If no task exists, a download starts only
	 * when the stored name has no directory part, because that name later becomes the local file
	 * name.
	 */
	public void toggleDownload(String filepath) {
		if (downloadTasks.containsKey(this.fileName)) {
			ChatFileDownloadTask downloadTask = downloadTasks.get(this.fileName);
			downloadTask.cancel(true);
		} else if (isPlainFileName(this.fileName)) {
			ChatFileDownloadTask downloadTask = new ChatFileDownloadTask();
			downloadTasks.put(this.fileName, downloadTask);
			downloadTask.execute(filepath);
		}
	}

	/**
	 * Null passes. For "a/b.txt", getName() gives "b.txt", which differs from the input, so it is
	 * rejected, as are "." and "..".
	 */
	private static boolean isPlainFileName(String name) {
		return name == null || (new File(name).getName().equals(name) && !".".equals(name) && !"..".equals(name));
	}
	
    /**
     * An existing file is opened directly. Otherwise the call goes through toggleDownload, so
     * calling it again while a download runs cancels that download.
     */
    public void openFile(File f, String filepath) {
        if (f.exists()) {
        	FileManager.openFile(context, f);
        } else {
        	this.toggleDownload(filepath);
        }
    }
	
	/**
	 * Acts as the cancel signal passed to FileManager.downloadFile, which blocks on the background
	 * thread. Results reach the row through the listener, not through onPostExecute.
	 */
	private class ChatFileDownloadTask extends AsyncTask implements Cancellable {
        private FileManager downloader;
        private TaskResultListener listener;

        public ChatFileDownloadTask() {
            downloader = new FileManager(context);
        }
		
		@Override
		protected Object doInBackground(Object[] taskInfo) {
			return doDownload((String) taskInfo[0]);
		}

		@Override
		protected void onProgressUpdate(Object[] progress) {
			handleProgress((IMFileTaskResult[]) progress);
		}
		
		/**
		 * filepath[0] is the source handed to execute(), and the view's fileName is the target
		 * name. A listener already set on the FileManager is kept; ChatFileListener is installed
		 * only when there is none.
		 */
		protected IMFileTaskResult doDownload(String ... filepath) {
			String filename = filepath[0];
			listener = downloader.getTaskListener();
			downloader.setCancelSignal(this);
			if (listener == null) {
				listener = new ChatFileListener();
			}
			downloader.setTaskListener(listener);
			downloader.downloadFile(filename,fileName);
			return null;
        }
		
		/**
		 * Runs on the UI thread through onProgressUpdate and forwards each published result to the
		 * listener chosen in doDownload.
		 */
		protected void handleProgress(IMFileTaskResult... progress) {
            super.onProgressUpdate(progress);
            if (progress != null) {
                for (IMFileTaskResult res : progress) {
                    listener.onResult(res);
                }
            }
        }

		
	}

	/**
	 * onResult may arrive on any thread. It copies the result code and runs the switch on the UI
	 * thread, because all of its cases touch views or toasts.
	 */
	private class ChatFileListener implements TaskResultListener {
		@Override
        public void onResult(IMFileTaskResult result) {
            final int resultCode = result.getResultCode();
            activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (resultCode) {
                    case 17:
                    	progressBar.setVisibility(View.VISIBLE);
                        break;
                    case 18:
                    	//加载完成后隐藏菊花
                    	progressBar.setVisibility(View.GONE);
                    	// Removing the entry before the toast lets the next toggleDownload for
                    	// this name start a new download.
                    	downloadTasks.remove(fileName);
                        Toast.makeText(context, "文件下载成功", Toast.LENGTH_SHORT).show();
                        setFileStaus(1);
                        // The file is reopened from ChatPaths.fileDir joined with the display
                        // name, so the downloader must save under that same name.
                        String filePath = ChatPaths.fileDir + "/" + fileName;
                        File f = new File(filePath);
                        FileManager.openFile(context, f);
                        break;
                    case 19:
                    	progressBar.setVisibility(View.GONE);
                    	downloadTasks.remove(fileName);
                    	// When no network is available, this extra toast is shown before the
                    	// exception's message.
                    	if(!HttpUtil.isNetworkAvailable(context)){
                    		Toast.makeText(context, "文件下载错误：网络连接不可用，请尝试检查网络", Toast.LENGTH_SHORT).show();
                    	}
                        Toast.makeText(context, "文件下载错误：" + result.getE().getMessage(), Toast.LENGTH_SHORT).show();
                        break;
                    case 21:
                    	downloadTasks.remove(fileName);
                        break;
                    case 20:
                        long totalLength = result.getCountLength();
                        // A total of 0 would make the long division below throw
                        // ArithmeticException, so it becomes -1.
                        if (totalLength == 0) {
                            totalLength = -1;
                        }
                        long finished = result.getFinishedLength();
                        // For example, 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                        int progressInt = (int)(finished * 100 / totalLength);
                        progressBar.setProgress(progressInt);
                        break;
                	}
				}            	
            });
		}
	}
}
