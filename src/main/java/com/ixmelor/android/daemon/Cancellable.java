/*
 * Marks an object that other code can ask whether its work has been cancelled.
 */
package com.ixmelor.android.daemon;

public interface Cancellable {
	
	boolean isCancelled();
}
