package com.zaltavio.hbzy.agent.VisitPollcy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表：实体按字段（id、pId、name ...）建成 AgentTreeNode 树，只列出展开了的节点；
 * 点一个节点展开/收起它，点它的勾选框勾选它和它的下级，并告诉监听者现在勾选了哪些节点
 */
public abstract class TreeAdapter<T> extends BaseAdapter {

    /**
     * onCheck receives every checked node in the whole tree, collapsed ones included.
     */
    public interface OnNodeListener {
        void onClick(AgentTreeNode node, int position);

        void onCheck(AgentTreeNode node, int position, List<AgentTreeNode> treeNodes);
    }

    protected Context context;
    protected LayoutInflater inflater;
    /**
     * allNodes is the whole tree in order; visibleNodes is the shown subset, rebuilt from it after
     * each expand or collapse.
     */
    protected List<AgentTreeNode> allNodes;
    protected List<AgentTreeNode> visibleNodes;
    private OnNodeListener onNodeListener;

    public TreeAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel, boolean visible)
            throws IllegalArgumentException, IllegalAccessException {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.allNodes = AgentTreeBuilder.flattenTree(datas, defaultExpandLevel, visible);
        this.visibleNodes = AgentTreeBuilder.filterVisibleNodes(allNodes);
        tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes visibleNodes, the same list getCount and getItem use.
                AgentTreeNode node = visibleNodes.get(position);
                // Leaves have nothing to expand. For other nodes the visible list is rebuilt
                // before notifying, so the list view never reads the old one.
                if (!node.isLeaf()) {
                    node.setExpanded(!node.isExpanded());
                    visibleNodes = AgentTreeBuilder.filterVisibleNodes(allNodes);
                    notifyDataSetChanged();
                }
                // Runs after the toggle, so the listener sees the new expanded state.
                if (onNodeListener != null) {
                    onNodeListener.onClick(node, position);
                }
            }
        });
    }

    public void setOnNodeListener(OnNodeListener listener) {
        this.onNodeListener = listener;
    }

    @Override
    public int getCount() {
        return visibleNodes.size();
    }

    @Override
    public AgentTreeNode getItem(int position) {
        return visibleNodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AgentTreeNode node = visibleNodes.get(position);
        convertView = getView(node, position, convertView, parent);
        // Overrides the left padding at 30 px per depth level; e.g. depth 2 gives 60.
        convertView.setPadding(node.getDepth() * 30, 3, 3, 3);
        // Rows whose layout lacks this id get no check handling.
        View checkBox = convertView.findViewById(R.id.id_treeNode_check);
        if (checkBox != null) {
            // Set again on every bind, so a recycled row acts on the node now at its position.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The node and its descendants all take the opposite of this node's current
                    // state.
                    AgentTreeBuilder.setCheckedRecursive(node, !node.isChecked());
                    notifyDataSetChanged();
                    if (onNodeListener != null) {
                        onNodeListener.onCheck(node, position, getCheckedNodes());
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Scans allNodes, so checked descendants hidden under a collapsed parent are reported too.
     */
    private List<AgentTreeNode> getCheckedNodes() {
        List<AgentTreeNode> checked = new ArrayList<>();
        for (AgentTreeNode node : allNodes) {
            if (node.isChecked()) {
                checked.add(node);
            }
        }
        return checked;
    }

    public abstract View getView(AgentTreeNode node, int position, View convertView, ViewGroup parent);
}
