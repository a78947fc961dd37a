/*
 * Links AddFeedbackFragment to FeedbackRepository for the upload. It compresses images into the
 * repository's cache folder, then submits the feedback with itself as the transfer callback. It
 * forwards progress and the result back to the fragment, and empties the cache folder after both
 * success and failure.
 */
package com.zaltavio.hbzy.feedback;

import com.blankj.utilcode.util.FileUtils;
import com.ixmelor.android.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class FeedbackPresenter implements HttpUtils.TransferCallback {

    private AddFeedbackFragment fragment;
    private FeedbackRepository repository;

    public FeedbackPresenter(AddFeedbackFragment fragment) {
        this.fragment = fragment;
        this.repository = FeedbackRepository.getInstance();
    }

    public void submit(FeedbackBeans.Feedback feedback) {
        repository.uploadFeedback(feedback.content, feedback.attachments, this);
    }

    @Override
    public void onSuccess(int requestId, String response) {
        fragment.onCommitResult(FeedbackBeans.FeedbackCommitResultBean.parseJson(response));
        clearCache();
    }

    @Override
    public void onFailure(int requestId, Call requestInfo, Exception error) {
        // Failure is reported as a null result, which the fragment shows as a failed commit.
        fragment.onCommitResult(null);
        clearCache();
    }

    @Override
    public void onProgress(int requestId, long progress, int percentage) {
        fragment.onUploadProgress(percentage);
    }

    /**
     * Returns null for null or empty input. Otherwise it returns one entry per path, with null
     * wherever compressImage failed.
     */
    public List<String> compressImages(List<String> paths) {
        if (paths != null && !paths.isEmpty()) {
            List<String> compressedPaths = new ArrayList<>(paths.size());
            for (String path : paths) {
                compressedPaths.add(FeedbackRepository.compressImage(path, FeedbackRepository.cacheDir));
            }
            return compressedPaths;
        }
        return null;
    }

    private void clearCache() {
        FileUtils.deleteFilesInDir(FeedbackRepository.cacheDir);
    }
}
