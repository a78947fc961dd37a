package com.zaltavio.hbzy.docs.ui2

import android.content.Context
import android.support.v4.app.Fragment
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import org.jetbrains.anko.startActivity

/**
 * 文档中心：按分类分页显示文档，可直接打开到指定分类
 */
class DocumentCenterActivity : BasicActivity() {

    companion object {
        fun start(context: Context) {
            // Opens the document center with an empty category id.
            start(context, "")
        }

        fun start(context: Context, categoryId: String?) {
            context.startActivity<DocumentCenterActivity>("categoryId" to categoryId)
        }
    }

    override fun readParams() {
        super.readParams()
        titleString = getString(R.string.frontset_documents)
    }

    override fun getSupportContentFragment(): Fragment {
        // A missing or null extra becomes "", the same as start(context).
        return DocumentCenterFragment.newInstance(intent.getStringExtra("categoryId") ?: "")
    }

    /** 返回：先收起栏目编辑视图 */
    override fun onBackAction(): Boolean {
        // False when the content fragment is not a DocumentCenterFragment, or when it does not
        // handle the press.
        return (supportFragment as? DocumentCenterFragment)?.onBackPressed() ?: false
    }
}
