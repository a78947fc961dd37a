/*
 * Converts arbitrary entity objects into a linked tree of AgentTreeNode by reading named fields
 * through reflection. It then flattens the tree into a depth-first list and keeps per-node expand
 * icons and check states consistent. buildTree creates and links the nodes, flattenTree orders
 * them root by root and marks which levels start expanded, and filterVisibleNodes picks the rows
 * whose parent is expanded. setCheckedRecursive pushes a check state down to descendants and
 * recomputes every ancestor.
 */
package com.zaltavio.hbzy.agent.VisitPollcy;

import com.zaltavio.hbzy.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AgentTreeBuilder {
    /**
     * Keeps roots and nodes whose direct parent is expanded, refreshing each kept node's icon; the
     * node's visible flag is not consulted.
     */
    public static List<AgentTreeNode> filterVisibleNodes(List<AgentTreeNode> nodes) {
        List<AgentTreeNode> result = new ArrayList<>();
        for (AgentTreeNode node : nodes) {
            if (node.isRoot() || node.isParentExpanded()) {
                updateIcon(node);
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Returns every node reachable from the roots in depth-first pre-order. The first root uses
     * its child count plus one as the expand level: 3 children give level 4, so that root and the
     * three levels below it start expanded. Other roots use defaultExpandLevel, where 1 expands
     * only the root itself and 0 expands nothing.
     */
    public static <T> List<AgentTreeNode> flattenTree(List<T> entities, int defaultExpandLevel, boolean visible) throws IllegalAccessException, IllegalArgumentException {
        ArrayList<AgentTreeNode> result = new ArrayList<>();
        List<AgentTreeNode> nodes = buildTree(entities, visible);
        List<AgentTreeNode> roots = getRootNodes(nodes);
        for (int i = 0; i < roots.size(); i++) {
            AgentTreeNode node = roots.get(i);
            if (i == 0) {
                collectNodes(result, node, node.getChildren().size() + 1, 1);
            } else {
                collectNodes(result, node, defaultExpandLevel, 1);
            }
        }
        return result;
    }

    /**
     * Adds the node before its children, so parents precede their descendants. A node is expanded
     * when currentLevel does not exceed defaultExpandLevel; deeper nodes keep their existing
     * state.
     */
    private static void collectNodes(List<AgentTreeNode> nodes, AgentTreeNode node, int defaultExpandLevel, int currentLevel) {
        nodes.add(node);
        if (defaultExpandLevel >= currentLevel) {
            node.setExpanded(true);
        }
        if (node.isLeaf()) {
            return;
        }
        for (int i = 0; i < node.getChildren().size(); i++) {
            collectNodes(nodes, node.getChildren().get(i), defaultExpandLevel, currentLevel + 1);
        }
    }

    /**
     * Roots are the nodes left without a parent after linking, kept in input order.
     */
    public static List<AgentTreeNode> getRootNodes(List<AgentTreeNode> nodes) {
        List<AgentTreeNode> result = new ArrayList<>();
        for (AgentTreeNode node : nodes) {
            if (node.isRoot()) {
                result.add(node);
            }
        }
        return result;
    }

    /**
     * Each entity becomes one node whose unread attributes stay -1 or null; the nodes are then
     * linked and given initial icons. IllegalAccessException from a field read propagates to the
     * caller, and a matching field of the wrong type makes getInt or the String cast throw.
     */
    public static <T> List<AgentTreeNode> buildTree(List<T> entities, boolean visible) throws IllegalAccessException, IllegalArgumentException {
        int id;
        int parentId;
        String name;
        String personId, nodeId, dataType, nstate;
        List<AgentTreeNode> nodes = new ArrayList<>();
        AgentTreeNode temp = null;

        for (T t : entities) {
            id = -1;
            parentId = -1;
            name = null;
            personId = null;
            nodeId = null;
            dataType = null;
            nstate = null;

            // Node attributes are read from the entity's declared fields by name
            Field[] fields = t.getClass().getDeclaredFields();
            int len = fields.length;
            for (int i = 0; i < len; i++) {
                Field field = fields[i];
                if ("id".equals(field.getName())) {
                    field.setAccessible(true);
                    id = field.getInt(t);
                } else {
                    if ("pId".equals(field.getName())) {
                        field.setAccessible(true);
                        parentId = field.getInt(t);
                    }
                    if ("personid".equals(field.getName())) {
                        field.setAccessible(true);
                        personId = (String) field.get(t);
                    } else if ("nodeid".equals(field.getName())) {
                        field.setAccessible(true);
                        nodeId = (String) field.get(t);
                    } else if ("name".equals(field.getName())) {
                        field.setAccessible(true);
                        name = (String) field.get(t);
                    } else if ("dataType".equals(field.getName())) {
                        field.setAccessible(true);
                        dataType = (String) field.get(t);
                    } else if ("nstate".equals(field.getName())) {
                        field.setAccessible(true);
                        nstate = (String) field.get(t);
                    } else if (!"desc".equals(field.getName()) && !"length".equals(field.getName())
                            && id == -1 && parentId == -1 && name == null) {
                        // An unrecognised field other than desc or length, met while id, pId and
                        // name are all still unset, ends the scan for this entity and leaves the
                        // remaining attributes unset. The result therefore depends on the order in
                        // which getDeclaredFields returns fields.
                        break;
                    }
                }
            }
            temp = new AgentTreeNode(id, parentId, name, personId, nodeId, dataType, nstate);
            temp.setVisible(visible);
            nodes.add(temp);
        }

        // Link parents and children by matching id and pId
        for (int i = 0; i < nodes.size(); i++) {
            AgentTreeNode n = nodes.get(i);
            // Each pair is checked once in both directions, so a child may come before or after
            // its parent in the input; the work grows with the square of the node count.
            for (int j = i + 1; j < nodes.size(); j++) {
                AgentTreeNode m = nodes.get(j);
                if (n.getId() == m.getParentId()) {
                    n.getChildren().add(m);
                    m.setParent(n);
                } else if (n.getParentId() == m.getId()) {
                    n.setParent(m);
                    m.getChildren().add(n);
                }
            }
        }

        for (AgentTreeNode n : nodes) {
            updateIcon(n);
        }

        return nodes;
    }

    // The order slot carries the expand/collapse icon resource, -1 when the node has no children
    public static void updateIcon(AgentTreeNode node) {
        if (node.getChildren().size() > 0 && node.isExpanded()) {
            node.setOrder(R.drawable.newpersondown);
        } else if (node.getChildren().size() > 0 && !node.isExpanded()) {
            node.setOrder(R.drawable.newpersonup);
        } else {
            node.setOrder(-1);
        }
    }

    /**
     * Applies checked to the node and all its descendants, then recomputes the ancestors so that
     * each parent is checked only when all its children are. For example, a parent with A checked
     * and B unchecked becomes checked when B is checked, and unchecked again when either child is
     * cleared.
     */
    public static void setCheckedRecursive(AgentTreeNode node, boolean checked) {
        node.setChecked(checked);
        setCheckedDown(node, checked);
        refreshParentChecked(node);
    }

    private static void setCheckedDown(AgentTreeNode node, boolean checked) {
        node.setChecked(checked);
        if (!node.isLeaf()) {
            for (AgentTreeNode n : node.getChildren()) {
                setCheckedDown(n, checked);
            }
        }
    }

    /**
     * Walks from the node's parent up to the root, recomputing each level after the one below it,
     * so a change deep in the tree reaches the root.
     */
    private static void refreshParentChecked(AgentTreeNode node) {
        if (!node.isRoot()) {
            AgentTreeNode parent = node.getParent();
            Iterator<AgentTreeNode> iterator = parent.getChildren().iterator();
            boolean allChecked = true;
            while (iterator.hasNext()) {
                if (!iterator.next().isChecked()) {
                    allChecked = false;
                    break;
                }
            }
            if (allChecked) {
                parent.setChecked(true);
            } else {
                parent.setChecked(false);
            }
            refreshParentChecked(parent);
        }
    }
}
