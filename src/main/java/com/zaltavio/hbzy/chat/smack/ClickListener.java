/*
 * Interface with a single no-argument click callback.
 */
package com.zaltavio.hbzy.chat.smack;

//单击监听接口
public interface ClickListener{
    void onClick();
}
