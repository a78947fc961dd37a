/*
 * Builds the MGetClubUser request for the members of one club. The constructor keeps the user,
 * session and club ids. toXml2 writes the same R, H and B layout as the club-list request, with a
 * random INDEX. Its S section holds a single CLUBID field, and Packet.buildPacket later adds the
 * length header.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.apache.commons.lang.math.RandomUtils;
import org.xmlpull.v1.XmlSerializer;

public class GetClubUserPacket extends Packet {
    private final String packetName="IMReqClubMebLsitParket";
    private String sessionId;
    private String userId;
    private String clubId;
    private final String businessName="MGetClubUser";
    /**
     * The argument order is user, session, club, while QueryClubFilePacket takes club, session,
     * user. Swapping them compiles but puts the ids into the wrong fields.
     */
    public GetClubUserPacket(String userId,String sessionId,String clubId){
        this.userId=userId;
        this.sessionId=sessionId;
		this.clubId=clubId;
    }
    @Override
    public String toXml2() {
        StringWriter writer=new StringWriter();
        try{
            XmlSerializer serializer= Xml.newSerializer();
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8",true);
            serializer.startTag("", "R");
            serializer.startTag("", "H");
            serializer.startTag("","F");
            serializer.attribute("","n","SOURCE");
            serializer.text("MOBILE");
            serializer.endTag("", "F");

            serializer.startTag("","F");
            serializer.attribute("","n","BUSINESS");
            serializer.text("MGetClubUser");
            serializer.endTag("", "F");


            serializer.startTag("", "F");
            serializer.attribute("", "n", "SESSIONID");
            serializer.text(sessionId);
            serializer.endTag("", "F");

            serializer.startTag("", "F");
            serializer.attribute("", "n", "USERID");
            serializer.text(userId);
            serializer.endTag("", "F");
			
            serializer.startTag("","F");
            serializer.attribute("","n","INDEX");
            // A new random index from 0 to 99998 is drawn on each call.
            serializer.text(String.valueOf(RandomUtils.nextInt(99999)));
            serializer.endTag("","F");
            serializer.endTag("","H");

            serializer.startTag("", "B");
            serializer.startTag("", "S");

           // The club id is the only query parameter in the body.
           serializer.startTag("","F");
            serializer.attribute("","n","CLUBID");
            serializer.text(clubId);
             serializer.endTag("", "F");

            serializer.endTag("", "S");
            serializer.startTag("", "M");

            serializer.endTag("", "M");
            serializer.endTag("", "B");
            serializer.endTag("", "R");
            serializer.endDocument();
        }catch (Exception e)
        {
            // The failure is only printed, and the caller gets whatever text was written before
            // it.
            e.printStackTrace();
        }
        return writer.toString();
    }
}
