package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.apache.commons.lang.math.RandomUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * 请求各会话的未读消息数 (MGetMsgCount)，服务器以 MGetMsgCountRet 答复
 */
public class UnreadMsgCountRequest extends Packet {
    private String userId, sessionId;

    public UnreadMsgCountRequest(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }

    @Override
    public String toXml2() {
        StringWriter writer = new StringWriter();
        // INDEX is random in 0..99998, since RandomUtils.nextInt(n) excludes n.
        String[][] header = {{"SOURCE", "MOBILE"}, {"BUSINESS", "MGetMsgCount"}, {"SESSIONID", sessionId},
                {"USERID", userId}, {"INDEX", String.valueOf(RandomUtils.nextInt(99999))}};
        // Produces <R><H><F n="SOURCE">MOBILE</F>…</H><B><S/><M/></B></R>. The body sections are
        // always empty.
        try {
            XmlSerializer serializer = Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "R");
            serializer.startTag("", "H");
            for (String[] field : header) {
                serializer.startTag("", "F");
                serializer.attribute("", "n", field[0]);
                serializer.text(field[1]);
                serializer.endTag("", "F");
            }
            serializer.endTag("", "H");
            serializer.startTag("", "B");
            serializer.startTag("", "S");
            serializer.endTag("", "S");
            serializer.startTag("", "M");
            serializer.endTag("", "M");
            serializer.endTag("", "B");
            serializer.endTag("", "R");
            serializer.endDocument();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }
}
