/*
 * Binds one attachment row and runs its open, download and delete actions. bind fills in the name,
 * size and type icon, stores the attachment as a tag on both the row and its action button, and
 * then lets updateActionState choose between the progress view and a download or delete icon.
 * Tapping the row opens an existing local copy or starts a download, while the action button asks
 * before deleting a local copy or starts a download. Running downloads are tracked by URL in a
 * static set shared by every holder, and the transfer callbacks remove the URL and refresh the
 * row.
 */
package com.zaltavio.hbzy.notice.attachment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.RootChecker;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.DebugLog;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ViewHolder;
import com.zaltavio.hbzy.chat.util.FileManager;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import okhttp3.Call;

public class AttachmentViewHolder<T extends Attachment> extends ViewHolder<T> implements View.OnClickListener {
    private final Activity activity;
    private TextView nameView;
    private TextView sizeView;
    private ImageView iconView;
    private ImageView actionView;
    private ProgressBar progressView;
    private View itemView2;
    private ProgressBar bottomProgressView;

    /**
     * The name view is found with an id from a different R class, and that same id is the tag key
     * in bind and onClick, so all three uses must stay in step.
     */
    public AttachmentViewHolder(Activity activity, View itemView) {
        super(itemView);
        this.activity = activity;
        nameView = (TextView) itemView.findViewById(com.ixvolio.hbzydc.R.id.name);
        sizeView = (TextView) itemView.findViewById(R.id.size);
        iconView = (ImageView) itemView.findViewById(R.id.type_icon);
        actionView = (ImageView) itemView.findViewById(R.id.action);
        progressView = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        bottomProgressView = (ProgressBar) itemView.findViewById(R.id.bottom_progress_bar);
        itemView2 = itemView;
    }

    @Override
    protected void bind(T attachment) {
        String name = attachment.getName();
        nameView.setText(name);

        // A size of zero hides the size label instead of showing a formatted zero.
        if (attachment.getSize() == 0) {
            sizeView.setVisibility(View.GONE);
        } else {
            sizeView.setVisibility(View.VISIBLE);
            sizeView.setText(FileUtils2.formatSize(attachment.getSize()));
        }

        // The icon depends only on the suffix FileUtils2 takes from the name, not on the file's
        // content.
        String fileType = FileUtils2.getSuffix(name);
        iconView.setImageResource(ImageTypeResolver.iconForFile(fileType));

        // Listeners and tags are set again on every bind because the row view may be reused;
        // clicks read the attachment back from the tags instead of capturing it.
        itemView2.setOnClickListener(this);
        actionView.setOnClickListener(downloadClickListener);

        itemView2.setTag(com.ixvolio.hbzydc.R.id.name, attachment);
        actionView.setTag(R.id.action, attachment);

        updateActionState(attachment);
    }

    /**
     * While the URL is in activeDownloads the button is hidden and both progress bars are shown;
     * otherwise the button shows delete if a local copy exists and download if not. The bottom bar
     * becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
     */
    private void updateActionState(T attachment) {
        if (isDownloading(attachment)) {
            actionView.setVisibility(View.GONE);
            progressView.setVisibility(View.VISIBLE);
            bottomProgressView.setVisibility(View.VISIBLE);
        } else {
            actionView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            bottomProgressView.setVisibility(View.INVISIBLE);
            if (attachment.exists()) {
                actionView.setImageResource(R.drawable.newdelete_selector);
            } else {
                actionView.setImageResource(R.drawable.newdownload_selector);
            }
        }
    }

    /**
     * Static, so it outlives any single holder and is shared by all of them; it is keyed by URL,
     * so two attachments with the same URL count as one running download.
     */
    private static HashSet<String> activeDownloads = new HashSet<String>();

    /**
     * Row tap: an existing local copy is opened; a download already running for this URL only
     * refreshes the row's state; otherwise a new download starts.
     */
    public void onClick(View v) {
        T attachment = (T) v.getTag(com.ixvolio.hbzydc.R.id.name);
        if (attachment == null) {
            return;
        }

        if (attachment.exists()) {
            openFile(new File(attachment.getLocalPath()));
        } else {
            if (isDownloading(attachment)) {
                updateActionState(attachment);
                return;
            } else {
                startDownload(attachment);
            }
        }
    }

    /**
     * Returns false for a null attachment; otherwise it is a lookup of the URL in the shared set.
     */
    private boolean isDownloading(Attachment attachment) {
        return attachment != null
                && activeDownloads.contains(attachment.getUrl());
    }

    /**
     * Action-button tap: it is ignored while a download runs; a local copy is deleted after
     * confirmation, and otherwise a download starts.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            T attachment = (T) v.getTag(R.id.action);
            if (attachment == null || isDownloading(attachment)) {
                return;
            }

            if (attachment.exists()) {
                confirmDelete(attachment);
            } else {
                startDownload(attachment);
            }
        }
    };

    private void openFile(File file) {
        FileManager.openFileByPath(activity, file.getAbsolutePath());
    }

    /**
     * Deletion happens only on the positive button, and the row is then refreshed so the icon can
     * switch back to download once exists() reports false.
     */
    private void confirmDelete(final T attachment) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        dialogBuilder.setMessage(R.string.deletetext);
        dialogBuilder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        attachment.delete();
                        updateActionState(attachment);
                    }


                });
        dialogBuilder.setNegativeButton("取消", null);
        dialogBuilder.show();
    }

    private void startDownload(final T attachment) {
        // Large files need confirmation unless the current connection allows them
        if (RootChecker.getInstance().isLargeDownloadAllowed() == false && attachment.isLargeFile()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage("该文件大于2M,是否确定下载？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resetProgress(attachment);
                    downloadFile(attachment);

                    updateActionState(attachment);
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            // Order matters: the bar is reset first, then downloadFile records the URL, and only
            // then does updateActionState run, so isDownloading is already true and the progress
            // view appears.
            resetProgress(attachment);
            downloadFile(attachment);

            updateActionState(attachment);
        }
    }

    /**
     * An unknown size (zero or negative) makes the bottom bar indeterminate, because no percentage
     * can be drawn against it; otherwise it starts at 0.
     */
    private void resetProgress(T attachment) {
        bottomProgressView.setIndeterminate(attachment.getSize() <= 0);
        bottomProgressView.setProgress(0);
    }

    private void downloadFile(T attachment) {
        final String url = attachment.getUrl();
        // The URL is added before the asynchronous call starts, so the caller's refresh and any
        // other holder see the download as running at once.
        activeDownloads.add(url);
        Map<String, String> params = new HashMap<>();
        params.put("Accept-Encoding", "identity");
        HttpUtils.downloadAsyncWithSize(url, attachment.getDocRoot(), attachment.getName(), attachment.getSize(), new HttpUtils.TransferCallback() {
            @Override
            public void onProgress(int totalSize, long currentCount, int percent) {
                DebugLog.logDebug("AttachmentViewHolder","onTransferUpdate: percent:" + percent);
                // Only values from 1 to 100 move the bar; for example 0 or -1 is ignored and the
                // bar keeps its last value.
                if (percent > 0 && percent <= 100) {
                    bottomProgressView.setProgress(percent);
                }
            }

            @Override
            public void onSuccess(int total, String body) {
                // Both success and failure remove the URL before refreshing, which returns the row
                // to its button state; on success the downloaded file is then opened from its
                // local path.
                activeDownloads.remove(url);
                updateActionState(attachment);
                DebugLog.logDebug("AttachmentViewHolder","onTransferComplete: body:");
                openFile(new File(attachment.getLocalPath()));
            }

            @Override
            public void onFailure(int total, Call response, Exception e) {
                // After a failure the row shows its button again and a short toast reports that
                // the download failed.
                activeDownloads.remove(url);
                updateActionState(attachment);
                DebugLog.logDebug("AttachmentViewHolder","onTransferError: " + e.getLocalizedMessage());
                Toast.makeText(activity, R.string.prompt_download_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
