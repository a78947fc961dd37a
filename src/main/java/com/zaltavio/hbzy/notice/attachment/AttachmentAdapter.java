/*
 * Builds the rows of an attachment list: every row uses the attachment item layout, and each row's
 * holder is an AttachmentViewHolder given the activity so it can show dialogs, toasts and open
 * files.
 */
package com.zaltavio.hbzy.notice.attachment;

import android.app.Activity;
import android.view.View;

import com.zaltavio.hbzy.BaseListAdapter;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ViewHolder;

import java.util.List;

public  class AttachmentAdapter<T extends Attachment> extends BaseListAdapter {
	
	private final Activity activity;

	@Override
    protected ViewHolder createHolder(int position, View view) {
	  return createAttachmentViewHolder(position, view);
    }

	public AttachmentAdapter(Activity activity, List<T> list) {
		super(activity, list);
		this.activity = activity;
	}

	/**
	 * Protected hook that createHolder delegates to, letting a subclass supply another holder; the
	 * position argument is ignored here.
	 */
	protected AttachmentViewHolder createAttachmentViewHolder(int position,
                                                            View view) {
		return new AttachmentViewHolder<T>(activity, view);
	}



	@Override
	protected int getLayoutId(int pos) {
		return R.layout.list_item_attachment;
	}
	
}
