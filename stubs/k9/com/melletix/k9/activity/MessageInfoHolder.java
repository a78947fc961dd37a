// Stand-in for K-9 Mail's com.fsck.k9.activity.MessageInfoHolder (obfuscated com.melletix.k9.activity.f): a message row of the list, the fields the comparators read.
package com.melletix.k9.activity;

import com.melletix.k9.mailstore.LocalMessage;

import java.util.Date;

public class MessageInfoHolder {
    public Date compareDate;
    public Date compareArrival;
    public String compareSubject;
    public String compareCounterparty;
    public boolean read;
    public boolean flagged;
    public LocalMessage message;
}
