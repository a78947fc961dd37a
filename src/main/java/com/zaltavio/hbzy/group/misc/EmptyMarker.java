/*
 * Declares a class with no fields, methods or behavior of its own.
 */
package com.zaltavio.hbzy.group.misc;

public class EmptyMarker {
}
