/*
 * Holds one node of the tree built by AgentTreeBuilder: identifiers read from an entity, links to
 * its parent and children, and UI state for expansion, checking and the icon kept in order. Parent
 * and child links are set from outside through setParent and the list from getChildren, and root,
 * leaf and depth are all derived from those links.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import java.util.ArrayList;
import java.util.List;

public class AgentTreeNode {
    private String personId;
    private String nodeId;
    private String nstate;
    private String dataType;
    private boolean expanded = false;
    private int id;
    private String name;
    private AgentTreeNode parent;
    /**
     * Mutable list returned as-is by getChildren; AgentTreeBuilder adds children to it directly.
     */
    private List<AgentTreeNode> children = new ArrayList<>();
    /**
     * Holds a drawable resource id set by AgentTreeBuilder.updateIcon, or -1 for a node without
     * children.
     */
    private int order;
    private int parentId;
    private boolean checked = false;
    private boolean visible = true;

    public AgentTreeNode() {
    }

    public AgentTreeNode(int id, int parentId, String name, String personId, String nodeId, String dataType, String nstate) {
        this.id = id;
        this.parentId = parentId;
        // String concatenation turns a null argument into the four-letter text null, so these
        // fields are never null after this constructor.
        this.name = "" + name;
        this.personId = "" + personId;
        this.nodeId = "" + nodeId;
        this.dataType = "" + dataType;
        this.nstate = "" + nstate;
    }

    public String getPersonId() {
        return personId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public String getNstate() {
        return nstate;
    }

    public String getDataType() {
        return dataType;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * Collapsing also collapses every descendant, so reopening a node shows its children
     * collapsed; expanding changes only this node.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (!expanded) {
            for (AgentTreeNode child : children) {
                child.setExpanded(expanded);
            }
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Counts parent links up to the root: a root has depth 0 and its child has depth 1.
     */
    public int getDepth() {
        return parent == null ? 0 : parent.getDepth() + 1;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<AgentTreeNode> getChildren() {
        return children;
    }

    public AgentTreeNode getParent() {
        return parent;
    }

    public void setParent(AgentTreeNode parent) {
        this.parent = parent;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.size() == 0;
    }

    /**
     * Always false for a root, which is why filterVisibleNodes tests isRoot separately.
     */
    public boolean isParentExpanded() {
        return parent == null ? false : parent.isExpanded();
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Set by buildTree from its visible argument; filterVisibleNodes does not read it.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
