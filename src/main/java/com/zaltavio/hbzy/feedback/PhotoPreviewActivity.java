/*
 * Shows a swipeable pager of image URI strings, lets the user delete them in edit mode, then hands
 * the remaining list back. Callers build the launch Intent with start or createIntent and read the
 * result with getImageUris, both of which use the IMAGE_URI extra. currentIndex is shared by the
 * pager listener, the delete logic and the counter text. Each delete rebuilds the adapter on the
 * edited list.
 */
package com.zaltavio.hbzy.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zaltavio.hbzy.BasicActivity;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;

public class PhotoPreviewActivity extends BasicActivity implements ViewPager.OnPageChangeListener {

    private PhotoPreviewViewPager viewPager;
    private PhotoPagerAdapter adapter;
    private int currentIndex = 0;
    private ArrayList<String> imageUris;
    private boolean editable = false;
    private boolean disableBackKey = false;

    public static Intent start(Activity activity, ArrayList<String> uris, int currentIndex, boolean editable) {
        return createIntent(activity, uris, currentIndex, editable, false);
    }

    /**
     * isBackAllowed returns disableBackKey inverted.
     */
    public static Intent createIntent(Activity activity,
                                      ArrayList<String> uris,
                                      int currentIndex,
                                      boolean editable,
                                      boolean disableBackKey) {

        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putStringArrayListExtra("IMAGE_URI", uris);
        intent.putExtra("CURRENT_INDEX", currentIndex);
        intent.putExtra("IMAGE_EDITABLE", editable);
        intent.putExtra("DISABLE_BACK_KEY", disableBackKey);

        return intent;
    }

    /**
     * Returns null for a null intent or when the extra is absent.
     */
    public static ArrayList<String> getImageUris(Intent intent) {
        return intent != null ? intent.getStringArrayListExtra("IMAGE_URI") : null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_preview;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // deleteButton and counterView come from BasicActivity, and these lines depend on
        // readIntentExtras having already filled editable and imageUris.
        deleteButton.setText(R.string.feedback_delete_image);
        deleteButton.setVisibility(editable ? View.VISIBLE : View.INVISIBLE);
        viewPager = (PhotoPreviewViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(this);

        setupPager();
    }

    @Override
    protected void readIntentExtras() {
        super.readIntentExtras();
        Intent intent = getIntent();
        if (intent != null) {
            currentIndex = intent.getIntExtra("CURRENT_INDEX", 0);
            imageUris = intent.getStringArrayListExtra("IMAGE_URI");
            editable = intent.getBooleanExtra("IMAGE_EDITABLE", false);
            disableBackKey = intent.getBooleanExtra("DISABLE_BACK_KEY", false);
        }
    }

    @Override
    protected boolean onDeleteAction() {
        deleteCurrentImage();
        return true;
    }

    @Override
    protected boolean onBackAction() {
        // Back always finishes with RESULT_OK and the current list, so an unedited preview returns
        // its input unchanged.
        finishWithResult();
        return true;
    }

    @Override
    protected boolean isBackAllowed() {
        return !disableBackKey;
    }

    private void deleteCurrentImage() {
        int count = adapter.getCount();
        // Removing the only image finishes at once and returns an empty list.
        if (count == 1) {
            imageUris.remove(0);
            finishWithResult();
        } else if (count > 1) {
            // The view then moves one image back, clamped to 0. Example: deleting at index 2 of
            // three images leaves index 1, shown as 2/2, while deleting at index 0 stays at 0.
            imageUris.remove(currentIndex);
            currentIndex -= 1;
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            setupPager();
        }
    }

    private void setupPager() {
        // A new adapter is built on each call so that the pager reflects the edited list.
        adapter = new PhotoPagerAdapter(getSupportFragmentManager(), imageUris);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentIndex);
        updateCounter();
    }

    private void finishWithResult() {
        // The launching Intent is reused as the result data, with IMAGE_URI replaced by the
        // current list.
        Intent data = getIntent();
        data.putStringArrayListExtra("IMAGE_URI", imageUris);
        setResult(RESULT_OK, data);
        finish();
    }

    private void updateCounter() {
        if (imageUris != null && !imageUris.isEmpty()) {
            counterView.setText(currentIndex + 1 + "/" + imageUris.size());
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {
        // During a swipe, i is the position of the first visible page.
        currentIndex = i;
    }

    @Override
    public void onPageScrollStateChanged(int i) {
        // State 0 is idle, so the counter updates once a swipe settles.
        if (i == 0) {
            updateCounter();
        }
    }

    @Override
    public void onPageSelected(int i) {
    }
}
