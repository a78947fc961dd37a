package com.zaltavio.hbzy.hand;

/**
 * 文本的位置
 * 
 */
public class CursorState {
	public int row; /* row which cursor is in currently */
	public int column; /* column */
	/**
	 * caret is an index into the text list and ranges from 0 to its size.
	 */
	public int caret; /* offset from first character */

	public CursorState() {
		row = column = caret = 0;
	}
}
