package com.zaltavio.hbzy.hand;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 手写字的矢量形式：各笔画的点（x, y 交替）
 */
public class VectorGraphic {
    /**
     * Backed by an immutable empty list, so addStroke on EMPTY throws
     * UnsupportedOperationException.
     */
    public static final VectorGraphic EMPTY = new VectorGraphic(Collections.<float[]>emptyList());

    private final List<float[]> strokes;

    public VectorGraphic() {
        this(new ArrayList<float[]>());
    }

    private VectorGraphic(List<float[]> strokes) {
        this.strokes = strokes;
    }

    /** 加入一笔，points 依次为各点的 x, y */
    public void addStroke(List<Float> points) {
        // Copied into a primitive array; a null element throws on unboxing.
        float[] stroke = new float[points.size()];
        for (int i = 0; i < stroke.length; i++) {
            stroke[i] = points.get(i);
        }
        strokes.add(stroke);
    }
}
