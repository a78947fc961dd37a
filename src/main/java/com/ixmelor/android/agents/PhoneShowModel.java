/*
 * A serializable bean holding one mobile number's incoming-call settings through plain getters and
 * setters. The setters do no validation. By the field comments, phonemr and phoneshow use 0 for
 * off and 1 for on, but any int is accepted.
 */
package com.ixmelor.android.agents;

import java.io.Serializable;

/**移动电话--是否响应移动模式(移动分机来电规则)**/
public class PhoneShowModel implements Serializable {
private int mobileuse;//移动u应用
private int mobilestate;//移动状态
private int id;
private String phone;//移动电话
private int phonemr;//移动来电提醒 0关闭 1 开启
private int phoneshow;//移动来电显示 0关 1开
public int getMobileuse() {
	return mobileuse;
}
public void setMobileuse(int mobileuse) {
	this.mobileuse = mobileuse;
}
public int getMobilestate() {
	return mobilestate;
}
public void setMobilestate(int mobilestate) {
	this.mobilestate = mobilestate;
}
public int getId() {
	return id;
}
public void setId(int id) {
	this.id = id;
}
public String getPhone() {
	return phone;
}
public void setPhone(String phone) {
	this.phone = phone;
}
public int getPhonemr() {
	return phonemr;
}
public void setPhonemr(int phonemr) {
	this.phonemr = phonemr;
}
public int getPhoneshow() {
	return phoneshow;
}
public void setPhoneshow(int phoneshow) {
	this.phoneshow = phoneshow;
}

}
