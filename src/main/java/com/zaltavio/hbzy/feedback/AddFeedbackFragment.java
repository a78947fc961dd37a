/*
 * Collects a feedback text and up to eight screenshots, then submits them. The screenshot grid is
 * backed by a string list in ScreenshotAdapter. While fewer than eight photos are held, the last
 * entry of that list is the "add_screen_shot" marker. Picked photos are inserted before that
 * marker, and the preview screen returns an edited list that replaces the whole list. On commit, a
 * background task resolves each entry to a file path and has FeedbackPresenter compress and upload
 * them. The presenter then calls back onUploadProgress and onCommitResult, and the progress dialog
 * is shared between onClick, those callbacks and onDestroyView.
 */
package com.zaltavio.hbzy.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.util.AppUtils2;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.PickSomePhotos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddFeedbackFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private Button commitButton;
    private EditText contentInput;
    private FeedbackGridView screenshotGrid;
    private ScreenshotAdapter screenshotAdapter;
    private FeedbackPresenter presenter;
    private MaterialDialog progressDialog;
    private File tempFile = null;
    private PickSomePhotos photoPicker;

    public AddFeedbackFragment() {
        // Required empty public constructor
    }

    public static AddFeedbackFragment newInstance() {
        Bundle args = new Bundle();
        AddFeedbackFragment fragment = new AddFeedbackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new presenter is made on each onCreateView, and it keeps a reference to this fragment
        // for its upload callbacks.
        presenter = new FeedbackPresenter(this);
        readArguments(getArguments());
        View view = inflater.inflate(R.layout.fragment_feedback_add_feedback, null);
        bindViews(view);
        return view;
    }

    private void readArguments(Bundle args) {

    }

    private void bindViews(View container) {
        contentInput = (EditText) container.findViewById(R.id.feedback_content);
        screenshotGrid = (FeedbackGridView) container.findViewById(R.id.feedback_screenshots);
        commitButton = (Button) container.findViewById(R.id.feedback_commit);
        commitButton.setOnClickListener(this);

        // Whatever list is passed here, the adapter starts out holding only the add marker.
        screenshotAdapter = new ScreenshotAdapter(getActivity(), null);
        screenshotGrid.setAdapter(screenshotAdapter);
        screenshotGrid.setOnItemClickListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onItemClick and onActivityResult both dereference the picker created here.
        photoPicker = new PickSomePhotos(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        //隐藏掉键盘
        AppUtils2.hideSoftInput(commitButton);
        // Every item is a string: the marker opens the picker, and any other value is an image URI
        // string that opens the preview.
        Object item = adapterView.getItemAtPosition(i);
        if (item instanceof String) {
            String s = (String) item;
            if ("add_screen_shot".equals(s)) {
                int count = screenshotAdapter.getCount();
                // count is the number of grid entries, with the marker included.
                if (count > 8) {
                    String format = String.format(getString(R.string.feedback_attachments_limit_prompt), 8);
                    Toast.makeText(getActivity(), format, Toast.LENGTH_SHORT).show();
                } else {
                    // remainingSlots caps how many photos the picker may return, and the picked
                    // paths come back through this callback into appendPhotos.
                    photoPicker.start(remainingSlots(), false, new PickSomePhotos.IOnPhotoReadyCallback() {
                        @Override
                        public void onPhotoReady(List<String> paths) {
                            appendPhotos(paths);
                        }
                    });
                }
            } else {
                showPreview(s);
            }
        }
    }

    /**
     * Opens PhotoPreviewActivity in edit mode on the photos alone, starting at the tapped one. It
     * does nothing when the list holds only the marker.
     */
    private void showPreview(String selectedImage) {
        List<String> listItems = screenshotAdapter.getItems();
        if (listItems != null && listItems.size() > 1) {
            // Normally the last entry is the marker, so it is dropped, but eight entries with no
            // marker are all photos. Example: four entries (three photos plus the marker) give 3.
            int screenshotCount = listItems.size() - 1;//去掉添加按钮
            if (listItems.size() == 8 && !"add_screen_shot".equals(listItems.get(listItems.size() - 1))) {
                screenshotCount = 8;
            }
            int selectIndex = 0;
            listItems = listItems.subList(0, screenshotCount);
            // subList is a view of the adapter list, so its entries are copied into the ArrayList
            // that the Intent extra requires.
            ArrayList<String> newList = new ArrayList<String>(listItems.size());
            int index = 0;
            for (String item : listItems) {
                newList.add(item);
                // If the same URI appears twice, the later index wins.
                if (item.equals(selectedImage)) {
                    selectIndex = index;
                }
                index++;
            }
            Intent preview = PhotoPreviewActivity.start(getActivity(), newList, selectIndex, true);
            // Request code 2 is matched again in onActivityResult.
            startActivityForResult(preview, 2);
        }
    }

    /**
     * The item count includes the marker, so this equals eight minus the photos held. Example:
     * three photos plus the marker leave 9 - 4 = 5.
     */
    private int remainingSlots() {
        return (8 + 1) - screenshotCount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first handed to the picker, and request code 2 belongs to the preview.
        photoPicker.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            // A null intent or a missing extra becomes an empty list, which leaves just the
            // marker.
            ArrayList<String> resultPaths = PhotoPreviewActivity.getImageUris(data);
            if (resultPaths == null) {
                resultPaths = new ArrayList<>();
            }
            // The marker is put back only while fewer than eight photos remain, so a full grid
            // shows no add tile.
            if (resultPaths.size() < 8) {
                resultPaths.add("add_screen_shot");
            }
            screenshotAdapter.setItems(resultPaths);
        }
    }

    /**
     * Merges picked paths into the adapter list before the marker and drops the marker once eight
     * photos are reached. Example: with eight entries (seven photos plus the marker), only the
     * first pick replaces the marker. Five entries plus four picks give 9 > 8, so the marker is
     * removed and eight photos remain. Three entries plus two picks are inserted at index 2,
     * giving four photos and the marker.
     */
    private void appendPhotos(List<String> paths) {
        List<String> allPaths = screenshotAdapter.getItems();
        if (allPaths != null && paths != null && !paths.isEmpty()) {
            int listIndex = allPaths.size();
            if (listIndex == 8) {
                allPaths.set(listIndex - 1, paths.get(0));
            } else if (paths.size() + listIndex > 8) {
                allPaths.remove(listIndex - 1);
                allPaths.addAll(paths);
            } else {
                allPaths.addAll(listIndex - 1, paths);
            }
            screenshotAdapter.setItems(allPaths);
        }
    }

    private int screenshotCount() {
        List<String> items = screenshotAdapter.getItems();
        return items != null ? items.size() : 0;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.feedback_commit) {
            FragmentActivity activity = getActivity();

            // Without a network the commit stops here with a toast, before the text is even
            // checked.
            if (!HttpUtil.isNetworkAvailable(activity)) {
                //隐藏掉键盘
                AppUtils2.hideSoftInput(commitButton);
                Toast.makeText(activity, R.string.withoutwl, Toast.LENGTH_SHORT).show();
                return;
            }

            final String content = contentInput.getText().toString();
            // Empty text blocks the commit, and screenshots alone are not enough.
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(getActivity(), R.string.feedback_function_hint, Toast.LENGTH_SHORT).show();
            } else {
                AppUtils2.hideSoftInput(commitButton);
                // commit
                showProgressDialog();
                // Path resolution, compression and the upload run on a background task, and the
                // outcome arrives later through the presenter's callbacks.
                AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {

                    @Override
                    public Object runInBackground(Object param) {
                        return doCommit((Integer) param);
                    }

                    public Object doCommit(Integer param) {
                        // resolveImagePaths and compressImages both return null when there are no
                        // images, so attachments is null in that case.
                        FeedbackBeans.Feedback feedback = new FeedbackBeans.Feedback(content, presenter.compressImages(resolveImagePaths()));
                        presenter.submit(feedback);
                        return null;
                    }
                });
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed together with the view so that it does not outlive it.
        dismissProgressDialog();
    }

    /**
     * Any earlier dialog is dismissed before a new one replaces the field, and nothing is shown
     * when the fragment has no activity.
     */
    private void showProgressDialog() {
        if (getActivity() != null) {
            dismissProgressDialog();
            progressDialog = new MaterialDialog.Builder(getActivity())
                    .content(R.string.feedback_commit_in_progress)
                    .progress(false, 100)
                    .build();
            progressDialog.show();
        }
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * The presenter calls this with the parsed body on success and with null on failure. A null
     * activity means the result is dropped, and a successful result closes the hosting activity.
     */
    public void onCommitResult(FeedbackBeans.FeedbackCommitResultBean resultBean) {
        Activity activity = getActivity();
        if (activity != null) {
            dismissProgressDialog();
            if (resultBean != null && resultBean.successful()) {
                Toast.makeText(activity, R.string.feedback_commit_success, Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                Toast.makeText(activity, R.string.feedback_commit_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Turns each grid entry except the marker into a file path through UriPathResolver, skipping
     * entries it cannot resolve. It returns null rather than an empty list and is called from the
     * background task.
     */
    List<String> resolveImagePaths() {
        List<String> realPaths = new ArrayList<>();
        int count = screenshotAdapter.getCount();
        for (int i = 0; i < count; i++) {
            if (!"add_screen_shot".equals((String) screenshotAdapter.getItem(i))) {
                Uri uri = Uri.parse((String) screenshotAdapter.getItem(i));
                String realPath = UriPathResolver.resolve(getActivity(), uri);
                if (realPath != null) {
                    realPaths.add(realPath);
                }
            }
        }
        return !realPaths.isEmpty() ? realPaths : null;
    }

    /**
     * Receives upload percentages from the presenter and moves the dialog's progress bar, which
     * was built with a maximum of 100.
     */
    public void onUploadProgress(int percentage) {
        progressDialog.setProgress(percentage);
    }
}
