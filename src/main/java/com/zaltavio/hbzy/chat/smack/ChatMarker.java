/*
 * Marker interface with no methods, used only as a type tag.
 */
package com.zaltavio.hbzy.chat.smack;

public interface ChatMarker {
}
