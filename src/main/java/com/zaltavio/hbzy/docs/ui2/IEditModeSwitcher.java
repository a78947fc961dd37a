/*
 * Lets a caller ask whether edit mode is currently on.
 */
package com.zaltavio.hbzy.docs.ui2;

public abstract interface IEditModeSwitcher
{
  public abstract boolean isEditMode();
}
