/*
 * Shows one attachment row inflated from cms_attachment_view: the file name, a download-state
 * marker, a progress bar and a delete button. bindAttachment ties the row to a DataStorage. A tap
 * opens the stored file, starts a download when the row allows it, or refuses. A download first
 * checks the network and, on mobile data, may ask the user. It then runs through DeamonAsyncTask,
 * whose callbacks are posted to the UI thread to move the bar and finally reach onDownloadResult.
 * Deleting asks for confirmation first.
 */
package com.zaltavio.hbzy.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.chat.util.FileManager;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.deamon.DeamonAsyncTask;
import com.zaltavio.hbzy.deamon.OADeamonTaskResult;
import com.zaltavio.hbzy.deamon.ResultCallback;
import com.zaltavio.hbzy.oa.OAContentPages;

import java.io.File;

public class AttachmentView extends LinearLayout {
	private View openFileView;
	private View buttonView;
	private TextView nameText;
	private Button deleteButton;
	private TextView downloadText;
	private ProgressBar progressBar;
	private ImageView downloadTag;
	/**
	 * Storage from the latest bindAttachment call; the delete confirmation and finished downloads
	 * read it here.
	 */
	private DataStorage taskManager;
	private String attachmentTag;
	private View contentView;
	private User user;
	private View leftLine;
	private View rightLine;
	private View bottomLine;

	public AttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AttachmentView(Context context) {
		super(context);
		init(context);
	}
	
	private void init(Context context){
		// The user is read once, when the view is built; their ask-without-wifi setting drives the
		// prompt in startDownload.
		user = RememberedUserAgent.getInstance(getContext()).getUser();
		
		contentView = View.inflate(context, R.layout.cms_attachment_view, null);
		
		openFileView = contentView.findViewById(R.id.openfile_view);	
		buttonView = contentView.findViewById(R.id.buttonView);
		buttonView.setOnClickListener(null);
		
		deleteButton = (Button)contentView.findViewById(R.id.delete_attachment);
		downloadText = (TextView)contentView.findViewById(R.id.detail_download);
		progressBar = (ProgressBar) contentView.findViewById(R.id.attachment_progressbar);
		downloadTag = (ImageView)contentView.findViewById(R.id.attachment_download_tag);
		nameText = (TextView)contentView.findViewById(R.id.attachment_name);
		leftLine = contentView.findViewById(R.id.line_left);
		rightLine = contentView.findViewById(R.id.line_right);
		bottomLine = contentView.findViewById(R.id.line_bottom);

		// The layout was inflated without a parent, so full-width, wrap-height params are supplied
		// here.
		this.addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void bindAttachment(final String url,
                               final String tag, final String dir, final String fileName, final DataStorage storage,
                               final boolean downloadable) {
		showLines();
		this.taskManager = storage;
		// For example, tag 42 and dir docs give 42_docs, which getAttachmentTag returns.
		attachmentTag = tag + "_" + dir;

		nameText.setText(fileName);

		// Views are switched only when the file exists; nothing here resets them when it is
		// missing.
		if (storage.attachmentExists(tag, fileName)) {
			downloadTag.setBackgroundResource(R.drawable.download);
			downloadText.setVisibility(View.GONE);
			deleteButton.setVisibility(View.VISIBLE);
		}

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDelete(tag, fileName);
			}
		});

		openFileView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With storage not ready nothing can be read or saved, so the bar is hidden and
				// zeroed before the warning.
				if(!FileUtils2.isStorageReady()){
					progressBar.setVisibility(View.GONE);
					setProgress(0);
					showToast(getContext().getString(R.string.sdcard_missed));
					return;
				}
				
				// Existence is checked again at tap time, so a file downloaded or deleted after
				// binding is seen.
				if (storage.attachmentExists(tag, fileName)) {
					openFile(tag, fileName, storage);
				} else if (downloadable) {
					startDownload(url, tag, dir, fileName);
				} else {
					Toast.makeText(getContext(), "此附件不能下载", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	public void setProgress(int progress) {
		this.progressBar.setProgress(progress);
	}
	
	public void showLines(){
		leftLine.setVisibility(View.VISIBLE);
		rightLine.setVisibility(View.VISIBLE);
		bottomLine.setVisibility(View.VISIBLE);
	}
	
	public void setLineColor(int id){
		leftLine.setBackgroundResource(id);
		rightLine.setBackgroundResource(id);
		bottomLine.setBackgroundResource(id);
	}

	/**
	 * Ends a download: it re-enables tapping, hides and zeroes the bar, then sets the marker to
	 * error or downloaded. isQuiet suppresses the toast and, on success, the opening of the file,
	 * but the views still change.
	 */
	public void onDownloadResult(String tag, String fileName, DataStorage taskManager, Throwable e,
                                 boolean isQuiet) {
		progressBar.setVisibility(View.GONE);
		setProgress(0);
		openFileView.setClickable(true);
		if (e != null) {
			downloadTag.setBackgroundResource(R.drawable.doc_download_error);
			if(isQuiet){
				return;
			}
			showToast(getContext()
					.getString(R.string.save_attachment_error, e.getMessage()));
		} else {
			downloadTag.setBackgroundResource(R.drawable.download);
			this.downloadText.setVisibility(View.GONE);
			this.deleteButton.setVisibility(View.VISIBLE);
			if(isQuiet){
				return;
			}
			showToast(getContext().getString(R.string.save_attachment_success));
			openFile(tag, fileName, taskManager);
		}
	}

	/**
	 * Storage must be ready before the dialog appears. On confirmation the file is deleted through
	 * the storage from the last bind, and on success the row returns to the not-downloaded icon
	 * with both the delete button and the download text hidden.
	 */
	private void confirmDelete(final String tag, final String fileName) {
		if(!FileUtils2.isStorageReady()){
			showToast(getContext().getString(R.string.sdcard_missed));
			return;
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(getContext());
		dialog.setMessage("确定删除此附件");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				 if (AttachmentView.this.taskManager.deleteAttachment(tag, fileName)) {
					downloadTag.setBackgroundResource(R.drawable.doc_download_icon);
					deleteButton.setVisibility(View.GONE);
					downloadText.setVisibility(View.GONE);
					Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.create().show();
	}

	public String getAttachmentTag() {
		return attachmentTag;
	}

	private void openFile(String tag, String fileName, DataStorage storage) {
		File file = storage.getAttachmentFile(tag, fileName);
		FileManager.openFile(getContext(), file);
	}
	
	/**
	 * Three outcomes are possible: no network gives a toast, a non-Wi-Fi connection with the ask
	 * setting on gives a confirm dialog, and any other case downloads at once.
	 */
	private void startDownload(final String url, final String tag, final String dir, final String fileName) {
		// 3G要提示
		if (!HttpUtil.isNetworkAvailable(getContext())) {
			showToast(getContext().getString(R.string.no_network));
		} else if (!HttpUtil.isWifiConnected(getContext()) && user.isAskWithoutWifi()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			builder.setMessage(R.string.attachment_allowed_in_3g);
			builder.setPositiveButton(R.string.continue_action, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AttachmentView.this.download(url, tag, dir, fileName);
				}
			});
			View view = View.inflate(getContext(), R.layout.without_ask, null);
			((CheckBox)view.findViewById(R.id.checkBox)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking the box means "don't ask again", so the flag is stored inverted and
					// saved at once, before either button is pressed.
					AttachmentView.this.user.setAskWithoutWifi(! isChecked);
					AttachmentView.this.user.save(DatabaseProvider.getDatabase(AttachmentView.this.getContext()));
				}
			});
			builder.setView(view);
			builder.setNegativeButton(R.string.cancel_action, null);
			builder.create().show();
		} else {
			download(url, tag, dir, fileName);
		}
	}

	private void download(final String url, final String tag, final String dir, final String fileName) {
		// Tapping stays off until onDownloadResult turns it back on, so a second tap cannot start
		// another download for this row.
		openFileView.setClickable(false);
		progressBar.setVisibility(View.VISIBLE);
		
		// The id and file name passed to onDownloadResult come from the result, not from the
		// values bound to this row.
		DeamonAsyncTask.startTask4096(getContext(), url, tag, dir, fileName, new ResultCallback() {
			
			@Override
			public void onResult(final OADeamonTaskResult result) {
				// The cast assumes the view lives in an Activity, and a finishing one gets no
				// updates.
				if (((Activity)getContext()).isFinishing()) {
					return;
				}
				((Activity) getContext()).runOnUiThread(new Runnable() {
					// Progress results move the bar. Any other task type counts as finished and
					// goes to onDownloadResult, with OAContentPages.paused as isQuiet, so while
					// that flag is set the result updates the views without a toast or opening the
					// file.
					@Override
					public void run() {
						// 下载中
						if (result
								.getTaskType() == OADeamonTaskResult.TaskProgressing) {
							long total = result.getTotalLength();
							// A zero total is replaced to avoid dividing by zero.
							if (total == 0) {
								total = -1;
							}
							// The product is taken in long before dividing, so large files do not
							// overflow int. For example, 512 of 2048 bytes gives 51200 / 2048 =
							// 25.
							setProgress((int) (result.getFinishedLenght() * 100L / total));
						} else {
							//非下载中、为下载完成
							onDownloadResult(result.getId(), result
									.getFileName(), taskManager, result.getE(),
									OAContentPages.paused);
						}
					}
				});
			}
		});
	}
	
	private void showToast(String msg){
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
}
