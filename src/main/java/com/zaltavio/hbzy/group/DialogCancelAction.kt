/*
 * A dialog callback that takes the dialog and ignores it.
 */
package com.zaltavio.hbzy.group

import android.content.DialogInterface

internal object DialogCancelAction : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // nothing to do
    }
}
