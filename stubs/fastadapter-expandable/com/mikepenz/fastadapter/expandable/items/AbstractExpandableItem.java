// Stand-in for FastAdapter 3's AbstractExpandableItem (fastadapter-extensions-expandable): an item holding its
// sub items and whether they are shown.
package com.mikepenz.fastadapter.expandable.items;

import android.support.v7.widget.RecyclerView;

import com.mikepenz.fastadapter.IClickable;
import com.mikepenz.fastadapter.IExpandable;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.ISubItem;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.List;

public abstract class AbstractExpandableItem<Parent extends IItem & IExpandable & ISubItem & IClickable, VH extends RecyclerView.ViewHolder, SubItem extends IItem & ISubItem>
        extends AbstractItem<Parent, VH> implements IExpandable<AbstractExpandableItem, SubItem>, ISubItem<AbstractExpandableItem, Parent> {
    private List<SubItem> subItems;
    private Parent parent;
    private boolean expanded;

    @Override
    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public AbstractExpandableItem withIsExpanded(boolean expanded) {
        this.expanded = expanded;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AbstractExpandableItem withSubItems(List<SubItem> subItems) {
        this.subItems = subItems;
        for (SubItem subItem : subItems) subItem.withParent(this);
        return this;
    }

    @Override
    public List<SubItem> getSubItems() {
        return subItems;
    }

    @Override
    public boolean isAutoExpanding() {
        return true;
    }

    @Override
    public Parent getParent() {
        return parent;
    }

    @Override
    public AbstractExpandableItem withParent(Parent parent) {
        this.parent = parent;
        return this;
    }
}
