/*
 * Builds the MHeart keep-alive message from the user and session ids. Its header uses the fixed
 * INDEX 01 and VERSION 2.0. Its body is an S section with one empty, unnamed F element, followed
 * by the empty M element.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class HeartbeatPacket extends Packet{
    private final String packetName="heartPacket";
    private String userId;
    private String sessionId;
    /**
     * The arguments come as user id then session id, the same order as GetClubListPacket.
     */
    public HeartbeatPacket(String userID,String sessionId){
        this.sessionId=sessionId;
        this.userId=userID;
    }
    @Override
    public String toXml2() {
        StringWriter writer =new StringWriter();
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
            serializer.text("MHeart");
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
            // INDEX is fixed at 01, so every heartbeat carries the same index, unlike the packets
            // that draw a random one.
            serializer.text("01");
            serializer.endTag("","F");
            serializer.startTag("","F");
            serializer.attribute("","n","VERSION");
            serializer.text("2.0");
            serializer.endTag("","F");
            serializer.endTag("","H");
            serializer.startTag("","B");
            serializer.startTag("","S");
            // This F element has no n attribute and no text.
            serializer.startTag("","F");
            serializer.endTag("","F");
            serializer.endTag("","S");
            serializer.startTag("","M");
            serializer.endTag("","M");
            serializer.endTag("","B");
            serializer.endTag("","R");
            serializer.endDocument();
        }catch (Exception e)
        {
            // The failure is only printed.
            e.printStackTrace();
        }


        // After a failure the caller gets the partial text, which Packet.buildPacket still frames.
        return writer.toString();
    }
}
