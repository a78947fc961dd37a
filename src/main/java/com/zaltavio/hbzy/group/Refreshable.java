/*
 * One-method interface that GroupMassFragment implements to start its refresh action.
 */
package com.zaltavio.hbzy.group;

public interface Refreshable {
    public void refresh();
}
