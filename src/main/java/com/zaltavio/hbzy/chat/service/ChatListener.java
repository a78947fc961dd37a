/*
 * Defines a UI-side listener for chat events, in which every callback has an empty body, so a
 * subclass overrides only the events it handles and ignores the rest. The name field is a plain
 * property; getmCommid returns the same value but never returns null.
 */
package com.zaltavio.hbzy.chat.service;

import com.zaltavio.hbzy.chat.smack.ChatMessage;
import com.zaltavio.hbzy.chat.smack.ClubUser;
import com.zaltavio.hbzy.chat.smack.MessageRecord;
import com.zaltavio.hbzy.chat.smack.PendingMessage;

import java.util.List;

/** UI chat listener **/
public abstract class ChatListener {
    private String name;
    public void setName(String name){
        this.name = name;
    }
    public String getName(){
        return this.name;
    }
    /** 打开着的会话的聊天对象 */
    public String getmCommid(){
        // A null name becomes an empty string, so callers can call equals on the result without a
        // null check.
        return this.name == null ? "" : this.name;
    }
    public void onMessage(ChatMessage msg){}
    public void onPendingMessage(PendingMessage msg) {
    }
    public void onRecordUpdate(MessageRecord msg) {
    }
    public void onTextEvent(String main) {
    }
    public void onPendingList(List<PendingMessage> pendingList) {
    }
    public void onHistoryLoaded(List<ChatMessage> newMessage, int pageNo) {
    }
    public void onMessageChanged(ChatMessage newMessage) {
    }
    public void onRecordsLoaded(List<MessageRecord> newRecords) {
    }
    public void onUsersLoaded(List<ClubUser> newRecords){}

    public void onMessageSent(PendingMessage chatMessage, boolean success, String extra) {
    }
}
