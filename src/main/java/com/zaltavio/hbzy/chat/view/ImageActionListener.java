package com.zaltavio.hbzy.chat.view;

/**
 * 消息里图片的点击与长按（ListenerImageSpan 转来）
 */
public interface ImageActionListener {
    /**
     * There are no arguments, so each listener is tied to one image.
     */
    void onImageClick();

    void onImageLongClick();
}
