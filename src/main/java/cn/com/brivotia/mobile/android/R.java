package cn.com.brivotia.mobile.android;

/**
 * Automatically generated file. DO NOT MODIFY
 *
 * This should not be modified by hand.
 */
public final class R {
    private R() {}
}
