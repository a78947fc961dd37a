/*
 * Builds the XML receipt sent back for a message, reporting success for a given message id and
 * comm id. The caller chooses the business name, for example one of the three static names that
 * pair with the three send codes in ChatPacket. The result fields never vary: RESULTCODE is 0 and
 * RESULTINFO is empty. Only the business, session, user and the two ids come from the caller.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.apache.commons.lang.math.RandomUtils;
import org.xmlpull.v1.XmlSerializer;

public class ChatRetPacket extends Packet {
    private final String packetName = "IMChatRetParket";
    //消息已送达回执
    public static String SEND_MSG_RET_NAME = "SendMsgRet";
    public static String SEND_GROUP_MSG_RET_NAME = "SendGMsgRet";
    public static String SEND_TEMP_MSG_RET_NAME = "SendTMsgRet";

    private final String source = "MOBILE";
    private String business;
    private String sessionId, userId, messageId, commId;

    /**
     * The argument order is business, messageId, commId, sessionId, userId, which differs from the
     * field declaration order, so the two id strings are easy to swap at call sites.
     */
    public ChatRetPacket(String business, String messageId, String commId, String sessionId, String userId) {
        this.business = business;
        this.messageId = messageId;
        this.commId = commId;
        this.sessionId = sessionId;
        this.userId = userId;
    }


    @Override
    public String toXml2() {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            //把xml文件写到writer流中保存
            xmlSerializer.setOutput(writer);

            xmlSerializer.startDocument("UTF-8",true);

            xmlSerializer.startTag("", "R");
            xmlSerializer.startTag("", "H");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "SOURCE");
            xmlSerializer.text("MOBILE");
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "BUSINESS");
            xmlSerializer.text(business);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "SESSIONID");
            xmlSerializer.text(this.sessionId);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "USERID");
            xmlSerializer.text(userId);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "INDEX");
            // A new random index from 0 to 99998 is drawn on every call, so serialising the same
            // packet twice gives two different INDEX values.
            xmlSerializer.text(String.valueOf(RandomUtils.nextInt(99999)));
            xmlSerializer.endTag("", "F");

            xmlSerializer.endTag("", "H");
            xmlSerializer.startTag("", "B");
            xmlSerializer.startTag("", "S");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "RESULTCODE");
            // The receipt always reports success; this class offers no way to send a failure code.
            xmlSerializer.text("0");
            xmlSerializer.endTag("", "F");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "RESULTINFO");
            xmlSerializer.text("");
            xmlSerializer.endTag("", "F");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "MESSAGEID");
            xmlSerializer.text(messageId);
            xmlSerializer.endTag("", "F");


            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "COMMID");
            xmlSerializer.text(commId);
            xmlSerializer.endTag("", "F");


            xmlSerializer.endTag("", "S");
            xmlSerializer.startTag("", "M");
            xmlSerializer.endTag("", "M");
            xmlSerializer.endTag("", "B");
            xmlSerializer.endTag("", "R");
            xmlSerializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
