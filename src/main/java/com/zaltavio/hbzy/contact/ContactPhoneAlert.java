/*
 * Shows a floating, draggable caller-info overlay for a phone number matched in the local employee
 * database. show strips a country prefix from the number and queries EmployeeDao on a new thread,
 * waits 500 ms, then hands the matches to a Handler. The Handler fills the department and name
 * views, adds the popup through WindowManager and schedules a 20-second auto-hide on a Timer. The
 * visible flag is shared by show, the Handler, the close button, the timer task and dismiss; it is
 * checked before the view is added and cleared when it is removed. A preference stored under
 * ACTION_SHOW_CALL, default true, turns the feature on or off.
 */
package com.zaltavio.hbzy.contact;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.StringUtils;
import com.ixmelor.android.util.ViewUtil;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 来电弹框
 */
public class ContactPhoneAlert {
    /**
     * Lazily created by getInstance; the Context passed on the first call is kept for the life of
     * the instance.
     */
    private static ContactPhoneAlert instance;
    private static String ACTION_SHOW_CALL = "com.zaltavio.hbzy.contact.SHOW_CALL";
    private Context context;
    private WindowManager windowManager;
    private boolean visible = false;
    /**
     * Records whether the current popup was requested with fromCall true; dismiss reads it to
     * decide whether a call-driven dismiss may close it.
     */
    private boolean fromCall = false;
    private TextView nameView;
    private View popupView;
    private TextView deptNameView;

    private EmployeeDao contactService;
    private SharedPreferences prefs;

    private WindowManager.LayoutParams layoutParams;

    /**
     * One Timer serves every popup; hideTask holds the latest auto-hide task so the close button
     * and dismiss can cancel it.
     */
    private Timer hideTimer = new Timer();
    private TimerTask hideTask = null;
    private int statusBarHeight = 0;

    private Handler handler;

    private ContactPhoneAlert(Context context) {
        this.context = context;
        // A Handler built with only a Callback is bound to the looper of the thread running this
        // constructor, so handleMessage, and therefore all view changes, run on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.obj == null) {
                    return true;
                }
                List<Employee> list = (List<Employee>) msg.obj;

                if (list == null || list.size() == 0) {
                    return true;
                }

                // Checked again here because another popup may have become visible during the
                // lookup and the 500 ms wait in show.
                if (visible) {
                    return true;
                }
                // Only the first match supplies the department line: its dpName when its dpID
                // equals the logged-in user's department id, otherwise its pName.
                Employee employee = list.get(0);

                // 第一个元素
                if (employee.getDpID().equals(RememberedUserAgent.getInstance(ContactPhoneAlert.this.context).getUser().getDepartmentId())) {
                    deptNameView.setText(employee.getDpName());
                } else {
                    deptNameView.setText(employee.getpName());
                }
                String mobiles = "";
                String name = employee.getName();
                if (StringUtils.hasText(employee.gettName())) {
                    name += "(" + employee.gettName() + ")";
                }
                StringBuffer sb = new StringBuffer("");
                // Lists up to three further names, each preceded by a comma. With 3 matches A, B,
                // C the loop appends ",B,C", and because the size is between 1 and 4 exclusive the
                // shared-number suffix follows. With 6 matches it appends ",B,C,D", then at i == 4
                // the "...others" suffix, and stops. With exactly 4 matches it appends ",B,C,D"
                // and neither suffix.
                for (int i = 1; i < list.size(); i++) {
                    if(i == 4){
                        sb.append("...等人共用此号码");
                        break;
                    }

                    sb.append("," + list.get(i).getName());
                }

                if (StringUtils.hasText(sb.toString())) {
                    if (list.size() > 1 && list.size() < 4) {
                        sb.append("共用此号码");
                    }
                    // Drops the leading comma before the other names go on a second line under the
                    // first match's name.
                    mobiles = sb.substring(1, sb.length());
                    name += "\n" + mobiles;
                }

                nameView.setText(name);
                // Runs only while visible is false, so popupView is not added a second time.
                windowManager.addView(popupView, layoutParams);

                // The TimerTask runs on the Timer's thread, so it posts the removal back through
                // the handler. It checks visible because the popup may already have been closed.
                hideTimer.schedule(hideTask = new TimerTask() {
                    @Override
                    public void run() {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (visible) {
                                    removePopup();
                                    visible = false;
                                }
                            }
                        });
                    }
                }, 20000);

                visible = true;
                return true;
            }
        });

        statusBarHeight = ViewUtil.getStatusBarHeight(context);
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        contactService = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(context));
        prefs = DatabaseProvider.getDatabase(context);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_SYSTEM_ALERT draws over other apps. FLAG_NOT_TOUCH_MODAL passes touches outside the
        // popup to the windows below, and FLAG_NOT_FOCUSABLE keeps key focus away from the popup.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.x = 0;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner; the popup starts 50
        // px down. Dragging later overwrites both values.
        layoutParams.y = 50;
        layoutParams.alpha = 0.9f;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.format = 1;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        popupView = View.inflate(context, R.layout.contact_phonealert_view, null);
        deptNameView = (TextView) popupView.findViewById(R.id.dept_name);
        nameView = (TextView) popupView.findViewById(com.ixvolio.hbzydc.R.id.name);
        // 关闭弹框
        popupView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears visible and cancels the pending auto-hide so that a later show is not
                // removed by this popup's timer.
                visible = false;
                removePopup();
                if (hideTask != null) {
                    hideTask.cancel();
                }
            }
        });

        popupView.setOnTouchListener(new View.OnTouchListener() {
            float downX = 0.f;
            float downY = 0.f;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_MOVE:
                        if (visible) {
                            try {
                                moveWindow(event);
                            } catch (Exception e) {
                            }
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Stores where the finger landed inside the popup so that dragging keeps
                        // that point under the finger.
                        downX = event.getX() - popupView.getLeft();
                        downY = event.getY() - popupView.getTop();
                        break;
                }
                // Returns true for every event so the popup takes the whole gesture; ACTION_MOVE
                // is only handled after ACTION_DOWN has set the offsets.
                return true;
            }

            private void moveWindow(MotionEvent event) {
                // New position is the raw screen point minus the press offset, and for y also
                // minus statusBarHeight. For example, rawX 300 with downX 40 gives x 260.
                int xV = (int) (event.getRawX() - downX);
                int yV = (int) (event.getRawY() - downY - statusBarHeight);
                layoutParams.x = xV;
                layoutParams.y = yV;
                windowManager.updateViewLayout(popupView, layoutParams);
            }
        });
    }


    public static ContactPhoneAlert getInstance(Context context) {
        if (instance == null) {
            instance = new ContactPhoneAlert(context);
        }
        return instance;
    }

    public boolean isEnabled() {
        // Returns true when the preference has never been written, so the popup is on by default.
        return prefs.getBoolean(ACTION_SHOW_CALL, true);
    }

    public boolean setEnabled(boolean enabled) {
        SharedPreferences.Editor ed = prefs.edit();
        ed.putBoolean(ACTION_SHOW_CALL, enabled);
        // commit writes synchronously and returns whether the write succeeded.
        return ed.commit();
    }

    /**
     * Returns at once when the feature is off or a popup is showing; the lookup runs on a new
     * thread so the database query stays off the calling thread.
     */
    public void show(final String phone, boolean fromCall) {
        if (!isEnabled()) {
            return;
        }
        if (visible) {
            return;
        }

        this.fromCall = fromCall;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String rephone = phone;
                if (StringUtils.hasText(rephone)) {
                    // Strips a leading "+86" (3 characters) and then a leading "0086" (4
                    // characters), so the search uses the number without that country prefix.
                    if (rephone.startsWith("+86")) {
                        rephone = rephone.substring(3);
                    }

                    if (rephone.startsWith("0086")) {
                        rephone = rephone.substring(4);
                    }
                }

                // Loads the logged user when none is marked logged, because the handler later
                // reads that user's department id.
                if (!RememberedUserAgent.getInstance(context).getUser().isLogged()) {
                    RememberedUserAgent.getInstance(context).loadLoggedUser();
                }
                // 在本地库中按号码查询
                List<Employee> list = contactService.searchEmployeesByPhone(rephone, context);

                if (list == null || list.size() == 0) {
                    return;
                }
                // Nothing is posted when a popup became visible during the search; otherwise the
                // thread waits 500 ms before passing the list to the handler.
                if (!visible) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message msg = handler.obtainMessage(0, list);
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Does nothing unless a popup is visible. When both this request and the popup's show came
     * with fromCall true, the popup stays open.
     */
    public void dismiss(boolean fromCall) {
        if (visible) {
            if (fromCall && this.fromCall) {
                return;
            }
            visible = false;
            removePopup();
            if (hideTask != null) {
                hideTask.cancel();
            }
        }
    }

    /**
     * removeView throws for a view that is not attached; any exception here is swallowed, so
     * close, dismiss and the timer can each call this.
     */
    private void removePopup() {
        try {
            windowManager.removeView(popupView);
        } catch (Exception e) {
        }
    }
}
