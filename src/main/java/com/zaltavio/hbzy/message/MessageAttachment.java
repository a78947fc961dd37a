/*
 * Holds an attachment's name, local file path and remote URL.
 */
package com.zaltavio.hbzy.message;

/**
 * 消息附件
 */
public class MessageAttachment {
    public String name;

    public String localPath;
    public String url;
}
