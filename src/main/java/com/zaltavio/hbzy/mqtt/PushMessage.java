/*
 * Holds one push message: a body parsed from JSON into a content object, plus a numeric id that
 * later matches a notification click to its handler. When the caller gives no id, it comes from a
 * static counter seeded with the current time. The accessors fall back to defaults when the
 * content is missing.
 */
package com.zaltavio.hbzy.mqtt;

import android.text.TextUtils;

import com.ixmelor.android.IGsonEntity;
import com.ixmelor.android.GsonUtils;

public final class PushMessage implements IGsonEntity {
    private final static String TAG = "PushMessage";

    public static class MessageContent implements IGsonEntity {
        /**
         * Defaults to true, so a JSON body without this field still prompts the user.
         */
        public boolean promptUser = true;
        public String iconUrl, topic, content, sourceCode, businessCode, pushType;
        public String title;

        /**
         * True only when source, business and push type are all null or empty.
         */
        public boolean isSystemPushMessage() {
            return TextUtils.isEmpty(sourceCode) && TextUtils.isEmpty(businessCode) && TextUtils.isEmpty(pushType);
        }

        @Override
        public String toString() {
            return "MessageContent{" +
                    "promptUser='" + promptUser +
                    "'topic='" + topic + '\'' +
                    ", content='" + content + '\'' +
                    ", sourceCode='" + sourceCode + '\'' +
                    ", businessCode='" + businessCode + '\'' +
                    ", iconUrl='" + iconUrl + '\'' +
                    ", pushType='" + pushType + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }
    }

    /**
     * Each constructor without an explicit id takes the current value and then increments it, so a
     * seed of 1000 gives ids 1000 and then 1001.
     */
    private static long MESSAGE_ID = System.currentTimeMillis();

    final long messageId;
    public final MessageContent messageContent;

    PushMessage(String topic, String content) {
        this.messageId = MESSAGE_ID++;
        // The topic comes from the argument, not the body; if parsing returns null, the message
        // stays invalid.
        messageContent = GsonUtils.fromJson(content, MessageContent.class);
        if (messageContent != null)
            messageContent.topic = topic;
    }

    public PushMessage(MessageContent messageContent) {
        this.messageId = MESSAGE_ID++;
        this.messageContent = messageContent;
    }

    public PushMessage(long messageId, MessageContent messageContent) {
        this.messageId = messageId;
        this.messageContent = messageContent;
    }

    public boolean valid() {
        // Requires parsed content with both a topic and a body; the processor drops any message
        // that fails this check.
        return messageContent != null && messageContent.topic != null && messageContent.content != null;
    }

    public boolean isSystemPushMessage() {
        return valid() && messageContent.isSystemPushMessage();
    }

    public long getMessageId() {
        return messageId;
    }

    public String getPushType() {
        // A missing push type becomes NOTIFICATION, which matches none of the named types in
        // createHandler and so gets the close handler.
        return messageContent == null || messageContent.pushType == null ? "NOTIFICATION" : messageContent.pushType;
    }

    public String getMessageContent() {
        return messageContent != null ? messageContent.content : "";
    }

    public String getBusinessCode() {
        return messageContent != null ? messageContent.businessCode : "";
    }

    public String getSourceCode() {
        return messageContent != null ? messageContent.sourceCode : "";
    }

    public boolean promptUser() {
        return messageContent != null ? messageContent.promptUser : false;
    }

    public String getTitle() {
        return messageContent != null ? messageContent.title : "";
    }

    @Override
    public String toString() {
        return "PushMessage{" +
                "messageContent=" + messageContent +
                ", time=" + messageId +
                '}';
    }
}
