package com.zaltavio.hbzy.group.eventbusbean;

import com.zaltavio.hbzy.group.misc.BooleanHolder;

/**
 * 退出并删除群之后发出（ClubDetailFragment）：群列表收到后（flag 为 true 时）重新加载
 */
public class DeleteGroupEvent extends BooleanHolder {
    /**
     * BooleanHolder stores the flag; listeners reload only when it is true.
     */
    public DeleteGroupEvent(boolean flag) {
        super(flag);
    }
}
