/*
 * Records finger strokes as an on-screen path and as per-stroke point lists, then turns the
 * strokes into one scaled glyph for a HandTextView once the finger has stayed up past an idle
 * delay. Touch handlers build the path and VectorGraphic on the UI thread. A Timer task polls and
 * commits or discards them. The two sides share strokeEnded and lastTouchTime. setHandTextView
 * must be called before anything is drawn, and release stops the polling.
 */
package com.zaltavio.hbzy.hand;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在这里就将笔迹转化成向量曲线保存。
 * 
 */
public class OverlayInputView extends View {

    /**
     * A commit needs a finished stroke and more than idleDelayMs since the last lift. startStroke
     * clears strokeEnded, so a stroke begun within the delay is added to the same path and becomes
     * part of the same glyph.
     */
    class StrokeCommitTask extends TimerTask {
        public StrokeCommitTask() {
        }

        @Override
        public void run() {
            if (Looper.myLooper() != Looper.getMainLooper()) { // 笔迹与文字只在界面线程上改动
                post(this);
                return;
            }
            final long idle = System.currentTimeMillis() - lastTouchTime;
            if (strokeEnded && idle > idleDelayMs) {
                int final_size = 40;

                RectF rect = new RectF();
                path.computeBounds(rect, true);

                // A mark under 20 px in both width and height counts as a tap: it places the text
                // cursor at its top-left corner and is discarded instead of becoming a glyph.
                if ((rect.width() < 20 && rect.height() < 20)) {
                    handTextView.moveCursorTo(rect.left, rect.top);
                    path.reset();
                    postInvalidate();
                    return;
                }

                // move to the origin by (-rect.left, -rect.top)
                Matrix m = new Matrix();
                m.postTranslate(-rect.left, -rect.top);

                float aspect_ratio = rect.height() / rect.width();
                if (rect.width() < 100 && rect.height() < 100) {
                    final_size = 15; // 小字体
                }
                // Both branches scale evenly, so the longer side becomes final_size. For example,
                // an 80×40 box has aspect 0.5 and gets final_size 15, so both factors are 15/80 =
                // 0.1875 and the result is 15×7.5.
                if (aspect_ratio <= 1) // normalize size to final_size
                {
                    m.postScale(final_size / rect.width(), final_size
                            * aspect_ratio / rect.height());
                }
                else {
                    m.postScale(final_size / rect.width() / aspect_ratio,
                            final_size / rect.height());
                }
                Path p1 = new Path();
                path.transform(m, p1);

                // one more step for centering the control points, to fit into
                // hand writing box
                p1.computeBounds(rect, true);
                Matrix m2 = new Matrix();

                // Centres the shorter side inside a final_size square and shifts small glyphs down
                // by 35. For the 15×7.5 example, y moves by (15 - 7.5) / 2 + 35 = 38.75.
                if (rect.width() >= rect.height()) {
                    m2.postTranslate(0, (rect.width() - rect.height()) / 2
                            + ((final_size == 15) ? 35 : 0));
                }
                else {
                    m2.postTranslate((rect.height() - rect.width()) / 2,
                            (final_size == 15) ? 35 : 0);
                }
                p1.transform(m2);

                HandText text = new HandText(p1, paint.getColor());
                if (filterData != null) {
                    text.filterData = filterData;
                    // text.filterData is the same array as the field, so setting element 0 here
                    // also changes later glyphs. Arrays of other lengths are attached without
                    // setting a type.
                    if (filterData.length == 2) {
                        text.type = HandText.TextType.BLUR;
                        text.filterData[0] = 2.0f;
                    }
                    else if (filterData.length == 6) {
                        text.type = HandText.TextType.EMBOSS;
                    }
                }

                text.graphic = graphic;
                handTextView.addText(text);

                path.reset();
                // The committed graphic now belongs to the text, so a new one gathers the next
                // glyph's strokes.
                graphic = new VectorGraphic();
                postInvalidate();

                strokeEnded = false;
            }
        }
    }

    private Path path;
    private Paint paint;

    private float lastX, lastY; /* last position x,y */
    private VectorGraphic graphic;
    private HandTextView handTextView;
    /**
     * Flat x, y pairs for the current stroke. A new list is made on each touch-down and passed to
     * the graphic when the finger lifts.
     */
    private ArrayList<Float> points;
    private Timer idleTimer;
    private StrokeCommitTask idleTask;
    private boolean strokeEnded = false;

    /**
     * 笔画停顿，输出前多长时间
     */
    private int idleDelayMs = 500;
    private long lastTouchTime = 0;
    private float[] filterData;

    public OverlayInputView(Context context) {
        super(context);
        this.initialize();
    }

    public OverlayInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public OverlayInputView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    protected void initialize() {
        path = new Path();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(0xFF000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(10);

        graphic = new VectorGraphic();

        /* create idle monitoring timer, firing every 100ms */
        idleTimer = new Timer();
        idleTask = new StrokeCommitTask();
        // The first check runs after 1 s, then every 100 ms, until release cancels the timer.
        idleTimer.schedule(idleTask, 1000, 100);
    }

    public void release() {
        if (idleTimer != null) {
            idleTimer.cancel();
            idleTimer = null;
        }
        idleTask = null;
    }

    public void setFilterDatas(float[] fs) {
        filterData = fs;
    }

    public Paint getPaint() {
        return this.paint;
    }

    public void setHandTextView(HandTextView handTextView) {
        this.handTextView = handTextView;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT);
        canvas.drawPath(path, paint); /* draw converted paths */
    }

    private void startStroke(float x, float y) {
        this.strokeEnded = false;
        path.moveTo(x, y);
        lastX = x;
        lastY = y;

        this.points = new ArrayList<Float>();
        points.add(lastX);
        points.add(lastY);
    }

    /**
     * Moves under 4 px on both axes are ignored. Each accepted point ends a quadratic segment at
     * the midpoint from the previous point, with the previous point as control. points still
     * stores the raw positions.
     */
    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        if (dx >= 4 || dy >= 4) /* only draw if past threshold */
        {
            path.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            lastX = x;
            lastY = y;

            points.add(lastX);
            points.add(lastY);
        }
    }

    /**
     * Finishes the curve at the last point and adds that point to the list again. It then marks
     * the stroke done and stamps the lift time that the commit task measures from.
     */
    private void endStroke() {
        path.lineTo(lastX, lastY); /*
                                    * ensures path and points same number of
                                    * vertices
                                    */
        points.add(lastX);
        points.add(lastY);

        graphic.addStroke(points);
        this.strokeEnded = true;

        this.lastTouchTime = System.currentTimeMillis();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // Only the plain down, move and up actions are handled. Other actions are ignored but
        // still consumed.
        switch (event.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            startStroke(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            /* draw a new quadratic bezier curve from last position to new */
            continueStroke(x, y);
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            endStroke();
            invalidate();
            break;
        }

        // Returning true claims the gesture, so the view keeps receiving the move and up events
        // that follow the down.
        return true;
    }

}
