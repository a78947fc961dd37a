/*
 * One public flag field, read and written directly by whoever holds it.
 */
package com.zaltavio.hbzy.group.misc;

/**
 * Java传递boolean只有值传递，无法传引用。你可以把包含在封装类中。
 */
public class BooleanHolder {
    public boolean flag;

    public BooleanHolder(boolean value) {
        flag = value;
    }
}
