/*
 * Lists shared club files. Each row is inflated from list_file_item and tagged with a
 * FileViewHolder, which binds the name, the formatted size, the sender, the time without seconds
 * and the downloaded status. The sender id is looked up through ContactFinder to show a name.
 * Download state comes from the ClubPresenter singleton, so a row reflects changes only after the
 * adapter is notified to redraw.
 */
package com.zaltavio.hbzy.group;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.ContactFinder;
import com.zaltavio.hbzy.group.entities.FileEntity;
import com.zaltavio.hbzy.newcontact.Employee;

import java.util.List;

public class FileListAdapter extends GroupBaseAdapter<FileEntity> {
    public FileListAdapter(List<FileEntity> data) {
        super(data);
    }

    @Override
    protected View createItemView(FileEntity item, int type) {
        View itemView = inflater.inflate(R.layout.list_file_item, null);
        itemView.setTag(new FileViewHolder(itemView));

        return itemView;
    }

    @Override
    protected View bindItemView(FileEntity item, View itemView) {
        FileViewHolder viewHolder = (FileViewHolder) itemView.getTag();
        if (viewHolder != null) {
            viewHolder.bind(item);
        }

        return itemView;
    }

    private static final class FileViewHolder {
        private ImageView icon;
        private TextView nameView;
        private TextView sizeView;
        private TextView fromView;
        private TextView statusView;
        private TextView timeView;
        private View moreButton;
        private ProgressBar progressBar;

        public FileViewHolder(View itemView) {
            icon = (ImageView) itemView.findViewById(R.id.icon);
            nameView = (TextView) itemView.findViewById(R.id.filename);
            sizeView = (TextView) itemView.findViewById(R.id.file_size);
            fromView = (TextView) itemView.findViewById(R.id.file_from);
            statusView = (TextView) itemView.findViewById(R.id.file_status);
            timeView = (TextView) itemView.findViewById(R.id.datetime);
            moreButton = itemView.findViewById(R.id.action_more);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
        }

        public void bind(FileEntity data) {
            nameView.setText(data.fileName);
            // Long.parseLong throws on null or non-numeric text, which aborts binding this row.
            sizeView.setText(FileUtils2.formatSize(Long.parseLong(data.fileSize)));

            Employee sender = ContactFinder.INSTANCE.findEmployee(data.sender);
            // Falls back to the raw sender value when no employee matches, and the result fills
            // the file_from format string.
            fromView.setText(String.format(GroupUtils.getString(R.string.file_from), sender != null ? sender.getName() : data.sender));
            // Cuts at the last colon, dropping the seconds: "10:30:45" becomes "10:30". With no
            // colon, lastIndexOf returns -1 and substring throws.
            String createTime = data.createTime != null ? data.createTime.substring(0, data.createTime.lastIndexOf(":")) : null;
            timeView.setText(createTime);
            // The status label is shown only for files already downloaded.
            statusView.setVisibility(!ClubPresenter.INSTANCE.hasDownloaded(data) ? View.GONE : View.VISIBLE);
        }
    }

}
