/*
 * Callback for a category editor that hides its extra view or picks a category.
 */
package com.zaltavio.hbzy.docs.ui2;

public abstract interface DocumentCategoryEditListener
{
  public abstract void onHideMoreView(boolean userHasChangedTheOrder);
  public abstract void onSelectCategory(String categoryId);
}
