/*
 * One handwritten character: a normalized Path, its color, an optional mask effect with its filter
 * values, and the vector data of its strokes.
 */
package com.zaltavio.hbzy.hand;

import android.graphics.Color;
import android.graphics.Path;

public class HandText {
	public static enum TextType{
		NORMAL(0), BLUR(1), EMBOSS(2);
		final int native_int;
		private TextType(int swigValue) {
			native_int = swigValue;
		}
	};
	public VectorGraphic graphic=VectorGraphic.EMPTY;
	public Path path;
	public int color;
	public TextType type = TextType.NORMAL;
	public float[] filterData;
	
	/**
	 * Every HandText built with the no-argument constructor shares this Path, so a change to it
	 * shows in all of them.
	 */
	public static Path defaultPath = new Path();
		
	public HandText()
	{
		path = HandText.defaultPath;
		color = Color.BLACK;
	}
	
	public HandText(Path p, int c) {
		path = p;
		color = c;
	}
}
