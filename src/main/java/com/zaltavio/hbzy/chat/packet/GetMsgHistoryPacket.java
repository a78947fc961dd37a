/*
 * Builds a paged chat-history request. The constructor turns the numeric chat type into a
 * message-type code and replaces empty boundary ids with MAX or MIN. toXml2 writes a header with
 * the caller's INDEX and VERSION 2.0. It then writes a body naming the message type, the
 * conversation id, a page size and the starting message id.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import com.zaltavio.hbzy.chat.smack.ChatMessage;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetMsgHistoryPacket extends Packet {
    private String userId;
    private String sessionId;
    private String index3;
    private String msgType;
    private final String packetName="IMReqHistoryMsgParket";
    private String commId;
    private String startMessageId="";
    private String endMessageId="";
    private int count;
    private final String businessName="MGetMsgHistory";
    /**
     * The numeric msgType is compared with the getDes() values of ChatMessage.ChatType. GroupChat
     * gives CMSG, Chat gives PMSG, and any other number gives TMSG.
     */
    public GetMsgHistoryPacket(String userID, String sessionID, int msgType, String commId, String startMessageId,
                               String endMessageId, String index3, int count){
        this.userId = userID;
        this.sessionId = sessionID;
        this.commId = commId;
        if(msgType==ChatMessage.ChatType.GroupChat.getDes())
            this.msgType = "CMSG";
        else if(msgType==ChatMessage.ChatType.Chat.getDes())
            this.msgType = "PMSG";
        else
            this.msgType = "TMSG";
        // A start id of null or "0" becomes MAX, and an end id of null or "0" becomes MIN. For
        // example, start "0" is stored as MAX, while start "1234" stays "1234". The "0".equals
        // form keeps the null test from throwing.
        if("0".equals(startMessageId)||startMessageId==null)
            this.startMessageId="MAX";
        else
            this.startMessageId=startMessageId;
        if("0".equals(endMessageId)||endMessageId==null)
            this.endMessageId="MIN";
        else
            this.endMessageId=endMessageId;
        // index3 is kept as given and later written as INDEX, so the caller chooses this value
        // instead of a random one.
        this.index3 = index3;
        this.count = count;
    }


    @Override
    public String toXml2() {
        StringWriter writer=new StringWriter();
        try{
            XmlSerializer serializer= Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8",true);
            serializer.startTag("","R");
            serializer.startTag("","H");
            serializer.startTag("","F");
            serializer.attribute("","n","SOURCE");
            serializer.text("MOBILE");
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","BUSINESS");
            serializer.text("MGetMsgHistory");
            serializer.endTag("","F");
            serializer.startTag("","F");
            serializer.attribute("","n","SESSIONID");
            serializer.text(sessionId);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","USERID");
            serializer.text(userId);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","INDEX");
            // The header INDEX is the caller's string, written unchanged.
            serializer.text(index3);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","VERSION");
            // The header also carries VERSION 2.0, which the offline-message and heartbeat packets
            // send too.
            serializer.text("2.0");
            serializer.endTag("","F");


            serializer.endTag("","H");

            serializer.startTag("","B");

            serializer.startTag("","S");
            serializer.startTag("","F");
            serializer.attribute("","n","MSGTYPE");
            serializer.text(msgType);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","COMMID");
            serializer.text(commId);
            serializer.endTag("","F");
            serializer.startTag("","F");
            serializer.attribute("","n","COUNT");
            // COUNT is always sent as the literal 10.
            serializer.text("10");
            serializer.endTag("","F");
            serializer.startTag("","F");
            serializer.attribute("","n","MESSAGEID");
            // MESSAGEID carries the normalised start id, so a caller passing "0" or null sends MAX
            // here.
            serializer.text(startMessageId);
            serializer.endTag("","F");
            serializer.endTag("","S");
            serializer.startTag("","M");

            serializer.endTag("","M");
            serializer.endTag("","B");
            serializer.endTag("","R");
            serializer.endDocument();
        }catch (Exception e){
            // The failure is only printed, and the partial text is returned.
            e.printStackTrace();
        }
        return writer.toString();
    }
}
