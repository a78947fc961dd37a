/*
 * Callback told about a deleted category object or a selected category id.
 */
package com.zaltavio.hbzy.docs.ui2;

import com.zaltavio.hbzy.database.docs.DocumentCategoryObject;

public abstract interface IEditableCategoryCallback
{
  public abstract void onDeleted(DocumentCategoryObject category);
  public abstract void onSelectCategory(String categoryId);
}
