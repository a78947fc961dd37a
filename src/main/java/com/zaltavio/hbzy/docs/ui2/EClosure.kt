/*
 * Runs as a background coroutine body: it saves the selected categories to the server and, only
 * when that reports failure, launches a failure notice on the UI dispatcher.
 */
package com.zaltavio.hbzy.docs.ui2

import com.zaltavio.hbzy.docs.ui2.api.DocumentCenter
import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

/**
 * 后台检查：文档未同步时在UI线程提示
 */
class EClosure(val fragment: DocumentCenterFragment) : (CoroutineScope) -> Unit {

    override fun invoke(scope: CoroutineScope) {
        if (!DocumentCenter.saveSelectedDocumentCategoriesToServer()) {
            // 提示同步失败
            launch(UI) { SaveFailedNotifier(this@EClosure).invoke(this) }
        }
    }

}
