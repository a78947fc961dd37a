/*
 * Holds one contact's display data as a Serializable bean. ContactQuery's search results are lists
 * of it, and a row's uid is what opens the detail screen. Most string setters pass their argument
 * through commons-lang StringUtils.defaultString, so null is stored as an empty string. parentId,
 * headimage, weixinid, locale, uid, pName and phonelist keep whatever is passed, null included.
 * Fields are filled only through setters, so any field never set stays null or 0.
 */
package com.zaltavio.hbzy.contact;

import android.text.TextUtils;

import com.zaltavio.hbzy.contact.adapter.PhoneNumberItem;

import java.io.Serializable;
import java.util.List;

public class Employee implements Serializable {
	/**
	 * A fixed value, so serialized instances stay readable across builds as long as the fields
	 * stay compatible, instead of depending on a computed default.
	 */
	private static final long serialVersionUID = -2685904384576439752L;


	private String empMobileState;
	private int mobilestate;
	private String weixinid;
	private int wxstate;
	private String parentId;//父节点

	public String getEmpMobileState() {
		// Returns the four-letter text "null", not a null reference, when the stored state is null
		// or empty, so callers always get a printable string.
		if(!TextUtils.isEmpty(this.empMobileState))
			return this.empMobileState;
		return "null";
	}

	public void setEmpMobileState(String state) {
		this.empMobileState = state;
	}

	public int getMobilestate() {
		return mobilestate;
	}

	public void setMobilestate(int mobilestate) {
		this.mobilestate = mobilestate;
	}

	public String getWeixinid() {
		return weixinid;
	}

	public void setWeixinid(String weixinid) {
		this.weixinid = weixinid;
	}

	public int getWxstate() {
		return wxstate;
	}

	public void setWxstate(int wxstate) {
		this.wxstate = wxstate;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	private String headimage;

	public String getHeadimage() {
		return headimage;
	}

	public void setHeadimage(String headimage) {
		this.headimage = headimage;
	}

	/**
	 * Getter and setter pass the same list reference through, so changes a caller makes to the
	 * list are seen by this object.
	 */
	private List<PhoneNumberItem> phonelist;

	public List<PhoneNumberItem> getPhonelist() {
		return phonelist;
	}

	public void setPhonelist(List<PhoneNumberItem> phonelist) {
		this.phonelist = phonelist;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	private String locale;
	private int favour;
	/**
	 * Stored without conversion. ContactQuery passes it straight to the detail screen when a row
	 * is tapped, so a null here reaches that call.
	 */
	private String uid;
	private String homePhone;
	private String officeAddress;


	private String name;
	private String mobile;
	private String tName;
	private String email;
	private String fName;
	private String sName;
	private String fNum;
	private String sNum;
	private String dpID;
	private String telePhone;
	private String shortPhone;
	private String dpName;

	public String getUid() {
		return uid;
	}

	public int getFavour() {
		return favour;
	}

	public void setFavour(int favour) {
		this.favour = favour;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHomePhone() {
		return homePhone;
	}

	public void setHomePhone(String homePhone) {
		// defaultString turns null into an empty string and keeps any non-null value, including a
		// blank one, as given. The same rule applies to each later setter that calls it.
		this.homePhone = org.apache.commons.lang.StringUtils.defaultString(homePhone);
	}

	public String getOfficeAddress() {
		return officeAddress;
	}

	public void setOfficeAddress(String address) {
		this.officeAddress = org.apache.commons.lang.StringUtils.defaultString(address);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = org.apache.commons.lang.StringUtils.defaultString(name);
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile= org.apache.commons.lang.StringUtils.defaultString(mobile);
	}

	public String gettName() {
		return tName;
	}

	public void settName(String tName) {
		this.tName = org.apache.commons.lang.StringUtils.defaultString(tName);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = org.apache.commons.lang.StringUtils.defaultString(email);
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = org.apache.commons.lang.StringUtils.defaultString(fName);
	}

	public String getsName() {
		return sName;
	}

	public void setsName(String sName) {
		this.sName = org.apache.commons.lang.StringUtils.defaultString(sName);
	}

	public String getfNum() {
		return fNum;
	}

	public void setfNum(String fNum) {
		this.fNum = org.apache.commons.lang.StringUtils.defaultString(fNum);
	}

	public String getsNum() {
		return sNum;
	}

	public void setsNum(String sNum) {
		this.sNum = org.apache.commons.lang.StringUtils.defaultString(sNum);
	}

	public String getDpID() {
		return dpID;
	}

	public void setDpID(String dpID) {
		this.dpID = org.apache.commons.lang.StringUtils.defaultString(dpID);
	}

	public String getTelePhone() {
		return telePhone;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = org.apache.commons.lang.StringUtils.defaultString(telePhone);
	}

	public String getShortPhone() {
		return shortPhone;
	}

	public void setShortPhone(String shortPhone) {
		this.shortPhone = org.apache.commons.lang.StringUtils.defaultString(shortPhone);
	}

	public String getDpName() {
		return dpName;
	}

	public void setDpName(String dpName) {
		this.dpName = org.apache.commons.lang.StringUtils.defaultString(dpName);
	}

	/**
	 * Returns only the name. It stays null if setName was never called and is never null after
	 * setName.
	 */
	public String toString(){
		return name;
	}

	/**
	 * Unlike the other name fields, pName is stored without the null-to-empty conversion, so
	 * getpName can return null even after its setter runs.
	 */
	private String pName;
	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}
}
