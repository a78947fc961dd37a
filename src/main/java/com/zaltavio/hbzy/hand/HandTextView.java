/*
 * Lays out handwritten characters left to right with wrapping, draws them with a blinking cursor
 * and exports them as a bitmap. cursor.caret is an index between the characters, from 0 to their
 * count; addText inserts at it and undo removes the character before it. moveCursorTo repeats the
 * layout of drawTexts.
 */
package com.zaltavio.hbzy.hand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

public class HandTextView extends View {

    /**
     * Runs on the Timer's thread, so it calls postInvalidate rather than invalidate to request a
     * redraw.
     */
    class BlinkTask extends TimerTask {
        public void run() {
            cursorVisible = cursorVisible ? false : true;
            postInvalidate();
        }
    }

    private Paint paint;
    private Stack<HandText> texts;
    /**
     * Holds at most 20 undone characters; when full, the oldest entry at index 0 is dropped.
     */
    private Stack<HandText> redoTexts;
    private Rect padding;
    private CursorState cursor;

    boolean cursorVisible = false;

    // those are fixed values
    private int strokeSpacing;
    private int lineSpacing;
    private int lineHeight;
    private int cursorColor;
    private int defaultColor;
    private boolean cursorEnabled; // 导出位图时不显示光标

    /* position of current cursor, kept from the last drawing */
    private int cx = 0, cy = 0;
    /* current drawing position, kept from the last drawing */
    private int dx = 0, dy = 0;

    private StrokeHolder placeholder = new StrokeHolder();

    private Timer blinkTimer;

    private BlinkTask blinkTask;

    public HandTextView(Context context) {
        super(context);
        this.initialize();
    }

    public HandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public HandTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initialize();
    }

    protected void initialize() {
        // Layout constants in pixels: each row advances by lineHeight plus lineSpacing (55), and
        // each character by its width plus strokeSpacing (15).
        this.padding = new Rect(5, 5, 5, 5);
        this.cursor = new CursorState();
        this.strokeSpacing = 15;
        this.lineSpacing = 15;
        this.lineHeight = 40;
        this.cursorColor = Color.RED;
        // Fully transparent, so the cursor line drawn in this color while hidden leaves no mark.
        this.defaultColor = 0x00FFFFFF;
        cursorEnabled = true;
        paint = new Paint();
        paint.setColor(defaultColor);
        paint.setAntiAlias(true);
        paint.setDither(true);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        texts = new Stack<HandText>();
        redoTexts = new Stack<HandText>();
        blinkTimer = new Timer();
        blinkTask = new BlinkTask();
        blinkTimer.schedule(blinkTask, 100, 500);
    }

    /**
     * Inserts at the caret and moves the caret past the new character; once five characters are
     * held, further ones are ignored.
     */
    public void addText(HandText text) {
        if (texts.size() > 4)
            return;
        texts.add(cursor.caret, text);
        cursor.caret++;
        this.postInvalidate();
    }

    /**
     * Removes and returns the character left of the caret, or returns null when the caret is at 0
     * or nothing is held.
     */
    public HandText undo() {
        if (texts.size() > 0 && cursor.caret > 0) {
            HandText t = texts.remove(cursor.caret - 1);
            if (redoTexts.size() >= 20)
                redoTexts.remove(0);
            redoTexts.push(t);
            cursor.caret--;
            this.postInvalidate();
            return t;
        }
        return null;
    }

    public void redo() {
        if (redoTexts.size() > 0) {
            this.addText(redoTexts.pop());
        }
    }

    /**
     * Moves every character onto the redo stack, last one first, keeping the 20-entry cap, and
     * resets the caret to 0.
     */
    public void clearAll() {
        while (texts.size() > 0) {
            if (redoTexts.size() >= 20)
                redoTexts.remove(0);
            redoTexts.push(texts.pop());
        }
        cursor.caret = 0;
    }

    /**
     * Only the sign counts: a negative offset moves one left and a positive one moves one right,
     * stopping at 0 and at the character count.
     */
    public void moveCursor(int offset) {
        if (offset < 0) { /* <-- */
            if (cursor.caret == 0)
                return;
            cursor.caret--;
        }
        else if (offset > 0) {
            if (texts.size() == cursor.caret)
                return;
            cursor.caret++;
        }
    }

    /**
     * Each character's box runs from its left edge to where the next one starts, spacing included,
     * and is one row high. The left half of a box puts the caret before that character and the
     * right half puts it after. A point that falls in no box leaves the caret unchanged.
     */
    public void moveCursorTo(float x, float y) {
        RectF rect = new RectF(); /*
                                 * rect of each text character's path
                                 */

        int dx = padding.left, dy = padding.top; /*
                                                 * current drawing position
                                                 */
        int prevX = getWidth(), prevY = getHeight(), finalX;

        int width = getWidth();
        for (int i = 0; i < texts.size(); ++i) {
            HandText t = texts.get(i);
            Path path = t.path;
            path.computeBounds(rect, true);
            if (dx + rect.width() + padding.right > width) {
                /* not enough horizontal space,line feed */
                dy += lineHeight + lineSpacing;
                dx = padding.left;
            }
            prevX = dx;
            prevY = dy;
            dx += rect.width() + this.strokeSpacing;

            /* to check if in left,right half */
            if (x < dx && y < dy + lineHeight && x >= prevX && y >= prevY) {
                // Example: a box from 5 to 60 has its midpoint at 32, so x = 20 sets the caret to
                // i and x = 50 sets it to i + 1.
                finalX = (dx + prevX) / 2;
                if (x < finalX)
                    cursor.caret = i;
                else
                    cursor.caret = i + 1;
                this.postInvalidate();
                break;
            }
            else {
                prevX = dx;
                prevY = dy;
            }
        }
    }

    /**
     * Also records cursor.row and cursor.column, and leaves dx and dy at the end position that
     * exportBitmap uses for sizing.
     */
    protected void drawTexts(Canvas canvas) {
        RectF rect = new RectF(); /* temporary rectangle used when drawing */

        canvas.drawColor(0x00FFFFFF);
        dx = padding.left;
        dy = padding.top; /* current drawing position */
        cx = dx;
        cy = dy; /* position of current cursor */
        cursor.column = 0;
        cursor.row = 0;

        int width = getWidth();
        for (int i = 0; i < texts.size(); ++i) {
            HandText t = texts.get(i);
            Path path = t.path;
            path.computeBounds(rect, true);

            Matrix m = new Matrix();
            paint.setColor(t.color);

            // Example: with view width 200, dx at 160 and a 40-pixel character, 160 + 40 + 5 = 205
            // > 200, so the character starts the next row at dy + 55.
            if (dx + rect.width() + padding.right > width) {
                /* not enough horizontal space,line feed */
                dy += lineHeight + lineSpacing;
                dx = padding.left;
                cursor.row++;
                cursor.column = 0;
            }
            else
                cursor.column++;

            Path t2 = new Path();

            m.postTranslate(dx, dy); /* move the character to the drawing position */

            path.transform(m, t2);

            switch (t.type)
            {
            case BLUR:
                paint.setMaskFilter(new BlurMaskFilter(t.filterData[0],
                        BlurMaskFilter.Blur.values()[(int) t.filterData[1]]));
                paint.setStrokeWidth(3);
                break;
            // The first three values give the light direction; values 3 to 5 give ambient,
            // specular and blur radius.
            case EMBOSS:
                paint.setMaskFilter((new EmbossMaskFilter(t.filterData,
                        t.filterData[3], t.filterData[4], t.filterData[5])));
                paint.setStrokeWidth(3);
                break;
            default:
                paint.setMaskFilter(null);
                paint.setStrokeWidth(2);
            }

            canvas.drawPath(t2, paint);
            dx += rect.width() + this.strokeSpacing;

            // Caret k sits just after character k - 1, past its spacing; caret 0 keeps the
            // starting position set above.
            if (i + 1 == cursor.caret) {
                cx = dx;
                cy = dy;
            }
        }

        if (cursorVisible && cursorEnabled) {
            paint.setColor(this.cursorColor);
        }
        else
            paint.setColor(this.defaultColor);
        canvas.drawLine(cx, cy, cx, cy + lineHeight, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawTexts(canvas);
    }

    public int getNumber() {
        return this.texts.size();
    }

    /**
     * The size comes from dx, dy and cursor.row of the last drawTexts pass, so the view should be
     * drawn first. A single row is cropped to dx, and more rows take the full width. Example: two
     * 40-pixel characters on one row give a 115 by 50 bitmap.
     */
    public Bitmap exportBitmap(Bitmap.CompressFormat format) {
        cursorEnabled = false; // 隐藏光标

        Bitmap bmp = Bitmap.createBitmap(
                cursor.row < 1 ? dx : getWidth(), dy + lineHeight + padding.bottom,
                Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(bmp);
        drawTexts(c);

        cursorEnabled = true;

        return bmp;
    }

    public void release() {
        if (blinkTimer != null) {
            blinkTimer.cancel();
            blinkTimer = null;
        }
        blinkTask = null;
    }
}
