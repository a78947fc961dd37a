/*
 * A small draggable badge added straight to the WindowManager, showing the total size reported by
 * ClearSpaceUtils once it passes a warning threshold. A touch listener records where the finger
 * grabbed the badge and moves the window on each move event, keeping it below the status bar.
 * Every touch event is also fed to a GestureDetector whose single tap opens MaintainPage. show and
 * hide are guarded by the showing flag, so the view is added to and removed from the window
 * manager only when its state changes.
 */
package com.zaltavio.hbzy.main;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.util.FileUtils2;
import com.ixmelor.android.util.ViewUtil;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.MaintainPage;
import com.zaltavio.hbzy.cms.help.ClearSpaceUtils;

public class SpaceAlertFloater {

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private LinearLayout containerView;
    private TextView sizeText;
    private GestureDetector gestureDetector;
    private Context context;

    // Show warn indicator when total size >= 200MB
    private long warnSize = 200 * 1024 * 1024;
    // Show red indicator when total size >= 300MB
    private long dangerSize = 300 * 1024 * 1024;

    private static SpaceAlertFloater instance;
    private boolean showing = false;

    /**
     * Status bar height in pixels; it sets the badge's starting y and is the highest point a drag
     * may reach.
     */
    private int statusBarHeight = 0;

    public SpaceAlertFloater(final Context context) {
        this.context = context;
        statusBarHeight = ViewUtil.getStatusBarHeight(context);
        // When the helper reports 0, 38 px is used so the badge still clears the status bar.
        if (statusBarHeight == 0) {
            statusBarHeight = 38;
        }
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // A panel window that doesn't take focus and isn't touch-modal, so touches outside the
        // badge go to the windows behind it.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner, starting 5 px in
        // and 4 px below the status bar.
        layoutParams.x = 5;
        layoutParams.y = statusBarHeight + 4;
        layoutParams.alpha = 0.9f;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;


        containerView = (LinearLayout) View.inflate(context, R.layout.space_alert_view, null);
        sizeText = (TextView) containerView.findViewById(R.id.space);
        // The listener returns what the GestureDetector returns, which is false on ACTION_DOWN
        // because onDown returns false; being clickable lets the view consume the down event, so
        // the move and up events still arrive.
        containerView.setClickable(true);
        containerView.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0;
            float downY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Stores the finger's position inside the badge, so the same spot stays
                        // under the finger while dragging.
                        downX = event.getX() - containerView.getLeft();
                        downY = event.getY() - containerView.getTop();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveView(event);
                    default:
                        break;
                }
                // Every event, moves included, reaches the detector, so a tap is still recognised
                // after the listener has handled the event.
                return gestureDetector.onTouchEvent(event);
            }

            private void moveView(MotionEvent event) {
                // Example: raw touch (300, 500) with a grab offset of (20, 10) moves the window to
                // (280, 490); a y above the status bar height is pulled back down to it.
                int x = (int) (event.getRawX() - downX);
                int y = (int) (event.getRawY() - downY);
                if (y < statusBarHeight) {
                    y = statusBarHeight;
                }
                layoutParams.x = x;
                layoutParams.y = y;
                windowManager.updateViewLayout(containerView, layoutParams);
            }

        });

        // Built after the touch listener, which reads this field only when touch events arrive,
        // after the constructor has finished.
        gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Opens the maintenance page with the context given at construction.
                MaintainPage.launch(context);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        });

    }

    public void show() {
        if (showing) {
            return;
        }


        // Example: 250 MB shows yellow text, 350 MB red; below 200 MB the method returns without
        // adding the view, so showing stays false and the next call checks the size again.
        long space = ClearSpaceUtils.getTotalSize(context);
        sizeText.setText(FileUtils2.formatSize(space));
        if (space >= dangerSize) {
            sizeText.setTextColor(0xFFFF0000);
        } else if (space >= warnSize) {
            sizeText.setTextColor(0xFFFFFF00);
        } else {
            return;
        }

        windowManager.addView(containerView, layoutParams);
        showing = true;

    }

    public void hide() {
        if (!showing) {
            return;
        }

        // Removing only while showing avoids removing a view that was never added.
        windowManager.removeView(containerView);
        showing = false;
    }
}
