/*
 * Holds one account's login credentials, profile, tokens and status flags, serializable so it can
 * be stored or passed whole. Identity is the uid alone: equals and hashCode compare only it, and
 * several getters turn null into an empty string. The setters for uid, activation, enablement and
 * login are package-private, so only code in this package changes them. Only the ask-without-Wi-Fi
 * preference is written to and read from SharedPreferences.
 */
package com.ixmelor.android.agents;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixmelor.android.util.StringUtils;

import java.io.Serializable;

public final class User implements Serializable, Cloneable {

    /**
     * Declared explicitly so the serialization identity does not change when the class shape
     * changes.
     */
    private static final long serialVersionUID = 7070210881617694480L;

    private String uid; // 用户登录帐号
    private String password; // 密码
    private String name;// 用户名
    private String title;
    private String departmentId;
    private String departmentName;
    private String authCode;
    private Boolean yxqx;// 邮箱功能权限
    private String usertoken;
    private String mailtoken;
    private String userjxuid;// 简讯号
    /**
     * Serializing a User also serializes this model, which is why UserModel implements
     * Serializable.
     */
    private UserModel usermodel;

    private String versionname;// 版本号

    private String cantSeeDept;

    private String email; // 邮箱地址。
    private String mobile; // 绑定手机号

    /**
     * 当使用3g或者流量时，是否需要提示用户？
     */
    private boolean askWithoutWifi;

    /**
     * 用户身份是否有效的
     * 当前用户是否正常激活了，如果身份不存在或者无效，则表示不正常激活
     */
    private boolean logonabled = true;
    /**
     * 账户是否禁用，管理员可以禁用账户，表示账户被停用了
     * 当前账户是否被禁用了。
     */
    private boolean enabled = true;

    /**
     * Counts only when a uid is present; see isLogged.
     */
    private boolean logged;
    private boolean remembePwd;

    User() {

    }

    User(String uid, String password) {
        this.setUid(uid);
        this.setPassword(password);
    }

    public UserModel getUsermodel() {
        return usermodel;
    }

    public void setUsermodel(UserModel usermodel) {
        this.usermodel = usermodel;
    }

    public boolean isAskWithoutWifi() {
        return askWithoutWifi;
    }

    public void setAskWithoutWifi(boolean askWithoutWifi) {
        this.askWithoutWifi = askWithoutWifi;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Never returns null, so isAnymouse and callers treat a missing uid as empty.
     */
    public String getUid() {
        return uid != null ? uid : "";
    }

    void setUid(String uid) {
        this.uid = uid;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword() {
        return password != null ? password : "";
    }

    public String getName() {
        return name != null ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title != null ? title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLogonabled() {
        return logonabled;
    }

    void setLogonabled(boolean logonabled) {
        this.logonabled = logonabled;
    }

    public boolean isRemembePwd() {
        return remembePwd;
    }

    public void setRemembePwd(boolean remembePwd) {
        this.remembePwd = remembePwd;
    }

    public boolean isEnabled() {
        return enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * True only when a uid exists and the logged flag was set; a user without a uid reads false
     * even with the flag on.
     */
    public boolean isLogged() {
        return !isAnymouse() && logged;
    }

    void setLogged(boolean logged) {
        this.logged = logged;
    }

    /**
     * A null or blank uid, as judged by StringUtils.hasText, marks the user anonymous.
     */
    public boolean isAnymouse() {
        return !StringUtils.hasText(this.getUid());
    }

    public String getDepartmentName() {
        return departmentName != null ? departmentName : "";
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getDepartmentId() {
        return departmentId != null ? departmentId : null;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    /**
     * Shallow copy: the clone shares usermodel and every string with this user. The catch cannot
     * trigger because the class implements Cloneable.
     */
    @Override
    public User clone() {
        try {
            return (User) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Only askWithoutWifi is persisted; commit writes synchronously and returns whether it
     * succeeded.
     */
    public boolean save(SharedPreferences prefs) {
        // 将用户首选项信息保存在本地
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("askWithoutWifi", this.askWithoutWifi);
        return editor.commit();
    }

    /**
     * Defaults to true when the key is absent, whereas a new User starts with false until this
     * runs.
     */
    public void loadValue(SharedPreferences prefs) {
        this.askWithoutWifi = prefs.getBoolean("askWithoutWifi", true);
    }

    /**
     * Hashes the uid only, matching equals; a null uid gives 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((uid == null) ? 0 : uid.hashCode());
        return result;
    }

    /**
     * Compares the raw uid field, so a null uid and an empty uid are unequal even though getUid
     * returns "" for both.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        User other = (User) obj;
        if (uid == null) {
            if (other.uid != null)
                return false;
        } else if (!uid.equals(other.uid))
            return false;
        return true;
    }

    /**
     * Prints a fixed mask in place of the password and leaves the tokens out.
     */
    @Override
    public String toString() {
        return "User [uid=" + uid + ", name=" + name + ", title=" + title
                + ", password=******, logonabled=" + logonabled + ", enabled="
                + enabled + "]";
    }

    public String getEmail() {
        return email;
    }

    /**
     * 判断邮箱是否已配置。
     *
     * @return boolean
     */
    public boolean emailConfigured() {
        // Requires both an address and a mail token; TextUtils.isEmpty treats null and "" alike.
        return !TextUtils.isEmpty(email) && !TextUtils.isEmpty(mailtoken);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Boxed, so it is null until the mail permission is set.
     */
    public Boolean getYxqx() {
        return yxqx;
    }

    public void setYxqx(Boolean yxqx) {
        this.yxqx = yxqx;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public void setUsertoken(String usertoken) {
        this.usertoken = usertoken;
    }

    public String getMailtoken() {
        return mailtoken;
    }

    public void setMailtoken(String mailtoken) {
        this.mailtoken = mailtoken;
    }

    public String getUserjxuid() {
        return userjxuid;
    }

    public void setUserjxuid(String userjxuid) {
        this.userjxuid = userjxuid;
    }

    public String getVersionname() {
        return versionname;
    }

    public void setVersionname(String versionname) {
        this.versionname = versionname;
    }

    /**
     * @return the cantSeeDept
     */
    public String getCantSeeDept() {
        return cantSeeDept;
    }

    /**
     * @param cantSeeDept the cantSeeDept to set
     */
    public void setCantSeeDept(String cantSeeDept) {
        this.cantSeeDept = cantSeeDept;
    }

}
