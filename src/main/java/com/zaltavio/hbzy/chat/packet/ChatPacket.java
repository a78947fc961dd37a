/*
 * Builds the XML request that sends one chat message. The header carries the source, business
 * code, session, user and index. The body's fields name the recipient, the content type and the
 * content. The business code and the recipient field name both come from the message's type, so a
 * group message goes out as MSendGMsg to TOCLUB and a one-to-one message as MSendMsg to TOUSER.
 * The constructor stores the packet name in the inherited defaultPacket before toXml2 is called.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import com.google.gson.Gson;
import com.zaltavio.hbzy.chat.ChatTarget;
import com.zaltavio.hbzy.chat.smack.ChatMessage;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class ChatPacket extends Packet {
    private final String packetName = "chatPacket";
    private ChatMessage message;
    private int index2;
    private String sessionId;

    private final String sendMsgBusiness = "MSendMsg";
    private final String sendGroupMsgBusiness = "MSendGMsg";
    private final String sendTempMsgBusiness = "MSendTMsg";

    /**
     * index is written unchanged as the INDEX header field; it is not generated here.
     */
    public ChatPacket(ChatMessage message, int index, String sessionId) {
        this.message = message;
        this.index2 = index;
        this.sessionId = sessionId;
        initPacketName();
    }

    /**
     * Any exception during serialisation returns an empty string, not a partial document.
     */
    @Override
    public String toXml2() {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            xmlSerializer.setOutput(writer);

            xmlSerializer.startDocument("UTF-8", true);

            xmlSerializer.startTag("", "R");
            xmlSerializer.startTag("", "H");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "SOURCE");
            xmlSerializer.text("MOBILE");
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "BUSINESS");

            //根据会话类型，选择发送不同的业务请求
            if (message.getChatType() == ChatMessage.ChatType.GroupChat.getDes()) {
                xmlSerializer.text(sendGroupMsgBusiness);
            } else if (message.getChatType() == ChatMessage.ChatType.Chat.getDes()) {
                xmlSerializer.text(sendMsgBusiness);
            } else {
                xmlSerializer.text(sendTempMsgBusiness);
            }
            xmlSerializer.endTag("", "F");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "SESSIONID");
            // The log shows only whether sessionId is null; the value itself is masked.
            timber.log.Timber.d("IMChatParket toXml() sessionId = " + (sessionId == null ? "null" : "***"));
            xmlSerializer.text(sessionId);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "USERID");
            xmlSerializer.text(message.getUid());
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "INDEX");
            xmlSerializer.text(String.valueOf(index2));
            xmlSerializer.endTag("", "F");

            xmlSerializer.endTag("", "H");
            xmlSerializer.startTag("", "B");
            xmlSerializer.startTag("", "S");

            xmlSerializer.startTag("", "F");
            //如果是群聊或者话题聊天，toClub为对方id；单聊toUser为对方id；其余toThird为对方id
            if (message.isGroupMessage() || message.isTeamMessage()) {
                xmlSerializer.attribute("", "n", "TOCLUB");
                xmlSerializer.text(message.getOppositeId());
            } else if (message.isChatMessage()) {
                xmlSerializer.attribute("", "n", "TOUSER");
                List<ChatTarget> targets = new ArrayList<>();
                ChatTarget target = new ChatTarget(message.getOppositeId());
                targets.add(target);
                Gson gson = new Gson();
                // A single chat wraps its one recipient in a JSON array; for example, opposite id
                // u1 gives [{"a":"u1"}].
                String toUser = gson.toJson(targets);
                xmlSerializer.text(toUser);
            } else {
                xmlSerializer.attribute("", "n", "TOTHIRD");
                xmlSerializer.text(message.getOppositeId());
            }

            xmlSerializer.endTag("", "F");

            //填写消息内容类型
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "CONTENTTYPE");
            xmlSerializer.text(message.getContentType());
            xmlSerializer.endTag("", "F");

            //填写消息内容
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "CONTENT");
            xmlSerializer.text(message.getContent());

            xmlSerializer.endTag("", "F");

            xmlSerializer.endTag("", "S");
            // An empty M list still closes the body, which keeps the same S-then-M layout as the
            // other request packets in this package.
            xmlSerializer.startTag("", "M");
            xmlSerializer.endTag("", "M");
            xmlSerializer.endTag("", "B");
            xmlSerializer.endTag("", "R");

            xmlSerializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Sets the inherited defaultPacket to chatPacket; the constructor calls it.
     */
    public void initPacketName() {
        this.defaultPacket = packetName;
    }
}
