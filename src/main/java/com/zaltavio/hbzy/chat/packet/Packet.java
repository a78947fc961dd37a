/*
 * Frames the XML from each subclass's toXml2 into a text message. buildPacket serializes the XML,
 * logs it and removes the standalone attribute from the declaration. It then prefixes a header
 * made of a protocol tag, the body's UTF-8 byte length and two reserved fields.
 */
package com.zaltavio.hbzy.chat.packet;

import com.orhanobut.logger.Logger;
import com.ixmelor.android.LogTracker;

public abstract class Packet {
    private String protocolTag = "ZYIM";
    private String reserved1 = "0000";
    private String reserved2 = "0000";
    /**
     * ModifyTopPacket stores its sent INDEX here through setIndex.
     */
    protected int index;
    public String defaultPacket = "defaultParket";

    public void setIndex(int index) {
        this.index = index;
    }

    public String buildPacket() {
        String p = null;
        try {
            p = this.toXml2();
            Logger.xml(p);
            LogTracker.INSTANCE.sendMinaMessage(p);
            // This runs after logging, so the logs keep the standalone attribute. The size is
            // measured after it, so the header counts the bytes that are actually sent.
            p = p.replaceAll("encoding='UTF-8' standalone='yes'", "encoding='UTF-8'");
            int size = p.getBytes("UTF-8").length;
            // header: tag, byte length of the body, two reserved fields
            if (size < 10000) {
                // For example, a 512-byte body gives "ZYIM 51200000000" followed by the XML, and a
                // 2048-byte body gives "ZYIM204800000000" followed by the XML. A body of 10000
                // bytes or more yields an empty string.
                if (size < 1000) {
                    p = protocolTag + " " + size + reserved1 + reserved2 + p;
                } else {
                    p = protocolTag + size + reserved1 + reserved2 + p;
                }
            } else {
                p = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a null returned by toXml2, ends as an empty string.
            p = "";
        }
        return p;

    }

    public abstract String toXml2();
}
