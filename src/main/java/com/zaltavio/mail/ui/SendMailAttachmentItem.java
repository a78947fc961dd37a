/*
 * One row in the compose screen's attachment list, showing the file name, a type icon and a delete
 * button. Clicks on that button are passed, together with the item, to the OnClickListener given
 * at construction, so the owning screen decides what removal means. Binding wires the button and
 * unbinding clears it again.
 */
package com.zaltavio.mail.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.zaltavio.hbzy.ImageTypeResolver;
import com.zaltavio.mail.model.db.MailAttachment;

import java.util.List;

public class SendMailAttachmentItem extends com.mikepenz.fastadapter.items.AbstractItem
        implements View.OnClickListener {
    private final MailAttachment attachment;
    /**
     * May be null, in which case clicks are ignored.
     */
    private final OnClickListener clickListener;

    public SendMailAttachmentItem(MailAttachment attachment, OnClickListener clickListener) {
        this.attachment = attachment;
        this.clickListener = clickListener;
    }

    @Override
    public int getType() {
        // The name view's id serves as the view type.
        return R.id.name;
    }

    @Override
    public int getLayoutRes(){
        return com.zaltavio.hbzy.R.layout.list_item_send_email_attachment;
    }

    // Adapter callbacks below delegate to the typed view holder methods.
    @Override
    public RecyclerView.ViewHolder getViewHolder(View v) {
        return createViewHolder(v);
    }

    public SendAttachmentViewHolder createViewHolder(View v) {
        return new SendAttachmentViewHolder(v);
    }

    @Override
    public void bindView(RecyclerView.ViewHolder viewHolder, List payloads) {
        bindView((SendAttachmentViewHolder) viewHolder, payloads);
    }

    public void bindView(SendAttachmentViewHolder viewHolder, List<Object> payloads){
        super.bindView(viewHolder, payloads);

        viewHolder.nameText.setText(attachment.getFileName());
        // Here iconForFile receives the whole file name.
        viewHolder.typeImage.setBackgroundResource(
                ImageTypeResolver.iconForFile(attachment.getFileName()));
        // Only the delete button gets this item as its listener; taps on the name are not handled.
        viewHolder.deleteButton.setOnClickListener(this);
    }

    @Override
    public void unbindView(RecyclerView.ViewHolder viewHolder) {
        unbindView((SendAttachmentViewHolder) viewHolder);
    }

    public void unbindView(SendAttachmentViewHolder viewHolder){
        super.unbindView(viewHolder);
        viewHolder.deleteButton.setOnClickListener(null);
    }

    public MailAttachment getAttachment() {
        return attachment;
    }

    /**
     * The callback gets both the clicked view and the item, so one listener can serve every row.
     */
    public interface OnClickListener {
        void onClick(View v, SendMailAttachmentItem item);
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view, this);
        }
    }


    /**
     * Views are looked up once and reused each time the holder is bound.
     */
    public static class SendAttachmentViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        View deleteButton;
        ImageView typeImage;

        public SendAttachmentViewHolder(View v) {
            super(v);
            nameText = (TextView)v.findViewById(R.id.name);
            deleteButton = v.findViewById(com.zaltavio.hbzy.R.id.action_delete);
            typeImage = (ImageView)v.findViewById(com.zaltavio.hbzy.R.id.typeimage);
        }
    }
}
