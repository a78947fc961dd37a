package com.ixmelor.android;

/**
 * 以Gson与json互相转换的实体
 */
public interface IGsonEntity {
}
