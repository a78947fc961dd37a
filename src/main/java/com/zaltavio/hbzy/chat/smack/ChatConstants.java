package com.zaltavio.hbzy.chat.smack;

public class ChatConstants {

    private int kindA;
    private int kindB;
    private int kindC;

    public final int TYPE_NONE = 0;

    public final int TYPE_ONE = 1;
    public final int TYPE_TWO = 2;
    public final int TYPE_THREE = 3;
    public final int TYPE_FOUR = 4;
    public final int TYPE_FIVE = 5;
    public final int TYPE_SIX = 6;

    public final int STATE_NONE = 0;
    public final int STATE_ONE = 1;
    public final int STATE_FIVE = 5;
    public final int STATE_SIX = 6;


    public ChatConstants() {
    }

    private String title;
    private String url;
    private String icon;

    /**
     * Getter method for property title
     *
     * @return property value of title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter method for property title
     *
     * @param title value to be assigned to property title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter method for property url
     *
     * @return property value of url
     */
    public String getUrl() {
        return url;
    }

    /**
     * Setter method for property url
     *
     * @param url value to be assigned to property url
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Getter method for property icon
     *
     * @return property value of icon
     */
    public String getIcon() {
        return icon;
    }

    /**
     * Setter method for property icon
     *
     * @param icon value to be assigned to property icon
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Getter method for property kindA
     *
     * @return property value of kindA
     */
    public int getKindA() {
        return kindA;
    }

    /**
     * Setter method for property kindA
     *
     * @param kindA value to be assigned to property kindA
     */
    public void setKindA(int kindA) {
        this.kindA = kindA;
    }

    /**
     * Getter method for property kindB
     *
     * @return property value of kindB
     */
    public int getKindB() {
        return kindB;
    }

    /**
     * Setter method for property kindB
     *
     * @param kindB value to be assigned to property kindB
     */
    public void setKindB(int kindB) {
        this.kindB = kindB;
    }

    /**
     * Getter method for property kindC
     *
     * @return property value of kindC
     */
    public int getKindC() {
        return kindC;
    }

    /**
     * Setter method for property kindC
     *
     * @param kindC value to be assigned to property kindC
     */
    public void setKindC(int kindC) {
        this.kindC = kindC;
    }

    public boolean isAnyKindZero() {
        return getKindA() == 0 || getKindB() == 0;
    }
}
