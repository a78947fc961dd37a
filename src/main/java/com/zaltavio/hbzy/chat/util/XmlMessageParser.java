/*
 * Turns XML packets from the chat server into model objects using an Android pull parser.
 * parseMessage reads a packet of F fields and L records into one IMRecEntity. F fields, named by
 * their n attribute, fill the entity's header. The header's BUSINESS value decides which record
 * type an L element opens and where a field name shared by several record types is stored. Each
 * closing L appends its record to a list. parseFileInfo and parseFileDetail each read a body
 * element and its children into one model object. All three methods feed their text through
 * openUtf8Stream, catch parse failures, and return whatever was built before the failure.
 */
package com.zaltavio.hbzy.chat.util;

import android.text.TextUtils;
import android.util.Xml;

import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.chat.model.ChatMessage2;
import com.zaltavio.hbzy.chat.model.Message2;
import com.zaltavio.hbzy.chat.smack.ChatHistoryMsg;
import com.zaltavio.hbzy.chat.smack.ChatMsgCount;
import com.zaltavio.hbzy.chat.smack.ChatRoomInfo;
import com.zaltavio.hbzy.chat.smack.ClubUser;
import com.zaltavio.hbzy.chat.smack.IMRecEntity;
import com.zaltavio.hbzy.chat.smack.ImRecMeta;
import com.zaltavio.hbzy.chat.smack.MessageRecord;
import com.zaltavio.hbzy.chat.smack.PendingMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import timber.log.Timber;

/**
 * Xml解析
 */
public abstract class XmlMessageParser {

    /**
     * 解析聊天消息xml包
     */
    public static IMRecEntity parseMessage(String message) {
        // A single forward pass. Each record variable below holds at most one open record of its
        // kind: it is set when an L starts and cleared when that L ends.
        XmlPullParser parser = Xml.newPullParser();
        // The first event is START_DOCUMENT, so this stays null only if the parser fails before
        // the first loop iteration.
        IMRecEntity imRecEntity = null;

        ChatRoomInfo imRoomInfo = null;
        ChatMsgCount chatMsgCount = null;
        ChatHistoryMsg chatHistoryMsg = null;
        ClubUser clubUser = null; // 群组用户
        com.zaltavio.hbzy.chat.smack.ChatConstants chatConstants = null; // 用户信息
        ImRecMeta imRecMeta = null; // 用户配置
        PendingMessage pendingMessage = null; // 群组文件夹和文件
        MessageRecord messageRecord = null; // 个人文件夹和文件

        // Collects one record per closed L element, in document order.
        List<Object> objects = null;
        try {
            // The text is encoded to UTF-8 bytes, and the parser is told the same encoding, so the
            // characters are decoded the way they were encoded.
            parser.setInput(openUtf8Stream(message, "UTF-8"), "UTF-8");
            // 获取事件类型
            int eventType = parser.getEventType();
            // 判断当前事件是否为文档结束事件
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        // 声明解析后存放的实体对象
                        imRecEntity = new IMRecEntity();
                        objects = new ArrayList<>();
                        imRecEntity.setMulArg(objects);
                        break;
                    case XmlPullParser.START_TAG:
                        // 判断当前标签对象
                        if (parser.getName().equals("S")) {
                            if ("SetUserConfig".equals(imRecEntity.getBusiness())) {
                                imRecMeta = new ImRecMeta();
                                imRecEntity.setSingleArg(imRecMeta);
                            }
                        } else if (parser.getName().equals("L")) {
                            if (imRecEntity.getBusiness().equals("MGetClubInfoRet")) {
                                imRoomInfo = new ChatRoomInfo();
                            } else if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                    || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                chatMsgCount = new ChatMsgCount();
                            } else if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                    || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) {
                                // A history record copies commId and chat type from the header at
                                // the moment its L opens. COMMID and MSGTYPE therefore have to
                                // appear before the records to reach them.
                                chatHistoryMsg = new ChatHistoryMsg();
                                chatHistoryMsg.setCommId(imRecEntity.getCommId());
                                chatHistoryMsg
                                        .setChatTypeFromString(imRecEntity.getMsgType());
                            } else if (imRecEntity.getBusiness().equals("MGetClubUserRet")) {
                                clubUser = new ClubUser();
                            } else if (imRecEntity.getBusiness().equals("MGetUserInfoRet")) {
                                chatConstants = new com.zaltavio.hbzy.chat.smack.ChatConstants();
                            } else if ("MGetUserConfigRet".equals(imRecEntity.getBusiness())) {
                                imRecMeta = new ImRecMeta();
                            } else if ("MQueryClubFileRet".equals(imRecEntity.getBusiness())) {
                                pendingMessage = new PendingMessage();
                            } else if ("MQueryPFileRet".equals(imRecEntity.getBusiness())) {
                                messageRecord = new MessageRecord();
                            }
                        } else if (parser.getName().equals("F")) {
                            // Only the first attribute is checked. An F element must carry at
                            // least one attribute, and the first must be named n (in any letter
                            // case), with its value naming the field. F elements whose first
                            // attribute is named otherwise are skipped.
                            if (parser.getAttributeName(0).equalsIgnoreCase("n")) {
                                String attributeValue = parser.getAttributeValue(0);
                                if (attributeValue.equals("SOURCE")) {
                                    // Every field below reads its value the same way. next() moves
                                    // from the F start tag to its text, and getText() reads that
                                    // text. The loop's own next() then moves on; the F end tag it
                                    // reaches is harmless, because only L end tags are acted on.
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setSource(text);
                                } else if (attributeValue.equals("BUSINESS")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setBusiness(text);
                                } else if (attributeValue.equals("SESSIONID")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setSessionId(text);
                                } else if (attributeValue.equals("INDEX")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setIndex(text);
                                } else if (attributeValue.equals("USERID")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setUserId(text);
                                } else if (attributeValue.equals("RESULTCODE")) {
                                    parser.next();
                                    String text = parser.getText();
                                    // TextUtils.isEmpty treats null and "" alike, so an absent
                                    // code becomes 0. For example, "200" parses to 200.
                                    if (TextUtils.isEmpty(text)) {
                                        imRecEntity.setResultCode(0);
                                    } else {
                                        // Non-numeric text such as "OK" throws
                                        // NumberFormatException. The outer catch absorbs it, and
                                        // the entity is returned as filled up to this field.
                                        int resultCode = Integer.parseInt(text);
                                        imRecEntity.setResultCode(resultCode);
                                    }
                                } else if (attributeValue.equals("RESULTINFO")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setResultInfo(text);
                                } else if (attributeValue.equals("NOWPACKS")) {
                                    parser.next();
                                    String text = parser.getText();
                                    // The packet counts have no empty check. Their text must be a
                                    // decimal integer, or the parse ends here with the entity
                                    // filled so far.
                                    int num = Integer.parseInt(text);
                                    imRecEntity.setNowParks(num);
                                } else if (attributeValue.equals("TATPACKS")) {
                                    parser.next();
                                    String text = parser.getText();
                                    int num = Integer.parseInt(text);
                                    imRecEntity.setTatParks(num);
                                } else if (attributeValue.equals("MESSAGEID")) {
                                    parser.next();
                                    String messageId = parser.getText();
                                    // In history packets the message id belongs to the currently
                                    // open record. In every other packet it is a header field.
                                    if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                            || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) {
                                        chatHistoryMsg.setMsgId(messageId);
                                    } else {
                                        imRecEntity.setMsgId(messageId);
                                    }
                                } else if (attributeValue.equals("SENDDATE") || attributeValue.equals("SETTIME")) { // 有些是SENDDATE,有些是SETTIME,统一
                                    // SENDDATE and SETTIME are treated as one field. Its target
                                    // depends on the business: the count record's send date, the
                                    // history record's message time, the club-file record's server
                                    // message id, or otherwise the header.
                                    parser.next();
                                    String sendDate = parser.getText();
                                    if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setSendDate(sendDate);
                                    } else if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                            || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) {
                                        chatHistoryMsg.setMsgTime(sendDate);
                                    } else if ("MQueryClubFileRet".equals(imRecEntity.getBusiness())) {
                                        pendingMessage.setServerMsgId(sendDate);
                                    } else {
                                        imRecEntity.setSendDate(sendDate);
                                    }
                                } else if (attributeValue.equals("TOUSER")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setToUser(text);
                                } else if (attributeValue.equals("TOCLUB")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setToClub(text);
                                } else if (attributeValue.equals("TOTHIRD")) {
                                    parser.next();
                                    String text = parser.getText();
                                    imRecEntity.setToThird(text);
                                } else if (attributeValue.equals("MSGTYPE")) {
                                    parser.next();
                                    String text = parser.getText();
                                    // In count packets, MSGTYPE is the record's chat type.
                                    // Elsewhere it sets the header type, which history records
                                    // copy when their L opens.
                                    if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setChatType(text);
                                    } else {
                                        imRecEntity.setMsgType(text);
                                    }
                                } else if (attributeValue.equals("CONTENT")) {
                                    parser.next();
                                    String content = parser.getText();
                                    // In count packets the content becomes the record's newest
                                    // content. In history packets it goes to the open record, and
                                    // elsewhere to the header.
                                    if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setNewestContent(content);
                                    } else if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                            || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) {
                                        chatHistoryMsg.setContent(content);
                                    } else {
                                        imRecEntity.setContent(content);
                                    }
                                } else if (attributeValue.equals("LOGTYPE")) {
                                    parser.next();
                                    String logType = parser.getText();
                                    if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                            || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) {
                                        chatHistoryMsg.setLogType(logType);
                                    } else {
                                        imRecEntity.setLogType(logType);
                                    }
                                } else if (attributeValue.equals("TITLE")) {
                                    parser.next();
                                    String title = parser.getText();
                                    // In count packets, TITLE and CONTENT write the same
                                    // newest-content field, so the later one in the record wins.
                                    // For example, CONTENT "hi" followed by TITLE "Notice" leaves
                                    // "Notice". TITLE is dropped for every other business.
                                    if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setNewestContent(title);
                                    }
                                } else if ("SORT".equals(attributeValue)) {
                                    parser.next();
                                    String sort = parser.getText();
                                    // SORT is kept only for count records and ignored in other
                                    // packets.
                                    if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setSort(sort);
                                    }
                                } else if (attributeValue.equals("CONTENTTYPE")) {
                                    parser.next();
                                    String text = parser.getText();
                                    // CONTENTTYPE follows the same three-way routing as CONTENT:
                                    // count record, history record, or header.
                                    if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setNewestContentType(text);
                                    } else if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                            || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) {
                                        chatHistoryMsg.setContentType(text);
                                    } else {
                                        imRecEntity.setContentType(text);
                                    }
                                } else if (attributeValue.equals("CLUBID")) {
                                    parser.next();
                                    // In club-info packets, CLUBID belongs to the open room record
                                    // and is dropped when none is open. For other businesses it is
                                    // a header field.
                                    if (imRecEntity.getBusiness().equals("MGetClubInfoRet")) {
                                        if (imRoomInfo != null)
                                            imRoomInfo.setRoomId(parser.getText());
                                    } else {
                                        imRecEntity.setClubId(parser.getText());
                                    }
                                } else if (attributeValue.equals("CLUBNAME")) { // 群组名称
                                    parser.next();
                                    // The club-info fields below are copied only while a room
                                    // record is open. Outside an L they are skipped instead of
                                    // failing.
                                    if (imRoomInfo != null)
                                        imRoomInfo.setRoomName(parser.getText());
                                } else if (attributeValue.equals("CLUBNOTE")) { // 群组描述
                                    parser.next();
                                    if (imRoomInfo != null)
                                        imRoomInfo.setAvatar(parser.getText());
                                } else if (attributeValue.equals("CLUBTYPE")) {
                                    parser.next();
                                    // The CLUBTYPE text must be an integer, or Integer.valueOf
                                    // throws and ends the parse.
                                    if (imRoomInfo != null)
                                        imRoomInfo.setMemberCount(Integer.valueOf(parser.getText()));
                                } else if (attributeValue.equals("ROOTUID")) {
                                    parser.next();
                                    if (imRoomInfo != null)
                                        imRoomInfo.setDescription(parser.getText());
                                } else if (attributeValue.equals("ICON")) {
                                    parser.next();
                                    if (imRoomInfo != null)
                                        imRoomInfo.setNotice(parser.getText());
                                } else if (attributeValue.equals("COMMID")) {
                                    parser.next();
                                    String text = parser.getText();
                                    // COMMID is stored on the record in count packets. Otherwise
                                    // it is a header field, which later history records copy.
                                    if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setCommId(text);
                                    } else {
                                        imRecEntity.setCommId(text);
                                    }
                                } else if (attributeValue.equals("ROWCOUNT")) {
                                    parser.next();
                                    String rowCount = parser.getText();
                                    // ROWCOUNT, NEWROWCOUNT and MAXID write to the count record
                                    // without checking the business. They are only valid inside
                                    // the L records of MGetMsgCountRet or MGetMsgCountARet
                                    // packets.
                                    chatMsgCount.setRowCount(rowCount);
                                } else if (attributeValue.equals("NEWROWCOUNT")) {
                                    parser.next();
                                    String newRowCount = parser.getText();
                                    chatMsgCount.setNewRowCount(newRowCount);
                                } else if (attributeValue.equals("MAXID")) {
                                    parser.next();
                                    String maxId = parser.getText();
                                    chatMsgCount.setMaxId(maxId);
                                } else if (attributeValue.equals("SENDER")) {
                                    parser.next();
                                    String senderId = parser.getText();
                                    // SENDER goes to the open history or count record. In any
                                    // other packet it is dropped.
                                    if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                            || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) {
                                        chatHistoryMsg.setSenderId(senderId);
                                    } else if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                            || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                        chatMsgCount.setSenderId(senderId);
                                    }
                                } else if (attributeValue.equals("CLUBUSER")) {
                                    parser.next();
                                    // CLUBUSER and USERTYPE fill the club user opened for
                                    // MGetClubUserRet. USERTYPE must be an integer.
                                    clubUser.setUserId(parser.getText());
                                } else if (attributeValue.equals("USERTYPE")) {
                                    parser.next();
                                    int userType = Integer.valueOf(parser.getText());
                                    clubUser.setUserType(userType);
                                } else if (attributeValue.equals("ID")) {
                                    parser.next();
                                    // ID, SH, IC, SS and MS fill the user-info record opened for
                                    // MGetUserInfoRet. SS and MS are parsed as integers into the
                                    // two kind fields.
                                    chatConstants.setTitle(parser.getText());
                                } else if (attributeValue.equals("SH")) {
                                    parser.next();
                                    chatConstants.setUrl(parser.getText());
                                } else if (attributeValue.equals("IC")) {
                                    parser.next();
                                    chatConstants.setIcon(parser.getText());
                                } else if (attributeValue.equals("SS")) {
                                    parser.next();
                                    int kindA = Integer.valueOf(parser.getText());
                                    chatConstants.setKindA(kindA);
                                } else if (attributeValue.equals("MS")) {
                                    parser.next();
                                    int kindB = Integer.valueOf(parser.getText());
                                    chatConstants.setKindB(kindB);
                                } else if ("CONFIGID".equals(attributeValue)) {
                                    parser.next();
                                    // The CONFIG fields fill whichever ImRecMeta is open. It was
                                    // opened either by an S element in a SetUserConfig packet or
                                    // by an L in an MGetUserConfigRet packet.
                                    imRecMeta.setTitle(parser.getText());
                                } else if ("CONFIGNAME".equals(attributeValue)) {
                                    parser.next();
                                    imRecMeta.setSummary(parser.getText());
                                } else if ("CONFIGS".equals(attributeValue)) {
                                    parser.next();
                                    imRecMeta.setDetail(parser.getText());
                                } else if ("CONFIGVERSION".equals(attributeValue)) {
                                    parser.next();
                                    imRecMeta.setNote(parser.getText());
                                } else if ("FILEID".equals(attributeValue)) {
                                    parser.next();
                                    // FILEID is routed by business: to the club-file record's
                                    // local id, to the personal-file record's commId, or otherwise
                                    // to the header's file id.
                                    if ("MQueryClubFileRet".equals(imRecEntity.getBusiness())) {
                                        pendingMessage.setLocalId(parser.getText());
                                    } else if ("MQueryPFileRet".equals(imRecEntity.getBusiness())) {
                                        messageRecord.setCommId(parser.getText());
                                    } else {
                                        imRecEntity.setFileId(parser.getText());
                                    }
                                } else if ("FILENAME".equals(attributeValue)) {
                                    parser.next();
                                    if ("MQueryClubFileRet".equals(imRecEntity.getBusiness())) {
                                        // FILENAME and FILESIZE are stored only for the two
                                        // file-query businesses and are ignored in other packets.
                                        pendingMessage.setSenderId(parser.getText());
                                    } else if ("MQueryPFileRet".equals(imRecEntity.getBusiness())) {
                                        messageRecord.setContent(parser.getText());
                                    }
                                } else if ("FILESIZE".equals(attributeValue)) {
                                    parser.next();
                                    if ("MQueryClubFileRet".equals(imRecEntity.getBusiness())) {
                                        pendingMessage.setContent(parser.getText());
                                    } else if ("MQueryPFileRet".equals(imRecEntity.getBusiness())) {
                                        messageRecord.setMsgTime(parser.getText());
                                    }
                                } else if ("FILEUID".equals(attributeValue)) {
                                    parser.next();
                                    // FILEUID and SENDUID write to the club-file record with no
                                    // business check. They belong inside MQueryClubFileRet
                                    // records.
                                    pendingMessage.setCommId(parser.getText());
                                } else if ("SENDUID".equals(attributeValue)) {
                                    parser.next();
                                    pendingMessage.setContentType(parser.getText());
                                } else if ("ISDIR".equals(attributeValue)) {
                                    parser.next();
                                    // ISDIR, UTIME and UPPATH write to the personal-file record
                                    // with no business check. They belong inside MQueryPFileRet
                                    // records.
                                    messageRecord.setContentTypeCode(parser.getText());
                                } else if ("UTIME".equals(attributeValue)) {
                                    parser.next();
                                    messageRecord.setExtra(parser.getText());
                                } else if ("UPPATH".equals(attributeValue)) {
                                    parser.next();
                                    messageRecord.setSenderId(parser.getText());
                                } else if ("REALID".equals(attributeValue)) {
                                    parser.next();
                                    // Outside personal-file packets, REALID writes the same header
                                    // file id as FILEID, so the later of the two wins. For
                                    // example, FILEID "a" followed by REALID "b" leaves "b".
                                    if ("MQueryPFileRet".equals(imRecEntity.getBusiness())) {
                                        messageRecord.setMsgId(parser.getText());
                                    } else {
                                        imRecEntity.setFileId(parser.getText());
                                    }
                                }
                            }

                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // 判断当前标签是否结束标签
                        if (parser.getName().equals("L")) {
                            if (imRecEntity.getBusiness().equals("MGetClubInfoRet")) {
                                objects.add(imRoomInfo);
                                imRoomInfo = null;
                            } else if (imRecEntity.getBusiness().equals("MGetMsgCountRet")
                                    || imRecEntity.getBusiness().equals("MGetMsgCountARet")) {
                                objects.add(chatMsgCount);
                                chatMsgCount = null;
                            } else if (imRecEntity.getBusiness().equals("MGetMsgARet")
                                    || imRecEntity.getBusiness().equals("MGetMsgHistoryRet")) { // 返回1条1条消息
                                objects.add(chatHistoryMsg);
                                chatHistoryMsg = null;
                            } else if (imRecEntity.getBusiness().equals("MGetClubUserRet")) {
                                objects.add(clubUser);
                                clubUser = null;
                            } else if (imRecEntity.getBusiness().equals("MGetUserInfoRet")) {
                                objects.add(chatConstants);
                                chatConstants = null;
                            } else if ("MGetUserConfigRet".equals(imRecEntity.getBusiness())) {
                                objects.add(imRecMeta);
                                imRecMeta = null;
                            } else if ("MQueryClubFileRet".equals(imRecEntity.getBusiness())) {
                                objects.add(pendingMessage);
                                pendingMessage = null;
                            } else if ("MQueryPFileRet".equals(imRecEntity.getBusiness())) {
                                objects.add(messageRecord);
                                messageRecord = null;
                            }
                        }
                        break;
                }
                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
        } catch (Throwable e) {
            // Any Throwable is logged and swallowed, whether it comes from malformed XML or a
            // non-numeric number field. The caller receives the partly filled entity, or null.
            Timber.e(e);
        }
        return imRecEntity;
    }

    /**
     * Wraps the text's bytes in an in-memory stream. Closing a ByteArrayInputStream has no effect,
     * so the returned stream can still be read. With an unsupported encoding name the method
     * returns null.
     */
    private static InputStream openUtf8Stream(String message, String coding) {
        InputStream stream = null;
        try {
            stream = new ByteArrayInputStream(message.getBytes(coding));
            stream.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream;
    }


    /**
     * 获取文件信息结构
     */
    public static Message2 parseFileInfo(String xml) {
        // Input rejected by StringUtils.hasText returns null without being parsed.
        if (!StringUtils.hasText(xml))
            return null;
        Message2 message = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(openUtf8Stream(xml, "UTF-8"), "UTF-8");
            // 获取事件类型
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // A body element starts a new Message2. A later body replaces it, so only
                        // the last one is returned.
                        if (name.equals("body")) {
                            message = new Message2();
                        } else if (name.equals("NAME")) {
                            parser.next();
                            message.setReceiver(parser.getText());
                        } else if (name.equals("SIZE")) {
                            parser.next();
                            message.setSender(parser.getText());
                        } else if (name.equals("ID")) {
                            parser.next();
                            message.setContent(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when no body element appeared, or when parsing failed before one.
        return message;
    }

    /**
     * 获取文件详细
     */
    public static ChatMessage2 parseFileDetail(String xml) {
        // Input rejected by StringUtils.hasText returns null without being parsed.
        if (!StringUtils.hasText(xml))
            return null;
        ChatMessage2 message = null;
        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(openUtf8Stream(xml, "UTF-8"), "UTF-8");
            // 获取事件类型
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String name = null;
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        name = parser.getName();
                        // A body element starts a new ChatMessage2. A later body replaces it, so
                        // only the last one is returned.
                        if (name.equals("body")) {
                            message = new ChatMessage2();
                        } else if (name.equals("NAME")) {
                            parser.next();
                            message.setName(parser.getText());
                        } else if (name.equals("SIZE")) {
                            parser.next();
                            message.setSize(parser.getText());
                        } else if (name.equals("ID")) {
                            parser.next();
                            message.setId(parser.getText());
                        } else if (name.equals("LEN")) {
                            parser.next();
                            message.setBody(parser.getText());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                // 进入下一个元素并触发相应事件
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when no body element appeared, or when parsing failed before one.
        return message;
    }

}
