/*
 * Builds the MLogin request and provides a holder for device details. The header carries an empty
 * session id, a fixed index 01 and a version of 2.0. The body repeats the user id and adds the
 * login info string. DeviceInfo is a separate holder of platform, manufacturer, model, OS version
 * and app version, filled in when it is constructed.
 */
package com.zaltavio.hbzy.chat.packet;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class LoginPacket extends Packet {
    private final String packetName = "loginPacket";
    private String userId;
    private String password;
    private String loginInfo;

    /**
     * The constructor sets the inherited defaultPacket to loginPacket.
     */
    public LoginPacket(String userId, String password, String loginInfo) {
        this.userId = userId;
        this.password = password;
        this.loginInfo = loginInfo;
        initPacketName();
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
            xmlSerializer.text("MLogin");
            xmlSerializer.endTag("", "F");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "SESSIONID");
            // The session id is written as an empty string in this request.
            xmlSerializer.text("");
            xmlSerializer.endTag("", "F");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "USERID");
            xmlSerializer.text(userId);
            xmlSerializer.endTag("", "F");

            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "INDEX");
            // INDEX and VERSION are constants here, so every login request carries the same two
            // values.
            xmlSerializer.text("01");
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "VERSION");
            xmlSerializer.text("2.0");
            xmlSerializer.endTag("", "F");


            xmlSerializer.endTag("", "H");
            xmlSerializer.startTag("", "B");
            xmlSerializer.startTag("", "S");

            // USERID is written twice, once in the header and again in the body.
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "USERID");
            xmlSerializer.text(userId);
            xmlSerializer.endTag("", "F");
            xmlSerializer.startTag("", "F");
            xmlSerializer.attribute("", "n", "LOGININFO");
            xmlSerializer.text(loginInfo);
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

    public void initPacketName() {
        this.defaultPacket = packetName;
    }

    /**
     * Field values are read once, when an instance is created. deviceId holds the value returned
     * by getManufacturer.
     */
    public static class DeviceInfo {
        public String platform = "Android";
        public String deviceId = com.ixmelor.android.util.DeviceInfo.getManufacturer();
        public String model = com.ixmelor.android.util.DeviceInfo.getModel();
        public String osVersion = com.ixmelor.android.util.DeviceInfo.getOsVersion();
        public String appVersion;

        /**
         * appVersion is the versionName of this app's own package. If the lookup throws
         * NameNotFoundException, appVersion stays null.
         */
        public DeviceInfo(Context context) {
            PackageManager pm = context.getPackageManager();
            try {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }
}
