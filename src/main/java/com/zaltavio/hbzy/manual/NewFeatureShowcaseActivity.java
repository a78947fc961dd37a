/*
 * The forced variant of ManualActivity: the back button does nothing, the close button appears
 * only on the last page, and closing marks the manual as read on the server. When images are not
 * ready, it finishes at once after starting their preparation.
 */
package com.zaltavio.hbzy.manual;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zaltavio.hbzy.R;

public class NewFeatureShowcaseActivity extends ManualActivity {

    private View closeButton;

    public static void startShowcase(Context context) {
        Intent intent = new Intent(context, NewFeatureShowcaseActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initViews() {
        closeButton = findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            ManualPresenter.getInstance().markFeaturesRead();
            finish();
        }
    }

    @Override
    public void onPageCountChanged(int currentPage, int count) {
        // With 3 images the button shows only at index 2; with 0 images, 0 + 1 never equals 0, so
        // it stays hidden.
        closeButton.setVisibility(currentPage + 1 == count ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_new_feature_showcase;
    }

    @Override
    public void onBackPressed() {
        // prevent user from closing the page.
    }

    @Override
    protected boolean isForced() {
        return true;
    }
}
