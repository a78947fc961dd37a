package com.zaltavio.hbzy.agent.model;

/**
 * 驳回可选的一个环节：环节名、环节 id、办理人 id，以及是否选中
 */
public class BhModel {
    private String nname;
    private String nid;
    private String eid;
    /**
     * The selection flag; after a click BhNodeAdapter leaves exactly one model true.
     */
    private boolean state;

    public String getNname() {
        return nname;
    }

    public void setNname(String nname) {
        this.nname = nname;
    }

    public String getNid() {
        return nid;
    }

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public boolean getState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }
}
