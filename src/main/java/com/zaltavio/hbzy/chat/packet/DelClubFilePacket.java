/*
 * Builds the MDelClubFile request that deletes a club file described by a PendingMessage. The
 * header INDEX and the body FILEID are both read from that object when toXml2 runs, not when the
 * packet is built. Any change to the PendingMessage between construction and serialisation
 * therefore shows up in the XML. The constructor leaves defaultPacket untouched.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import com.zaltavio.hbzy.chat.smack.PendingMessage;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class DelClubFilePacket extends Packet {
    private final String packetName = "MDelClubFile";
    private PendingMessage clubFile;
    private String clubId;
    private String userId;
    private String sessionId;

    /**
     * clubFile must be non-null by the time toXml2 runs. A null one makes its getter calls throw;
     * the exception is caught, and the output stops partway.
     */
    public DelClubFilePacket(String userId, String sessionId, String clubId, PendingMessage clubFile) {
        this.clubFile = clubFile;
        this.clubId = clubId;
        this.userId = userId;
        this.sessionId = sessionId;
    }

    @Override
    public String toXml2() {
        StringWriter writer = new StringWriter();
        try {
            XmlSerializer xmlSerializer = Xml.newSerializer();
            //把xml文件写到writer流中保存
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
            xmlSerializer.text("MDelClubFile");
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
            // INDEX is the pending message's temp id, not a random number, so the request index
            // follows that message.
            xmlSerializer.text(String.valueOf(clubFile.getTempId()));
            xmlSerializer.endTag("", "F");

            xmlSerializer.endTag("", "H");
            xmlSerializer.startTag("", "B");
            xmlSerializer.startTag("", "S");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "CLUBID");
            xmlSerializer.text(clubId);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "FILEID");
            // The file id sent is the pending message's local id.
            xmlSerializer.text(clubFile.getLocalId());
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
