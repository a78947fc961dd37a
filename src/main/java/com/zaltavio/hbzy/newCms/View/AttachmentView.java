/*
 * Shows one document attachment as a tappable row and manages its download, opening and deletion.
 * bind sets up a downloader and picks the row's look from whether storage holds the file under the
 * key folder plus file name. The row's click action switches with the download's progress. While
 * idle, downloadListener opens the file or, after checking storage, network and Wi-Fi, queues a
 * download. Once a download starts, cancelListener stops it. The downloader's callback moves the
 * row between these states, updates the progress bar and opens the file when it arrives. Deletion
 * removes both the stored file and the database record under the same key.
 */
package com.zaltavio.hbzy.newCms.View;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.ProtectPassword.LockTask;
import com.ixmelor.android.agents.LocalDataMeta;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.daemon.DataStorage;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.AppCacheManager;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.newCms.DocumentDetailsActivity;
import com.zaltavio.base.mime.MimeTypes;
import com.zaltavio.hbzy.newCms.datasService.DataDetailsClient;
import com.zaltavio.hbzy.newCms.datasService.TaskListener;
import com.zaltavio.hbzy.newCms.datasService.TaskResult;
import com.zaltavio.hbzy.newCms.document.DocumentItem;

import java.io.File;

public class AttachmentView extends LinearLayout {
	private DataDetailsClient downloader;
	private String docId;
	private DocumentItem attachmentInfo;
	private ProgressBar progressBar;
	private Button deleteButton;
	private TextView nameView, downloadHint;
	private DataStorage dataStorage;
	private View leftImage;
	/**
	 * Folder title plus file name, with no separator; it is used for storage checks, deletion and
	 * the database record.
	 */
	private String cacheKey;
	private LocalDataAccess dao;
	private Context context;
	/**
	 * Cancels the running download without the usual callback, resets the bar and restores the
	 * download action; it is installed on the start event.
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			downloader.cancelAttachmentSilently(docId,
					attachmentInfo.title);
			progressBar.setProgress(0);
			progressBar.setVisibility(View.GONE);
			setOnClickListener(downloadListener);
		}

	};

	View.OnClickListener downloadListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A file already on hand opens at once; otherwise the download only proceeds once
			// every check below passes.
			if (dataStorage.attachmentExists(docId,
					cacheKey)) {
				openFile();
			} else {
				// External storage must be mounted, otherwise a toast is shown and nothing is
				// queued.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Toast.makeText(context,
							context.getString(R.string.sdcard_missed),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// With no network the user is offered the wireless settings, and no download is
				// queued.
				if (!HttpUtil.isNetworkAvailable(context)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setMessage(R.string.set_for_no_network);
		            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                	HttpUtil.openWirelessSettings(context);
		                }
		            });
		            builder.setNegativeButton("取消", null);
		            builder.show();
					return;
				}
				// Off Wi-Fi, the remembered user's setting decides whether to ask before
				// downloading; on Wi-Fi the download is queued directly.
				if (!HttpUtil.isWifiConnected(context)) {
					User user = RememberedUserAgent.getInstance(context)
							.getUser();
					if (user.isAskWithoutWifi()) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(R.string.email_allowed_in_3g);
						builder.setPositiveButton(R.string.continue_action,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										downloader.queueDownload(docId,
												attachmentInfo.title, attachmentInfo.value, attachmentInfo.label);
										// The row stops taking clicks until the start event
										// installs cancelListener.
										setClickable(false);
									}
								});
						builder.setNegativeButton(R.string.cancel_action, null);
						// 在对话框中加入不再提示选择框
						View la = View.inflate(context, R.layout.without_ask,
								null);
						// Each toggle saves at once: checking the box turns off the Wi-Fi question
						// for later downloads, and unchecking turns it back on.
						CheckBox box = (CheckBox) la
								.findViewById(R.id.checkBox);
						// 保存复选框选择事件
						box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView,
									boolean isChecked) {
										User user = RememberedUserAgent
										.getInstance(context).getUser();
										user.setAskWithoutWifi(!isChecked);
										user.save(DatabaseProvider
												.getDatabase(context));
							}
						});
						builder.setView(la);
						builder.create();
						builder.show();
					} else {
						downloader.queueDownload(docId,
								attachmentInfo.title, attachmentInfo.value, attachmentInfo.label);
						setClickable(false);
					}
				} else {
					downloader.queueDownload(docId,
							attachmentInfo.title, attachmentInfo.value, attachmentInfo.label);
					setClickable(false);
				}

				
			}
		}
		
	};
	
	public AttachmentView(Context context) {
		super(context);
		this.context = context;
		// Both constructors open the encrypted database with the app's password; the handle is
		// used only to drop the attachment record on delete.
		dao = new LocalDataAccess(AppDatabaseHelper.getInstance(context).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
	}	
	
	public AttachmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		dao = new LocalDataAccess(AppDatabaseHelper.getInstance(context).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
	}

	public void bind(String docId, DocumentItem info, DataStorage dataStorage, final LocalDataMeta meta) {
		setupDownloader(context, meta);
		this.dataStorage = dataStorage;
		this.attachmentInfo = info;
		nameView.setText(info.value);
		this.docId = docId;
		// Must match the key openFile rebuilds from the same two fields, or the existence check
		// and the opened file would disagree.
		cacheKey = attachmentInfo.title + attachmentInfo.value;
		if (this.dataStorage.attachmentExists(docId, cacheKey)) {
			leftImage.setBackgroundResource(R.drawable.download);
			deleteButton.setVisibility(View.VISIBLE);
			downloadHint.setVisibility(View.GONE);
			setBackgroundResource(R.drawable.btn_selector_with_margin);
		} else {
			deleteButton.setVisibility(View.GONE);
			setBackgroundResource(R.drawable.btn_selector_un_with_margin);
		}
		
		deleteButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete();
				
			}
		});
		// When the file is missing, queueCancel is sent for this document and folder before the
		// row becomes clickable.
		if (!this.dataStorage.attachmentExists(this.docId,
				cacheKey)) {
			downloader.queueCancel(this.docId, this.attachmentInfo.title);
		}
		setOnClickListener(downloadListener);
	}
	
	private void confirmDelete() {
		if (!FileUtils2.isStorageReady()) {
	        showToast(getContext().getString(R.string.sdcard_missed));
	        return;
	    }

        // ask whether the attachment should be deleted
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage("确定删除此文件");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
            	// The database record is removed only when the file delete succeeds, so a failed
            	// delete leaves both in place.
            	if (dataStorage.deleteAttachment(docId, cacheKey)) {
            		leftImage.setBackgroundResource(R.drawable.doc_download_icon);
            		deleteButton.setVisibility(View.GONE);
            		progressBar.setProgress(0);
            		setBackgroundResource(R.drawable.btn_selector_un_with_margin);
            		dao.deleteAttachment(cacheKey);
            		Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
            	} else {
            		Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
            	}
            }
        });
        builder.setNegativeButton("取消", null);
        builder.create().show();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		downloader.cancelAttachment(docId,
				attachmentInfo.title);
		super.onDetachedFromWindow();
	}

	private void openFile() {
		// Opening is skipped while the details screen reports itself paused, for example when a
		// download finishes in the background.
		if (DocumentDetailsActivity.paused) {
			return;
		}
		
        // The stored key field is the fallback type; a non-empty file name takes precedence
        // through its extension lookup.
        String mimeType = attachmentInfo.key;
        if (StringUtils.hasText(attachmentInfo.value)) {
        	mimeType = MimeTypes.getMimeType(attachmentInfo.value);
        }
		
		File file = dataStorage.getAttachmentFile(docId, attachmentInfo.title + attachmentInfo.value);
        if (AppCacheManager.openWithMimeType(context, file, mimeType)) {
        	// The app lock is turned off only when the viewer actually launched.
        	LockTask.setEnabled(false);
        }
	}
	
	private void setupDownloader(final Context context, final LocalDataMeta meta) {
		downloader = new DataDetailsClient(meta,
				new TaskListener() {

					@Override
					public void onResult(TaskResult result) {
						long totalLength;
						long finishedLength;
						int percentage;

						switch (result.getResultCode()) {
						case TaskResult.ERROR_GET_ATTACHMENT_TASK: // download failed
							setOnClickListener(downloadListener);
							leftImage.setBackgroundResource(R.drawable.doc_download_error);
							progressBar.setVisibility(View.GONE);
							// A missing network gets its own toast, followed in every case by the
							// error's message.
							if (!HttpUtil.isNetworkAvailable(context)) {
								Toast.makeText(getContext(),
										"附件下载错误：网络连接不可用，请尝试检查网络", Toast.LENGTH_SHORT)
										.show();
							}
							Toast.makeText(getContext(),
									"附件下载错误：" + result.getE().getMessage(),
									Toast.LENGTH_SHORT).show();
							break;
						case TaskResult.COMPLETE_GET_ATTACHMENT_TASK: // download finished
							// The file opens as soon as it arrives, then the row switches to its
							// downloaded look with the delete button showing.
							openFile();
							progressBar.setVisibility(View.GONE);
							deleteButton.setVisibility(View.VISIBLE);
							downloadHint.setVisibility(View.GONE);
							setBackgroundResource(R.drawable.btn_selector_with_margin);
							leftImage.setBackgroundResource(R.drawable.download);
							setOnClickListener(downloadListener);
							break;
						case TaskResult.START_GET_ATTACHMENT_TASK: // download started
							progressBar.setVisibility(View.VISIBLE);
							setOnClickListener(cancelListener);
							break;
						case TaskResult.DOWNLOADED_GET_ATTACHMENT_TASK: // download progress
							totalLength = result.getCountLength();
							// A zero total is replaced by -1 so the division cannot divide by
							// zero; with 500 of 2000 bytes done the bar shows 500 * 100 / 2000 =
							// 25.
							if (totalLength == 0) {
								totalLength = -1;
							}
							finishedLength = result.getFinishedLength();
							percentage = (int) ((finishedLength * 100) / totalLength);
							progressBar.setProgress(percentage);
							break;
						default:
							break;
						}
					}

				}, context);
	}
	
	@Override
	protected void onFinishInflate() {
		leftImage = (View) findViewById(R.id.leftimage);
		nameView = (TextView) findViewById(com.ixvolio.hbzydc.R.id.name);
		deleteButton = (Button) findViewById(R.id.delete);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		downloadHint = (TextView) findViewById(R.id.ncm_detail_download);
		super.onFinishInflate();
	}

	private void showToast(String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
	}
}
