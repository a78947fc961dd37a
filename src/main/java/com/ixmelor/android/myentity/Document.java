/*
 * Serializable value object for one document record: private fields hold identifiers, title,
 * channel and timing strings, a status and an enable flag, each exposed by a plain getter and
 * setter with no checks or conversion.
 */
package com.ixmelor.android.myentity;

import java.io.Serializable;

public class Document implements Serializable {
    /**
     * A fixed value keeps a serialized Document readable after the class changes, as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -7873922305150783080L;

    private String meetingPlace;
    private String pageId;
    private String channelId;
    private String channel;
    private String titl;
    private String tfrm;
    private String url;
    private String aid;
    /**
     * Time values are kept as raw strings; nothing here parses or checks their format.
     */
    private String crtm;
    private String autm;
    /**
     * 公告开始时间
     */
    private String bgtm;
    /**
     * 公告结束时间
     */
    private String edtm;
    /**
     * 频道显示属性标签
     */
    private String attrLable;


    /**
     * Stored as an int and returned unchanged; this class gives no meaning to its values.
     */
    private int enable;

    private String additon;
    /**
     * Like enable, status is a plain int that starts at 0 for a new object.
     */
    private int status;
    /**
     * 可见分组
     */
    private String pms;

    public int getStatus() {
        return status;
    }

    public void setStatus(int attrValue) {
        this.status = attrValue;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String id) {
        this.pageId = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getTitl() {
        return titl;
    }

    public void setTitl(String titl) {
        this.titl = titl;
    }

    public String getTfrm() {
        return tfrm;
    }

    public void setTfrm(String tfrm) {
        this.tfrm = tfrm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCrtm() {
        return crtm;
    }

    public void setCrtm(String crtm) {
        this.crtm = crtm;
    }

    public String getAutm() {
        return autm;
    }

    public void setAutm(String autm) {
        this.autm = autm;
    }

    public String getBgtm() {
        return bgtm;
    }

    public void setBgtm(String bgtm) {
        this.bgtm = bgtm;
    }

    public String getEdtm() {
        return edtm;
    }

    public void setEdtm(String edtm) {
        this.edtm = edtm;
    }

    public String getAttrLable() {
        return attrLable;
    }

    public void setAttrLable(String attrLable) {
        this.attrLable = attrLable;
    }

    public String getAdditon() {
        return additon;
    }

    public void setAdditon(String additon) {
        this.additon = additon;
    }

    public String getPms() {
        return pms;
    }

    public void setPms(String pms) {
        this.pms = pms;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getMeetingPlace() {
        return meetingPlace;
    }

    public void setMeetingPlace(String meetingPlace) {
        this.meetingPlace = meetingPlace;
    }

}
