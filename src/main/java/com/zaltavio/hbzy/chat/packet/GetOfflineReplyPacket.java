/*
 * Builds the MGetMsgAReplay request, which names one message by its type code, message id and
 * conversation id. The constructor stores its five strings exactly as given. toXml2 writes the
 * usual header with a random INDEX, then a body with MSGTYPE, MESSAGEID and COMMID.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.apache.commons.lang.math.RandomUtils;
import org.xmlpull.v1.XmlSerializer;

public class GetOfflineReplyPacket extends Packet {
    private String userId;
    private String sessionId;
    private String messageId;
    private String commId;
    private String msgType;
    private final String packetName="IMReqOffLineRetParket";
    private final String businessName="MGetMsgAReplay";
    private final String source="MOBILE";
    /**
     * The arguments start with the message and conversation ids and end with the session id, user
     * id and type. msgType is stored as a ready code, unlike the history and offline requests,
     * which map a number to CMSG, PMSG or TMSG.
     */
    public GetOfflineReplyPacket(String messageId,String commId,String sessionID,
                                 String userID,String msgType){
        this.messageId = messageId;
        this.commId = commId;
        this.sessionId = sessionID;
        this.userId = userID;
        this.msgType = msgType;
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
            serializer.text("MGetMsgAReplay");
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
            // A random index from 0 to 99998 is drawn on each call.
            serializer.text(String.valueOf(RandomUtils.nextInt(99999)));
            serializer.endTag("","F");
            serializer.endTag("","H");

            serializer.startTag("","B");
            serializer.startTag("","S");
            serializer.startTag("","F");
            serializer.attribute("","n","MSGTYPE");
            // The type string goes out exactly as the caller passed it.
            serializer.text(msgType);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","MESSAGEID");
            // MESSAGEID and COMMID together say which message this request refers to.
            serializer.text(messageId);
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
