/*
 * Shows the files shared in one club and lets the user upload and download them. The club id comes
 * from the "CLUB_ID" argument. onViewCreated binds the list, installs an empty FileListAdapter and
 * loads the files in the background through the ClubPresenter singleton. refresh starts a file
 * pick with request code 1, and onActivityResult uploads the picked file and reloads the list on
 * success. Tapping a file opens it if it is already downloaded; otherwise it downloads into the
 * presenter's files root and redraws so the status label updates.
 */
package com.zaltavio.hbzy.group;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.group.entities.ClubSharedFilesEntity;
import com.zaltavio.hbzy.group.entities.FileEntity;
import com.zaltavio.hbzy.feedback.UriPathResolver;
import com.zhy.http.okhttp.callback.FileCallBack;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;

import okhttp3.Call;

public class GroupMassFragment extends GroupBaseFragment implements Refreshable {

    private ListView listView;
    private FileListAdapter adapter;
    private String clubId;

    /**
     * ClubPresenter singleton used for download checks, file transfers and the files root.
     */
    ClubPresenter service = ClubPresenter.INSTANCE;

    private AdapterView.OnItemClickListener itemClickListener
            = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            Object item = parent.getItemAtPosition(pos);
            if (item instanceof FileEntity) {
                FileEntity file = (FileEntity) item;
                if (file != null) {
                    // A downloaded file is opened through the presenter; any other file starts a
                    // download.
                    if (service.hasDownloaded(file)) {
                        service.openFile(activity, file);
                    } else {
                        downloadFile(file);
                    }
                }
            }
        }
    };

    public static GroupMassFragment newInstance(String clubId) {
        Bundle args = new Bundle();
        args.putString("CLUB_ID", clubId);

        GroupMassFragment fragment = new GroupMassFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // readArguments calls getString on the bundle directly, so it relies on the arguments that
        // newInstance sets.
        readArguments(getArguments());

        if (view != null) {
            bindViews(view);
        }

        // A fresh adapter with no items is created each time the view is made, and the list fills
        // when loadFiles completes.
        adapter = new FileListAdapter(null);
        listView.setAdapter(adapter);

        loadFiles(clubId);
    }

    private void loadFiles(String clubId) {
        // Without a club id no request is made, and the list stays empty.
        if (TextUtils.isEmpty(clubId)) {
            return;
        }

        AsyncTasks.runInBackgroundThenUi(clubId,
                new AsyncTasks.BackgroundTask<String, ClubSharedFilesEntity>() {
                    @Override
                    public ClubSharedFilesEntity runInBackground(String clubId) {
                        return ClubPresenter.INSTANCE.getClubSharedFile(clubId);
                    }
                },
                new AsyncTasks.UiCallback<ClubSharedFilesEntity>() {
                    @Override
                    public void runOnUiThread(ClubSharedFilesEntity result) {
                        // Only a successful response replaces the items, so a failure leaves the
                        // current list.
                        if (result != null && result.isSuccessful()) {
                            adapter.setItems(result.files);
                        }
                    }
                });
    }

    private void readArguments(Bundle args) {
        clubId = args.getString("CLUB_ID");
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_group_mass;
    }

    @Override
    public void refresh() {
        // Despite the name, this opens a file picker for upload instead of reloading; its request
        // code 1 is matched in onActivityResult.
        GroupUtils.pickFile(activity, 1);
    }

    // Request code 1 is the file pick started by refresh().
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (reqCode == 1
                && resultCode == Activity.RESULT_OK) {
            Uri uri = GroupUtils.getPickedUri(data);
            if (uri != null) {
                // The picked URI is turned into a file path because the upload takes a path on
                // disk.
                uploadFile(UriPathResolver.getPath(activity, uri));
            }
        }
    }

    private void uploadFile(String path) {
        // A path that cannot be resolved, or a file that does not exist, is dropped without any
        // message.
        if (path == null || !new File(path).exists()) {
            return;
        }

        // The name is the trimmed text after the last separator: "/sdcard/a/report.pdf " gives
        // "report.pdf".
        final String fileName = path.substring(path.lastIndexOf(File.separator) + 1).trim();
        String msg = String.format(GroupUtils.getString(R.string.file_uploading), fileName);
        // The toast appears before the upload starts, and results arrive through the
        // StringCallback.
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();

        service.uploadClubFile(clubId, fileName, path,
                new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String msg = String.format(GroupUtils.getString(R.string.file_upload_failed),
                                fileName);
                        // activity is null after onDetach, so callbacks that arrive after the
                        // fragment leaves skip the toast.
                        if (activity != null)
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        String msg = String.format(GroupUtils.getString(R.string.file_upload_success),
                                fileName);
                        if (activity != null)
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

                        // Reloads the club's files so the new upload appears in the list.
                        loadFiles(clubId);
                    }
                });
    }

    private void downloadFile(final FileEntity fileEntity) {
        String msg = String.format(GroupUtils.getString(R.string.file_downloading),
                fileEntity.fileName);
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

        service.downloadClubFile(fileEntity.fileId,
                new FileCallBack(service.getFilesRoot(), fileEntity.getRealName()) {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        String msg = String.format(GroupUtils.getString(R.string.file_download_failed),
                                fileEntity.fileName);
                        if (activity != null)
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        String msg = String.format(GroupUtils.getString(R.string.file_download_success),
                                fileEntity.fileName);
                        if (activity != null)
                            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();

                        // Redraws the rows so each status label checks hasDownloaded again.
                        adapter.notifyDataSetChanged();
                    }
                });
    }
}
