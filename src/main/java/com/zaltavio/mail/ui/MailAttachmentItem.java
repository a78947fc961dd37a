/*
 * Shows one mail attachment as a FastAdapter row: a file-type icon, the file name, a progress bar,
 * and an action button that shows delete when the file exists locally and download otherwise. The
 * item keeps its own download state and the view holder it is bound to, so download callbacks can
 * update the row; after unbinding, UI updates are skipped. Tapping the name opens an existing file
 * or downloads it and opens it. Tapping the button deletes the local copy or downloads it.
 * handleAction asks for confirmation first when the Wi-Fi prompt preference is on, Wi-Fi is not
 * connected and the row is bound.
 */
package com.zaltavio.mail.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.ixmelor.android.HttpUtils.TransferCallback;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.FileManager;
import com.zaltavio.mail.model.MailPreferences;
import com.zaltavio.mail.model.db.MailAttachment;

import java.util.List;

import okhttp3.Call;

public class MailAttachmentItem extends com.mikepenz.fastadapter.items.AbstractItem
        implements View.OnClickListener {
    private final MailAttachment attachment;
    /**
     * True from startDownload until the success or failure callback. It outlives rebinding, so
     * bindView can restore the progress display.
     */
    private boolean downloading;
    /**
     * Null while unbound; updateProgress then does nothing.
     */
    private AttachmentViewHolder viewHolder;

    public MailAttachmentItem(MailAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public int getType() {
        // The name view's id doubles as this item's view type.
        return com.ixvolio.hbzydc.R.id.name;
    }

    @Override
    public int getLayoutRes(){
        return R.layout.list_item_email_attachment;
    }

    // Adapter callbacks below delegate to the typed view holder methods.
    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return createViewHolder(v);
    }

    public AttachmentViewHolder createViewHolder(View v) {
        return new AttachmentViewHolder(v);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, List payloads) {
        bindView((AttachmentViewHolder) viewHolder, payloads);
    }

    public void bindView(AttachmentViewHolder viewHolder, List<Object> payloads){
        super.bindView(viewHolder, payloads);

        // Remembered so that later download callbacks can reach this row.
        this.viewHolder = viewHolder;

        String ext = FileUtils.getFileExtension(attachment.getFileName());
        viewHolder.iconView.setImageResource(ImageTypeResolver.iconForFile(ext));

        viewHolder.nameText.setText(attachment.getFileName());
        viewHolder.nameText.setOnClickListener(this);

        viewHolder.actionButton.setOnClickListener(this);
        // A recycled row gets the current progress and button state of this item.
        updateProgress(downloading);
    }

    /**
     * Callers reach this only with a bound viewHolder.
     */
    private void updateActionButton(boolean downloading) {
        if (downloading) {
            viewHolder.actionButton.setVisibility(View.GONE);
        } else {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
            if (attachment.exists()) {
                viewHolder.actionButton.setImageResource(R.drawable.newdeletechanged);
            } else {
                viewHolder.actionButton.setImageResource(R.drawable.newdownchanged);
            }
        }
    }

    @Override
    public void unbindView(RecyclerView.ViewHolder viewHolder) {
        unbindView((AttachmentViewHolder) viewHolder);
    }

    public void unbindView(AttachmentViewHolder viewHolder){
        super.unbindView(viewHolder);
        viewHolder.itemView.setOnClickListener(null);
        // Only clear it if it is still the same holder; by now the item may be bound to another
        // holder, which must stay referenced.
        if (this.viewHolder == viewHolder) {
            this.viewHolder = null;
        }
    }

    public MailAttachment getAttachment() {
        return attachment;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == com.ixvolio.hbzydc.R.id.name) {
            if (attachment.exists()) {
                // getUrl is used as the local file path.
                FileManager.openFileByPath(view.getContext(), attachment.getUrl());
            } else if (downloading) {
                // Taps during a download are only logged.
                timber.log.Timber.d("downloading in progress. " + attachment.getFileName());
            } else {
                handleAction(true, true);
            }
        } else if (viewId == R.id.action_delete) {
            if (attachment.exists()) {
                // Deletes the local copy, then switches the button back to the download icon.
                FileUtils.delete(attachment.getUrl());
                updateActionButton(false);
            } else {
                handleAction(true, true);
            }
        }
    }

    public void handleAction(final boolean open, boolean noPromp) {
        // Prompting needs a context from the bound row, so unbound items download without asking.
        // In the dialog only RIGHT downloads; every other action declines.
        if (viewHolder != null && MailPreferences.isPromptIfWifiUnavailable() && !NetworkUtils.isWifiConnected()) {
            MailPrompts.showConfirmDialog(viewHolder.itemView.getContext(), R.string.mail_prompt_mail_not_available, new MailPrompts.ActionListener() {
                @Override
                public void onAction(MailPrompts.Action action) {
                    if (action == MailPrompts.Action.RIGHT) {
                        startDownload(open);
                    } else {
                        timber.log.Timber.d("User choose not to download mail if wifi not available.");
                    }
                }
            });
        } else {
            startDownload(open);
        }
    }

    private void startDownload(final boolean openAfterDownload) {
        // Set before any UI work so isDownloading reports true at once.
        downloading = true;
        // The context is captured now, so the file can still be opened after the row is unbound.
        // If the item was unbound at start, the file is never opened.
        final Context context = viewHolder != null ? viewHolder.nameText.getContext() : null;
        updateProgress(true);

        attachment.download(new TransferCallback() {
            @Override
            public void onSuccess(int requestCode, String response) {
                downloading = false;
                // updateProgress uses whatever holder is bound at callback time and does nothing
                // if none is.
                updateProgress(false);
                if (openAfterDownload && context != null)
                    FileManager.openFileByPath(context, attachment.getUrl());

                timber.log.Timber.d("downloaded to " + attachment.getUrl());
            }

            @Override
            public void onFailure(int requestCode, Call call, Exception e) {
                downloading = false;
                updateProgress(false);
                timber.log.Timber.d("download failed." + attachment.getFileName());
            }

            @Override
            public void onProgress(int requestCode, long currentBytes, int percent) {
                // Progress is only logged; the bar shows busy or idle, not the percent.
                timber.log.Timber.d("percent :" + percent);
            }
        });
    }

    private void updateProgress(boolean downloading) {
        if (viewHolder == null) {
            return;
        }
        // INVISIBLE rather than GONE keeps the bar's space, so the row layout does not shift.
        viewHolder.progressBar.setVisibility(downloading ? View.VISIBLE : View.INVISIBLE);
        updateActionButton(downloading);
    }

    public boolean isDownloading() {
        return downloading;
    }


    /**
     * Views are looked up once per holder and reused across bindings.
     */
    public static class AttachmentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ProgressBar progressBar;
        ImageView actionButton;
        ImageView iconView;

        public AttachmentViewHolder(View v) {
            super(v);
            nameText = (TextView)v.findViewById(com.ixvolio.hbzydc.R.id.name);
            progressBar = (ProgressBar)v.findViewById(R.id.progress_bar);
            actionButton = (ImageView)v.findViewById(R.id.action_delete);
            iconView = (ImageView)v.findViewById(com.melletix.k9.R.id.icon);
        }
    }
}
