/*
 * Public-field holder for one fetched document: title, HTML content and id, plus DocumentItem
 * lists for opinions, attributes, attachments, texts, tables and images. Every field starts null
 * until assigned.
 */
package com.zaltavio.hbzy.newCms.document;

import java.util.ArrayList;

public class Document2 {

    public String title;//标题
    public String content;//内容（HTML代码内容)
    public String id;//id

    public ArrayList<DocumentItem> forwardOpinions;//转发意见
    public ArrayList<DocumentItem> approvalOpinions;//批转意见
    public ArrayList<DocumentItem> extraAttributes;//附加属性
    public ArrayList<DocumentItem> attachments;//附件
    public String author;
    public String summary;
    public ArrayList<DocumentItem> texts;
    public ArrayList<DocumentItem> tables;
    public ArrayList<DocumentItem> images;
}
