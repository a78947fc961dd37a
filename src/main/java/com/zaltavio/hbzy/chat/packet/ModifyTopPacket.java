/*
 * Builds the MModifyTop request, whose body names a TOPID, a message-type code for it and either
 * SET or CANCEL. toXml2 reads the private fields through the getters and stores its random INDEX
 * on the packet through setIndex. It is the only packet here that returns null when serialization
 * fails.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import java.io.StringWriter;

import org.apache.commons.lang.math.RandomUtils;
import org.xmlpull.v1.XmlSerializer;

public class ModifyTopPacket extends Packet {

    private boolean setFlag;
    private String topId;
    private int topIdType;
    private String sessionId;
    private String userId;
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
            serializer.text("MModifyTop");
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
            // The index is drawn and then stored with setIndex before it is written. That way the
            // inherited index field equals the INDEX just sent, and each call draws a new one.
            int index=RandomUtils.nextInt(99999);
            setIndex(index);
            serializer.text(String.valueOf(index));
            serializer.endTag("","F");

            serializer.endTag("","H");

            serializer.startTag("","B");

            serializer.startTag("","S");

            serializer.startTag("","F");
            serializer.attribute("","n","TOPID");
            // The value comes through getTopId, so a subclass overriding that getter changes what
            // is sent.
            serializer.text(getTopId());
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","TOPIDTYPE");
            // topIdType 0 gives PMSG, 1 gives CMSG, and any other value keeps TMSG. These numbers
            // are fixed here rather than taken from ChatMessage.ChatType.
            String message="TMSG";
            if(topIdType==0)
                message="PMSG";
            else if(topIdType==1)
                message="CMSG";
            serializer.text(message);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","SETTYPE");
            // A true setFlag sends SET, and false sends CANCEL.
            if(this.getSetFlag())
                serializer.text("SET");
            else
                serializer.text("CANCEL");
            serializer.endTag("","F");

            serializer.endTag("","S");

            serializer.startTag("","M");

            serializer.endTag("","M");

            serializer.endTag("","B");
            serializer.endTag("","R");
            serializer.endDocument();
        }catch (Exception e){
            e.printStackTrace();
            // Returning null here means Packet.buildPacket reaches its catch and produces an empty
            // string.
            return null;
        }
        return writer.toString();
    }

    public String getTopId() {
        return topId;
    }

    public boolean getSetFlag() {
        return setFlag;
    }
}
