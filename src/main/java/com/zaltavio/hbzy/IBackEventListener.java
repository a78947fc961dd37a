/*
 * Declares a single callback that answers a back click with a boolean result.
 */
package com.zaltavio.hbzy;

public interface IBackEventListener {
    boolean onBackClicked();
}
