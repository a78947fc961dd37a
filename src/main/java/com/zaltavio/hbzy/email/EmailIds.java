/*
 * Holds IdHolder, a wrapper carrying one int value fixed at construction.
 */
package com.zaltavio.hbzy.email;

public interface EmailIds {
    static class IdHolder {
        final int value;

        public IdHolder(int val) {
            value = val;
        }
    }
}
