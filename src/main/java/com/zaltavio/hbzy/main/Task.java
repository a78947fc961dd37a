package com.zaltavio.hbzy.main;

/**
 * Single-method callback. Implementers override excute() exactly as it is named.
 */
public interface Task {
    void excute();
}
