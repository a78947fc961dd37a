/*
 * Holds one chat session's display fields and derives its chat type from the type code.
 */
package com.zaltavio.hbzy.message;

import com.zaltavio.hbzy.chat.smack.ChatMessage;

/**
 * 聊天Session
 */
public class ChatSession {
    public String sessionId;
    public String name;
    public String avatar;
    public String type;
    public String lastMessage;

    public String lastTime;

    public boolean isGroup() {
        // "0001" means group; a null or any other type falls through to TeamChat.
        return "0001".equals(type);
    }

    public ChatMessage.ChatType getChatType() {
        return isGroup() ? ChatMessage.ChatType.GroupChat : ChatMessage.ChatType.TeamChat;
    }
}
