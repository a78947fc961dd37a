package com.zaltavio.hbzy.email;

/**
 * Lets a caller request a reload without knowing the implementing class.
 */
public interface Refreshable {
    void refresh();
}
