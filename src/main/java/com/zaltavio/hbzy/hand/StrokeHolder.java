/*
 * Final class with no members; HandTextView keeps one in its placeholder field.
 */
package com.zaltavio.hbzy.hand;

public final class StrokeHolder {
}
