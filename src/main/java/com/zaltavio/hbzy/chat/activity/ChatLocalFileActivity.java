/*
 * Lists the entries of ChatPaths.fileDir and lets the user pick at most one; send returns its file
 * Uri as the result data with RESULT_OK. The item click listener keeps the adapter's
 * selectionState and the activity's selectedFile in step, and updateSendButton enables send only
 * while selectedFile is non-null. For example, with three rows, tapping row 1 marks only row 1 and
 * selects files[1]. Tapping row 2 clears the map and marks row 2. Tapping row 2 again unmarks it,
 * clears selectedFile and disables send.
 */
package com.zaltavio.hbzy.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.util.Assert;
import com.ixmelor.android.util.FileUtils2;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.util.ChatPaths;
import com.zaltavio.hbzy.chat.util.ChatUtils;
import com.zaltavio.hbzy.chat.util.FileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChatLocalFileActivity extends MySecurityInterceptActivity
        implements View.OnClickListener {
    private ListView fileListView;
    private LocalFileAdapter fileAdapter;
    private Button cancelButton, sendButton;
    /**
     * Null whenever no row is marked; set and cleared only by the item click listener.
     */
    private File selectedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_localfile);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        sendButton = (Button) findViewById(R.id.filesend);
        fileListView = (ListView) findViewById(R.id.listview_localfile);

        fileAdapter = new LocalFileAdapter(this);
        fileListView.setAdapter(fileAdapter);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        sendButton.setEnabled(false);
        fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // A tap on the marked row unselects it. A tap on any other row first clears every
                // mark, so at most one row is ever checked.
                if (fileAdapter.selectionState.get(position)) {
                    fileAdapter.selectionState.put(position, false);
                    selectedFile = null;
                } else {
                    fileAdapter.resetSelection();
                    fileAdapter.selectionState.put(position, true);
                    selectedFile = fileAdapter.getFile(position);
                }
                updateSendButton(selectedFile);
                // Redraws the rows so each checkbox reflects the updated selectionState.
                fileAdapter.notifyDataSetChanged();
            }
        });

    }

    private void updateSendButton(File file) {
        if (file != null) {
            sendButton.setEnabled(true);
        } else {
            sendButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.filesend:
                // selectedFile is non-null here because send is enabled only while a row is
                // selected.
                Uri uri = Uri.fromFile(selectedFile);
                String scheme = uri.getScheme();
                Intent intent = new Intent();
                intent.setData(uri);
                setResult(RESULT_OK, intent);
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Reads the directory listing once, in the constructor, so files added later appear only when
     * the activity is created again. Positions index directly into files and selectionState.
     */
    private class LocalFileAdapter extends BaseAdapter {
        private String rootPath = ChatPaths.fileDir;

        private LayoutInflater inflater;
        private File[] files;
        private SparseBooleanArray selectionState;

        public LocalFileAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            File root = new File(rootPath);

            // Starts with an empty array, so getCount is 0 when the directory is missing, is not a
            // directory, or cannot be listed (listFiles returns null). The listing includes
            // subdirectories, and listFiles gives no guaranteed order.
            this.files = new File[0];
            if (root.exists() && root.isDirectory()) {
                File[] listed = root.listFiles();
                if (listed != null) {
                    this.files = listed;
                }
            }
            resetSelection();
        }

        /**
         * Replaces the map with a new one in which every index is false; the click listener calls
         * this before marking a new row.
         */
        private void resetSelection() {
            selectionState = new SparseBooleanArray();
            for (int i = 0; i < files.length; i++)
                selectionState.put(i, false);
        }

        @Override
        public int getCount() {
            return this.files.length;
        }

        public File getFile(int position) {
            return this.files[position];
        }

        @Override
        public Object getItem(int position) {
            return getFile(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses a recycled row's holder from its tag, or inflates a row and stores a new holder,
         * then binds the file at this position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            File file = getFile(position);
            final LocalFileViewHolder localfilelist;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_chat_localfile,
                        parent, false);
                localfilelist = createViewHolder(convertView);
                convertView.setTag(localfilelist);
            } else {
                localfilelist = (LocalFileViewHolder) convertView.getTag();
            }
            bindView(file, localfilelist, position);
            return convertView;
        }

        private LocalFileViewHolder createViewHolder(View v) {
            LocalFileViewHolder holder = new LocalFileViewHolder();
            holder.checkBox = (CheckBox) v.findViewById(R.id.cb_localCheck);
            holder.iconView = (ImageView) v.findViewById(R.id.iv_filecategory);
            holder.nameView = (TextView) v.findViewById(R.id.fileName);
            holder.sizeView = (TextView) v.findViewById(R.id.filesize);
            holder.timeView = (TextView) v.findViewById(R.id.fileCreateTime);
            return holder;
        }

        private void bindView(File file, LocalFileViewHolder holder,
                              int position) {
            String fileName = file.getName();
            String fileSize = FileUtils2.formatSize(file.length());
            // A new formatter is created for each bound row; lastModified is formatted with this
            // pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String fileModifiedTime = sdf.format(new Date(file.lastModified()));

            setFileIcon(fileName, holder);
            holder.nameView.setText(fileName);
            holder.sizeView.setText(fileSize);
            holder.timeView.setText(fileModifiedTime);
            // The checkbox is set from selectionState on every bind, so a recycled row never keeps
            // the previous row's check.
            holder.checkBox.setChecked(selectionState.get(position));
        }

        private void setFileIcon(String fileName, LocalFileViewHolder holder) {
            // Names from a directory listing are not empty, so this assertion holds for files from
            // this adapter.
            Assert.notEmpty(fileName);
            int fileType = FileManager.getFileType(fileName);
            int drawableId = ChatUtils.getFileCategoryIcon(fileType);
            holder.iconView.setImageResource(drawableId);
        }

        private class LocalFileViewHolder {
            TextView nameView;
            TextView sizeView;
            TextView timeView;
            ImageView iconView;
            CheckBox checkBox;

        }

    }
}
