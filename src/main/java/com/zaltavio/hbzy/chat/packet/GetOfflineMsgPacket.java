/*
 * Builds the MGetMsgA request for the offline messages of one conversation. The constructor maps
 * the chat type and normalises the boundary ids the same way GetMsgHistoryPacket does. toXml2
 * writes a header with the caller's INDEX and VERSION 2.0, and a body holding only the message
 * type and the conversation id.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import com.zaltavio.hbzy.chat.smack.ChatMessage;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class GetOfflineMsgPacket extends Packet {
    private String userId;
    private String sessionId;
    private String commId;
    private String msgType;
    private String index4;
    private final String packetName="IMReqOfflineMsgParket";
    private final String businessName="MGetMsgA";
    private String startMessageId="";
    private String endMessageId="";
    private int count;
    /**
     * The parameters mirror GetMsgHistoryPacket's constructor, so callers can pass the same values
     * to either request.
     */
    public GetOfflineMsgPacket(String userID,String sessionId, int msgType, String commId, String startMessageId,
                               String endMessageId,String index4,int count){
        this.userId = userID;
        this.sessionId = sessionId;
        this.commId = commId;
        // The type is compared through getDes(): GroupChat gives CMSG, Chat gives PMSG, and any
        // other value gives TMSG.
        if(msgType==ChatMessage.ChatType.GroupChat.getDes())
            this.msgType = "CMSG";
        else if(msgType==ChatMessage.ChatType.Chat.getDes())
            this.msgType = "PMSG";
        else
            this.msgType = "TMSG";
        // A start id of null or "0" becomes MAX, and an end id of null or "0" becomes MIN. Any
        // other id is kept as passed.
        if("0".equals(startMessageId)||startMessageId==null)
            this.startMessageId="MAX";
        else
            this.startMessageId=startMessageId;
        if("0".equals(endMessageId)||endMessageId==null)
            this.endMessageId="MIN";
        else
            this.endMessageId=endMessageId;
        // index4 is later written unchanged as the header INDEX.
        this.index4 = index4;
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
            serializer.text("MGetMsgA");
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
            // The INDEX comes from the caller here, not from a random draw.
            serializer.text(index4);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","VERSION");
            serializer.text("2.0");
            serializer.endTag("","F");
            serializer.endTag("","H");

            serializer.startTag("","B");

            // The S section carries just MSGTYPE and COMMID.
            serializer.startTag("","S");
            serializer.startTag("","F");
            serializer.attribute("","n","MSGTYPE");
            serializer.text(msgType);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","COMMID");
            serializer.text(commId);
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
