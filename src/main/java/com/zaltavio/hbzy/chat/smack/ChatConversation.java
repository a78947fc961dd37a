/*
 * Summary of one conversation for a list: partner, unread count, pin flag and the newest message's
 * content, sender and time. Setting the newest content also parses it as JSON into Content items,
 * which getDisplayTitle then uses to choose the row's title. Conversations sort newest first by
 * comparing time strings. The header constructor makes a row that carries only a section name.
 */
package com.zaltavio.hbzy.chat.smack;

import com.alibaba.fastjson.JSON;
import com.zaltavio.hbzy.chat.util.ChatUtils;

import java.util.List;

import timber.log.Timber;

//聊天会话信息
public class ChatConversation implements Comparable {
    private int unreadMsgCount = 0;
    private ChatContact opposite = null;
    private boolean isStick;
    private String newestMsgContent;
    private String newestSenderId;
    private String newestMsgTime;
    private String maxMsgId;
    private String contentType;
    private int enable;
    /**
     * Filled only by setNewestMsgContent; null when the content is null or cannot be parsed.
     */
    private List<Content> contents;
    private boolean isHeader = false;

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException when the other object is not a ChatConversation.
        return compareByTime((ChatConversation)another);
    }

    public ChatConversation() {
    }

    /**
     * Header rows hold a contact with an empty uid and just a display name.
     */
    public ChatConversation(boolean isHeader,String name) {
        this.isHeader = isHeader;
        this.opposite = new ChatContact("",name);
    }

    public int getUnreadCount() {
        return this.unreadMsgCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadMsgCount = unreadCount;
    }

    /**
     * The six summary content types from MessageTypes give an empty title; any other type uses the
     * first parsed Content's title, then the raw newest content if nothing was parsed.
     */
    public String getDisplayTitle() {
        if(MessageTypes.INSTANCE.firstSummaryType().equals(contentType)) {
            return "";
        } else if(MessageTypes.INSTANCE.secondSummaryType().equals(contentType)) {
            return "";
        } else if(MessageTypes.INSTANCE.thirdSummaryType().equals(contentType)) {
            return "";
        } else if(MessageTypes.INSTANCE.fourthSummaryType().equals(contentType)) {
            return "";
        } else if (MessageTypes.INSTANCE.fifthSummaryType().equals(contentType)) {
            return "";
        } else if(MessageTypes.INSTANCE.sixthSummaryType().equals(contentType)) {
            return "";
        } else {
            if(this.contents != null && this.contents.size() > 0) {
                return ((Content)this.contents.get(0)).title;
            }
            return newestMsgContent;
        }


    }

    public void setNewestMsgContent(String newestMsgContent) {
        if(newestMsgContent != null) {
            newestMsgContent = ChatUtils.normalizeContent(newestMsgContent);
        }

        this.newestMsgContent = newestMsgContent;
        // Old parsed items are cleared first, so a null or unparsable new content leaves contents
        // null instead of stale.
        this.contents = null;

        Timber.d("" + this.newestMsgContent);
        if(this.newestMsgContent != null) {
            // A lone JSON object is wrapped into a one-element array so parseArray accepts it; for
            // example {"title":"Hi"} becomes [{"title":"Hi"}], giving one Content whose title is
            // "Hi". The wrapped form is what getNewestMsgContent returns afterwards.
            if(this.newestMsgContent.startsWith("{")) {
                this.newestMsgContent = "[" + this.newestMsgContent + "]";
            }

            try {
                this.contents = JSON.parseArray(this.newestMsgContent, Content.class);
            } catch (Exception ex) {
                Timber.e(ex);
            }

        }
    }

    public String getNewestMsgContent() {
        return this.newestMsgContent;
    }

    public String getNewestSenderId() {
        return newestSenderId;
    }

    public void setNewestSenderId(String newestSenderId) {
        this.newestSenderId = newestSenderId;
    }


    public String getNewestMsgTime() {
        return this.newestMsgTime;
    }

    public void setNewestMsgTime(String newestMsgTime) {
        this.newestMsgTime = newestMsgTime;
    }

    public void setMaxMsgId(String maxMsgId) {
        this.maxMsgId = maxMsgId;
    }

    public ChatContact getOpposite() {
        return opposite;
    }

    public void setOpposite(ChatContact opposite) {
        this.opposite = opposite;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int compareByTime(ChatConversation another) {
        // Compares time strings, so they must sort correctly as text, and the sign is flipped to
        // put the newest first; a null time on either side throws NullPointerException.
        return -this.newestMsgTime.compareTo(another.newestMsgTime);
    }

    public boolean isStick() {
        return this.isStick;
    }

    public void setStick(boolean stick) {
        this.isStick = stick;
    }

    public List<Content> getContents() {
        return this.contents;
    }

    public String getContentType() {
        return this.contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public boolean isHeader() {
        return this.isHeader;
    }

    @Override
    public String toString() {
        return "ChatConversation{" +
                "unreadMsgCount=" + unreadMsgCount +
                ", opposite=" + opposite +
                ", isStick=" + isStick +
                ", newestMsgContent='" + newestMsgContent + '\'' +
                ", newestSenderId='" + newestSenderId + '\'' +
                ", newestMsgTime='" + newestMsgTime + '\'' +
                ", maxMsgId='" + maxMsgId + '\'' +
                ", contentType='" + contentType + '\'' +
                ", enable=" + enable +
                ", contents=" + contents +
                ", isHeader=" + isHeader +
                '}';
    }
}
