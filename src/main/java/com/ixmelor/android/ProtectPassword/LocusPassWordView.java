package com.ixmelor.android.ProtectPassword;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixmelor.android.MobDits;
import com.ixmelor.android.util.StringUtils;

/**
 * 九宫格手势密码：手指依次划过的点组成密码，保存的是它的摘要
 */
public class LocusPassWordView extends View {

    public interface OnCompleteListener {
        void onComplete(String password);
    }

    private static final int MIN_POINTS = 4;
    /**
     * Cell indexes 0 to 8 in the order touched, each at most once, e.g. "0125".
     */
    private final StringBuilder drawn = new StringBuilder();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCompleteListener listener;

    public LocusPassWordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeWidth(8);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * 清除已画的手势
     */
    public void clearPassword() {
        drawn.setLength(0);
        invalidate();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("LOCUS_PASSWORD", Context.MODE_PRIVATE);
    }

    public static boolean isPasswordSet(Context context) {
        return preferences(context).contains("password");
    }

    /**
     * 保存手势密码，null 时清除
     */
    public static void setPassword(String password) {
        SharedPreferences.Editor editor = preferences(MobDits.appContext).edit();
        if (password == null) {
            editor.remove("password");
        } else {
            editor.putString("password", StringUtils.md5(password));
        }
        editor.apply();
    }

    public static boolean verifyPassword(Context context, String password) {
        // Compares digests. With no stored password, getString gives null and nothing matches.
        return StringUtils.md5(password).equals(preferences(context).getString("password", null));
    }

    private int cellAt(float x, float y) {
        // Splits the view into a 3x3 grid. For example, width 300 and x 150 give column 1.
        // max(..., 1) avoids dividing by zero before layout.
        int column = (int) (x * 3 / Math.max(getWidth(), 1));
        int row = (int) (y * 3 / Math.max(getHeight(), 1));
        // Touches outside the view, negative or at or past the edge, give -1 and are ignored.
        return column < 0 || column > 2 || row < 0 || row > 2 ? -1 : row * 3 + column;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: DOWN clears the old gesture and falls through, so the first touched
                // cell is recorded too.
                drawn.setLength(0);
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(event.getX(), event.getY());
                // A cell already in the gesture is skipped. A password therefore never repeats a
                // digit and has at most 9.
                if (cell >= 0 && drawn.indexOf(String.valueOf(cell)) < 0) {
                    drawn.append(cell);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                String password = drawn.toString();
                // A gesture shorter than MIN_POINTS is cleared, and the listener never sees it.
                if (password.length() >= MIN_POINTS && listener != null) {
                    listener.onComplete(password);
                } else {
                    clearPassword();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f, cellHeight = getHeight() / 3f;
        for (int i = 0; i < 9; i++) {
            paint.setColor(drawn.indexOf(String.valueOf(i)) >= 0 ? Color.BLUE : Color.GRAY);
            canvas.drawCircle((i % 3 + 0.5f) * cellWidth, (i / 3 + 0.5f) * cellHeight,
                    Math.min(cellWidth, cellHeight) / 6, paint);
        }
    }
}
