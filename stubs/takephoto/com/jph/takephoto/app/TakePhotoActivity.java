// Stand-in for TakePhoto's activity (com.jph.takephoto, not served): picks images through the PhotoPicker
// stand-in (Android's chooser) and reports them to takeSuccess, or takeCancel when nothing was chosen.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;

import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;

import java.util.ArrayList;

import me.iwf.photopicker.PhotoPicker;

public class TakePhotoActivity extends Activity implements TakePhoto {
    private static final int REQUEST_PICK = 1001;

    public TakePhoto getTakePhoto() {
        return this;
    }

    @Override
    public void onPickMultiple(int limit) {
        startActivityForResult(PhotoPicker.builder().setPhotoCount(limit).getIntent(this), REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        ArrayList<String> paths = data == null ? null : data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
        if (resultCode != RESULT_OK || paths == null || paths.isEmpty()) {
            takeCancel();
            return;
        }
        ArrayList<TImage> images = new ArrayList<>();
        for (String path : paths) images.add(new TImage(path));
        takeSuccess(new TResult(images));
    }

    public void takeSuccess(TResult result) {
    }

    /**
     * Never called by this stub; TakePhoto calls it when picking fails.
     */
    public void takeFail(TResult result, String msg) {
    }

    public void takeCancel() {
    }
}
