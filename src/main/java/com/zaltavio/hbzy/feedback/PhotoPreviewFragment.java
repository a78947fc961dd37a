/*
 * Shows one image in a zoomable PhotoView, given as a path or URI string stored in the arguments
 * under "FILE_PATH". onCreateView inflates and binds the views, reads the argument and then
 * displays the image at once, so the argument has to be read before showFile runs. Strings
 * starting with "http" load as remote URLs. Anything else is parsed as a URI and loads only if
 * UriPathResolver resolves it.
 */
package com.zaltavio.hbzy.feedback;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.chrisbanes.photoview.PhotoView;
import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.hbzy.R;

public class PhotoPreviewFragment extends Fragment {
    private String filePath;

    private WebView webView;
    private PhotoView photoView;

    public static PhotoPreviewFragment newInstance(String filePath) {
        Bundle bundle = new Bundle();
        bundle.putString("FILE_PATH", filePath);

        PhotoPreviewFragment fragment = new PhotoPreviewFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_preview, null);

        webView = (WebView) view.findViewById(R.id.web_view);
        photoView = (PhotoView) view.findViewById(R.id.image);

        // Zoom is enabled on the WebView, while images load into the PhotoView.
        enableZoom(webView);

        readArguments();

        showFile();

        return view;
    }

    private void enableZoom(WebView webView) {
        webView.getSettings().setSupportZoom(true);
    }

    private void showFile() {
        Activity activity = getActivity();
        if (activity == null) {
            // Without an attached activity there is no context for ImageLoader, so nothing is
            // shown.
            return;
        }

        // A plain prefix test: "https" URLs match too, as would any local string that begins with
        // "http".
        if (filePath.startsWith("http")) {
            // remote file url
            ImageLoader.with(activity).load(filePath).into(photoView);
        } else {
            // local file
            showLocalFile(activity);
        }
    }

    private void showLocalFile(Activity activity) {
        // The resolved path is only checked for null, and the image itself loads from the parsed
        // URI.
        if (UriPathResolver.resolve(activity, Uri.parse(filePath)) != null) {
            ImageLoader.with(activity).load(Uri.parse(filePath)).into(photoView);
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            filePath = args.getString("FILE_PATH");
        }
    }
}
