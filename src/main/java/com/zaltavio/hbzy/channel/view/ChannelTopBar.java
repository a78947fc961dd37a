/*
 * Title bar view that finds its back button, title and help button among its own children and
 * passes back and help clicks to one TopBarListener. initViews looks up the three children and
 * attaches the click handling. Each setter first calls initViews if the view it needs is still
 * null, so the bar can be configured before or after initViews is called directly.
 */
package com.zaltavio.hbzy.channel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

public class ChannelTopBar extends FrameLayout implements View.OnClickListener {
    private TopBarListener listener;
    private View backButton;
    private TextView titleView;
    private View helpButton;

    public ChannelTopBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChannelTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run once the child views exist, because findViewById only searches this view's own
     * hierarchy. Until it runs, no click listener is attached, so clicks never reach the
     * TopBarListener.
     */
    public void initViews() {
        backButton = findViewById(R.id.page_back);
        titleView = (TextView) findViewById(R.id.page_title);
        helpButton = findViewById(R.id.page_help);

        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are dropped, not queued.
        if (null == listener) {
            return;
        }
        switch (v.getId()) {
            case R.id.page_back:
                listener.onBackClick();
                break;
            case R.id.page_help:
                listener.onHelpClick();
                break;
            default:
                break;
        }
    }

    /**
     * When the title view is null this runs initViews, which also looks up both buttons and
     * attaches their click handling.
     */
    public void setPageTitle(String title) {
        if (null == titleView) {
            initViews();
        }
        titleView.setText(title);
    }

    public void setPageBackVisible(int visibility) {
        if (null == backButton) {
            initViews();
        }
        backButton.setVisibility(visibility);
    }

    public void setPageHelpVisible(int visibility) {
        if (null == helpButton) {
            initViews();
        }
        helpButton.setVisibility(visibility);
    }

    public void setBackButtonBackground(int resId) {
        if (null == backButton) {
            initViews();
        }
        backButton.setBackgroundResource(resId);
    }

    /**
     * Replaces any earlier listener; passing null makes both buttons do nothing.
     */
    public void setTopBarListener(TopBarListener listener) {
        this.listener = listener;
    }

    public interface TopBarListener {
        void onBackClick();

        void onHelpClick();
    }
}
