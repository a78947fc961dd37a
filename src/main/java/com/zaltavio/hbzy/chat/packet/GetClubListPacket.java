/*
 * Builds the club-list request as XML for Packet.buildPacket to frame. The constructor keeps the
 * user and session ids. toXml2 writes an R root holding an H header and a B body. The header has
 * the source, the business code MGetClubInfo, both ids and a random index. In the body, an S
 * section asks with fixed GETTYPE and CLUBTYPE values and is followed by an empty M element.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.apache.commons.lang.math.RandomUtils;
import org.xmlpull.v1.XmlSerializer;

public class GetClubListPacket extends Packet {
    private String userId;
    private String sessionId;
    private final String packetName="IMReqClubListParket";
    private final String getType="OWN";
    private final String clubType="ALL";
    private final String businessName="MGetClubInfo";
    /**
     * Both ids are written as element text each time toXml2 runs, so they must be set by
     * construction.
     */
    public GetClubListPacket(String userID,String sessionId){
        this.userId=userID;
        this.sessionId=sessionId;
    }

    @Override
    public String toXml2() {
        // The writer is returned even when serialization stops partway, so a failure hands back
        // whatever prefix was already written.
        StringWriter writer =new StringWriter();
        try{
            XmlSerializer serializer= Xml.newSerializer();
            serializer.setOutput(writer);
            // Passing true makes the declaration carry a standalone attribute, which
            // Packet.buildPacket strips before it measures the byte size.
            serializer.startDocument("UTF-8",true);
            serializer.startTag("","R");
            serializer.startTag("","H");

            serializer.startTag("","F");
            serializer.attribute("","n","SOURCE");
            serializer.text("MOBILE");
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","BUSINESS");
            serializer.text("MGetClubInfo");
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
            // INDEX is drawn anew on each call from 0 to 99998, because nextInt(n) excludes n. Two
            // calls on the same packet therefore send different indexes.
            serializer.text(String.valueOf(RandomUtils.nextInt(99999)));
            serializer.endTag("","F");
            serializer.endTag("","H");

            serializer.startTag("","B");

            serializer.startTag("","S");
            serializer.startTag("","F");
            serializer.attribute("","n","GETTYPE");
            serializer.text("OWN");
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","CLUBTYPE");
            serializer.text("ALL");
            serializer.endTag("","F");

            serializer.endTag("","S");

            // The M element is written empty, as in every packet of this package.
            serializer.startTag("","M");
            serializer.endTag("","M");

            serializer.endTag("","B");
            serializer.endTag("","R");
            serializer.endDocument();
        }catch (Exception e)
        {
            // Errors are only printed, so callers receive the partial text instead of an
            // exception.
            e.printStackTrace();
        }
        return writer.toString();
    }
}
