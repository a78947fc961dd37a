/*
 * Builds the MGetUserConfig request, which asks for the user's configuration sets. Unlike the
 * other request packets, its S section is empty and the payload sits in M. M holds one L entry per
 * config id, and each entry contains a CONFIGID field. With the default ids the body is an empty S
 * followed by M holding L(ClubSetting) and L(ThirdAppSetting).
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.apache.commons.lang.math.RandomUtils;
import org.xmlpull.v1.XmlSerializer;

public class UserConfigPacket extends Packet {
    private String userId, sessionId;
    /**
     * The same two ids are sent on every request, since neither the constructor nor any method
     * changes this array.
     */
    private String[] configIds = new String[]{"ClubSetting", "ThirdAppSetting"};// 会话配置，第三方应用配置,默认该两种

    public UserConfigPacket(String userId, String sessionId) {
        this.userId = userId;
        this.sessionId = sessionId;
    }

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
            xmlSerializer.text("MGetUserConfig");
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "SESSIONID");
            xmlSerializer.text(sessionId);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "USERID");
            xmlSerializer.text(userId);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "INDEX");
            // A random index from 0 to 99998, drawn anew on each toXml2 call.
            xmlSerializer.text(String.valueOf(RandomUtils.nextInt(99999)));
            xmlSerializer.endTag("", "F");

            xmlSerializer.endTag("", "H");
            xmlSerializer.startTag("", "B");
            xmlSerializer.startTag("", "S");
            xmlSerializer.endTag("", "S");
            xmlSerializer.startTag("", "M");

            // An empty array would leave M with no L entries.
            if (configIds != null) {
                for (String id : configIds) {
                    xmlSerializer.startTag("", "L");

                    xmlSerializer.startTag("", "F");
                    xmlSerializer.attribute("", "n", "CONFIGID");
                    xmlSerializer.text(id);
                    xmlSerializer.endTag("", "F");
                    xmlSerializer.endTag("", "L");
                }
            }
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
