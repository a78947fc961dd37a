package com.zaltavio.hbzy.visit.offline.ui

import android.content.DialogInterface

// Dialog button callback that does nothing.
internal val noOpDialogListenerFour: (DialogInterface) -> Unit = {}
