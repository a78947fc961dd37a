/*
 * Serializable display model for one contact row. The static factory fills it from an Employee.
 * NewContactQuery marks it as checked when it matches an already-selected contact. getAvatarUrl
 * turns the stored photo path into a full URL.
 */
package com.zaltavio.hbzy.newcontact;

import android.text.TextUtils;

import com.ixmelor.android.AppConfig;
import com.zaltavio.hbzy.R;

import java.io.Serializable;

public class AllContactsEntity implements Serializable{
    private String emailAddress;
    private String showtype;
    private String showImageType;
    private String showId;
    private String showName;
    private String showmobile;
    private String showMobileState;
    /**
     * Selection flag; false unless a caller sets it, as NewContactQuery does for contacts already
     * in SelectContactActivity.selectedContacts.
     */
    private boolean is_check;

    private String showImage;
    /**
     * Drawable id for the gender-based fallback avatar; 0 when the entity was not built from an
     * employee.
     */
    private int ShowImageResource;

    /**
     * A null employee still yields a non-null entity, with every string field null and resource 0,
     * so callers can add the result without checking.
     */
    public static AllContactsEntity setAllcontacte(Employee employee) {
        AllContactsEntity contact = new AllContactsEntity();
        if (employee != null) {
            contact.setShowId(employee.getEmployeeId());
            contact.setShowImage(employee.getPhoto());
            contact.setShowName(employee.getName());
            contact.setShowmobile(employee.getMobile());
            // 性别为 2 时使用女性头像
            contact.setShowImageResource(employee.getGender() == 2 ? R.drawable.nv_icon : R.drawable.nan_icon);
            contact.setShowMobileState(employee.getMobileState());
            contact.setEmailAddress(employee.getEmail());
        }
        return contact;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean is_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }

    public String getShowImage() {
        return showImage;
    }

    public void setShowImage(String showImage) {
        this.showImage = showImage;
    }

    public int getShowImageResource() {
        return ShowImageResource;
    }

    public void setShowImageResource(int showImageResource) {
        ShowImageResource = showImageResource;
    }

    /**
     * Not filled by the factory, so it stays null unless a caller sets it.
     */
    public String getShowImageType() {
        return showImageType;
    }

    public void setShowImageType(String showImageType) {
        this.showImageType = showImageType;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getShowmobile() {
        return showmobile;
    }

    public void setShowmobile(String showmobile) {
        this.showmobile = showmobile;
    }

    public String getShowMobileState() {
        return showMobileState;
    }

    public void setShowMobileState(String showMobileState) {
        this.showMobileState = showMobileState;
    }
    /**
     * A null or empty photo path yields null; otherwise the path is appended directly to the base
     * URL, with no separator inserted.
     */
    public String getAvatarUrl() {
        return TextUtils.isEmpty(showImage) ? null : AppConfig.getBaseUrl() + showImage;
    }

    /**
     * Like showImageType, never set by the factory.
     */
    public String getShowtype() {
        return showtype;
    }

    public void setShowtype(String showtype) {
        this.showtype = showtype;
    }
}
