package com.ixmelor.android.ProtectPassword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltavio.hbzy.AppEvents;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A gesture set with SetPasswordActivity (drawn twice) is what ReLoginActivity asks for; another gesture is refused. */
@RunWith(RobolectricTestRunner.class)
public class GesturePasswordTest {
    /**
     * Cells are numbered row by row on the 3x3 grid, 0 to 8, so this gesture runs along the top
     * row and then down the right column.
     */
    private static final int[] GESTURE = {0, 1, 2, 5, 8};
    /**
     * This gesture starts and ends on the same cells as GESTURE and differs only in between, so
     * comparing endpoints alone would not refuse it.
     */
    private static final int[] OTHER_GESTURE = {0, 3, 6, 7, 8};

    /**
     * The subscriber goes on the shared default EventBus, so it is registered per test and
     * unregistered afterwards so that it does not keep receiving events in later tests.
     */
    private final Events events = new Events();

    public static class Events {
        final List<Object> received = new ArrayList<>();

        @Subscribe
        public void onPasswordSet(AppEvents.PasswordSetEvent event) {
            received.add(event);
        }

        @Subscribe
        public void onUnlocked(AppEvents.UnlockSuccessEvent event) {
            received.add(event);
        }
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
    }

    @Test
    public void aGestureSetIsAskedOnReLoginAndAnotherOneIsRefused() {
        // Precondition: each test starts with no gesture stored.
        assertFalse(LocusPassWordView.isPasswordSet(RuntimeEnvironment.getApplication()));

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        LocusPassWordView setView = set.findViewById(R.id.set_password_locus);
        draw(setView, GESTURE);
        // The first drawing only asks for the gesture again and stores nothing.
        assertFalse(set.isFinishing());
        assertEquals(set.getString(R.string.gesture_password_draw_again), text(set, R.id.set_password_message));
        draw(setView, GESTURE);
        assertTrue(set.isFinishing());
        assertTrue(LocusPassWordView.isPasswordSet(set));
        assertTrue(events.received.get(0) instanceof AppEvents.PasswordSetEvent);

        ReLoginActivity relogin = Robolectric.buildActivity(ReLoginActivity.class).setup().get();
        LocusPassWordView reloginView = relogin.findViewById(R.id.locus_view);
        draw(reloginView, OTHER_GESTURE);
        assertFalse(relogin.isFinishing());
        assertEquals(relogin.getString(R.string.gesture_password_wrong), text(relogin, R.id.relogin_message));
        // A refused gesture posts no event, so only the PasswordSetEvent has arrived.
        assertEquals(1, events.received.size());

        draw(reloginView, GESTURE);
        assertTrue(relogin.isFinishing());
        assertTrue(events.received.get(1) instanceof AppEvents.UnlockSuccessEvent);
    }

    @Test
    public void twoDifferentDrawingsSetNoGesture() {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        LocusPassWordView view = set.findViewById(R.id.set_password_locus);
        draw(view, GESTURE);
        draw(view, OTHER_GESTURE);

        assertFalse(set.isFinishing());
        assertFalse(LocusPassWordView.isPasswordSet(set));
        assertEquals(set.getString(R.string.gesture_password_mismatch), text(set, R.id.set_password_message));
        assertTrue(events.received.isEmpty());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Draws a gesture through the given cells of the 3x3 grid with the finger. */
    private static void draw(View view, int[] cells) {
        // The view needs a size before it can map touches to cells. At 300x300 each cell is 100 px
        // square.
        view.layout(0, 0, 300, 300);
        // Every event of one drawing shares this down time, so they form a single gesture.
        long downTime = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            touch(view, downTime, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, cells[i]);
        }
        // The finger lifts where the last cell was reached, which ends the gesture.
        touch(view, downTime, MotionEvent.ACTION_UP, cells[cells.length - 1]);
    }

    private static void touch(View view, long downTime, int action, int cell) {
        // This is the centre of the cell. For example, cell 5 is column 2, row 1, which gives x =
        // 250 and y = 150.
        float x = (cell % 3 + 0.5f) * 100, y = (cell / 3 + 0.5f) * 100;
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
