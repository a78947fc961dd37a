/*
 * Shows the feature manual images in a ManualFragment placed in the image_showcase container. When
 * images are already prepared on disk they are shown at once. Otherwise the activity asks
 * ManualPresenter to prepare them and shows them if the callback reports success. Subclasses
 * customise it through getLayoutId, initViews, isForced and onPageCountChanged.
 */
package com.zaltavio.hbzy.manual;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmelor.android.AsyncTasks;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.List;

public class ManualActivity extends MySecurityInterceptActivity
        implements View.OnClickListener, ManualFragment.PageCountListener {

    /**
     * The async callback shows images only while this is true, so no fragment transaction is
     * committed after onPause.
     */
    private boolean resumed = false;
    protected TextView titleView;

    public static void start(Context context) {
        Intent intent = new Intent(context, ManualActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views, and both must be in place
        // before loadManual may attach the fragment.
        setContentView(getLayoutId());
        initViews();
        loadManual();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private void loadManual() {

        ManualData.ManualImages cache = ManualPresenter.getInstance().getImages();

        if (cache != null && cache.isReady()) {
            showImages(cache.getPaths());
        } else if (isForced()) {
            ManualPresenter.getInstance().checkNewFeatures(null);
            finish();
        } else {
            ManualPresenter.getInstance().checkNewFeatures(new AsyncTasks.UiCallback<Boolean>() {
                @Override
                public void runOnUiThread(Boolean result) {
                    if (result && resumed) {
                        // The images are read again through the presenter because the callback
                        // only carries the success flag.
                        showImages(ManualPresenter.getInstance().getImages().getPaths());
                    }
                }
            });
        }
    }

    private void showImages(List<String> images) {
        // Copied into an ArrayList because the fragment passes the paths through a Bundle string
        // list.
        ManualFragment fragment = ManualFragment.newInstance(new ArrayList<>(images));
        fragment.setPageCountListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.image_showcase, fragment).commit();
    }

    protected int getLayoutId() {
        return R.layout.activity_manual;
    }
    
    protected void initViews() {
        Button close = findViewById(R.id.close);
        titleView = findViewById(com.melletix.k9.R.id.title);
        titleView.setText(R.string.manual_title_constant);
        // The close button may be absent from the layout.
        if (close != null) {
            close.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            finish();
        }
    }

    @Override
    public void onPageCountChanged(int currentPage, int count) {
    }

    protected boolean isForced() {
        return false;
    }
}
