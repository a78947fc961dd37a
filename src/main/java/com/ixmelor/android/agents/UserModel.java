/*
 * Serializable bean holding a user's contact profile: id, email, phone, department, name, address,
 * a social account with an integer state, parent department, avatar and a list of phone entries.
 * It has only plain fields with getters and setters, and no logic beyond toString.
 */
package com.ixmelor.android.agents;

import java.io.Serializable;
import java.util.List;

/**
 * Without a declared serialVersionUID the JVM computes one from the class shape, so adding or
 * changing fields makes earlier serialized instances unreadable.
 */
@SuppressWarnings("serial")
public class UserModel implements Serializable {

    private String userid;
    private String useremail;
    private String usertel;
    private String userdeptname;
    private String username;
    private String useraddress;

    private String userwx;
    private int userwxstate;

    private String parentPartmentId;
    private String avatarUrl;

    /**
     * Lists the contact fields and the phone list but leaves out parentPartmentId and avatarUrl.
     */
    @Override
    public String toString() {
        return "UserModel [userid=" + userid + ", useremail=" + useremail
                + ", usertel=" + usertel + ", userdeptname=" + userdeptname
                + ", username=" + username + ", useraddress=" + useraddress
                + ", userwx=" + userwx + ", userwxstate=" + userwxstate
                + ", phonemodellist=" + phonemodellist + "]";
    }

    /**
     * Stored and returned by reference; serializing this model needs the list and its
     * PhoneShowModel elements to be serializable.
     */
    private List<PhoneShowModel> phonemodellist;

    public String getParentPartmentId() {
        return parentPartmentId;
    }

    public void setParentPartmentId(String parentPartmentId) {
        this.parentPartmentId = parentPartmentId;
    }

    public List<PhoneShowModel> getPhonemodellist() {
        return phonemodellist;
    }

    public void setPhonemodellist(List<PhoneShowModel> phonemodellist) {
        this.phonemodellist = phonemodellist;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUseremail() {
        return useremail;
    }

    public void setUseremail(String useremail) {
        this.useremail = useremail;
    }

    public String getUsertel() {
        return usertel;
    }

    public void setUsertel(String usertel) {
        this.usertel = usertel;
    }

    public String getUserdeptname() {
        return userdeptname;
    }

    public void setUserdeptname(String userdeptname) {
        this.userdeptname = userdeptname;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUseraddress() {
        return useraddress;
    }

    public void setUseraddress(String useraddress) {
        this.useraddress = useraddress;
    }

    public String getUserwx() {
        return userwx;
    }

    public void setUserwx(String userwx) {
        this.userwx = userwx;
    }

    public int getUserwxstate() {
        return userwxstate;
    }

    public void setUserwxstate(int userwxstate) {
        this.userwxstate = userwxstate;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
