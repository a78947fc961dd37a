package com.zaltavio.hbzy.chat.smack;

public interface IMRecListener {
    /**
     * 接收接口
     *
     * @param imBase 业务信息对象
     */
    void onReceive(IMRecEntity imBase);

    /**
     * Receives only a text message, with no IMRecEntity.
     */
    void onError(String errorMessage);
}
