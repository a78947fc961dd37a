package com.zaltavio.hbzy.agent.model;

/**
 * 选人树的一个节点；AgentTreeBuilder 按字段名（id、pId、name、personid、nodeid、dataType、nstate）读取
 */
public class MyNodeBean {
    /**
     * Private, with no getters or setters; since the fields are read by name, renaming one breaks
     * the tree.
     */
    private int id;
    private int pId;
    private String name;
    private String personid;
    private String nodeid;
    private String dataType;
    private String nstate;

    public MyNodeBean(int id, int pId, String name, String personid, String nodeid, String dataType, String nstate) {
        this.id = id;
        this.pId = pId;
        this.name = name;
        this.personid = personid;
        this.nodeid = nodeid;
        this.dataType = dataType;
        this.nstate = nstate;
    }
}
