/*
 * Builds the MTransClubFile request for a file in a club, reading the file's details from a
 * PendingMessage. The header's INDEX is the pending message's temp id, not a random number. The
 * body sends the club id plus three values taken from PendingMessage getters.
 */
package com.zaltavio.hbzy.chat.packet;

import android.util.Xml;

import com.zaltavio.hbzy.chat.smack.PendingMessage;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class TransClubFilePacket extends Packet {
    private String clubId;
    private String userId;
    private String sessionId;
    private PendingMessage fileInfo;
    private final String businessName="MTransClubFile";
    /**
     * fileInfo is read on every toXml2 call, so changes made to it before sending appear in the
     * packet. A null fileInfo makes the getter calls throw; the catch swallows that and returns
     * the partial text.
     */
    public TransClubFilePacket(String userId,String sessionId,String clubId,PendingMessage fileInfo)
    {
        this.fileInfo=fileInfo;
        this.clubId=clubId;
        this.userId=userId;
        this.sessionId=sessionId;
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
            serializer.text("MTransClubFile");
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
            // The INDEX comes from getTempId(), which ties this request to that pending message.
            serializer.text(String.valueOf(fileInfo.getTempId()));
            serializer.endTag("","F");

            serializer.endTag("","H");

            serializer.startTag("","B");

            serializer.startTag("","S");

            serializer.startTag("","F");
            serializer.attribute("","n","CLUBID");
            serializer.text(clubId);
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","FILENAME");
            // FILENAME, FILESIZE and FILEUID are filled from getSenderId(), getContent() and
            // getCommId() in turn. The PendingMessage therefore has to carry the file's name, size
            // and uid in those slots.
            serializer.text(fileInfo.getSenderId());
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","FILESIZE");
            serializer.text(fileInfo.getContent());
            serializer.endTag("","F");

            serializer.startTag("","F");
            serializer.attribute("","n","FILEUID");
            serializer.text(fileInfo.getCommId());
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
