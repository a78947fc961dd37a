package com.zaltavio.hbzy.contact;

/**
 * A unit (department) of the organisation as the contacts screens walk it: its id, name, full name and parent; the
 * list position and offset a screen returns to when it comes back to the unit.
 */
public class Unit {
    private final String dpID;
    private final String cName;
    private final String fName;
    private String parent_dpid;
    /**
     * Position and offset start at 0. They are what a screen restores when it comes back to this
     * unit.
     */
    private int position;
    private int offset;

    /**
     * With no full name given, the short name is used for both.
     */
    public Unit(String dpID, String cName) {
        this(dpID, cName, cName);
    }

    public Unit(String dpID, String cName, String fName) {
        this.dpID = dpID;
        this.cName = cName;
        this.fName = fName;
    }

    public String getDpID() {
        return dpID;
    }

    public String getcName() {
        return cName;
    }

    public void setParent_dpid(String parent_dpid) {
        this.parent_dpid = parent_dpid;
    }

    public int getPosition() {
        return position;
    }

    public int getOffset() {
        return offset;
    }

    public String getParent_dpid() {
        return parent_dpid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
