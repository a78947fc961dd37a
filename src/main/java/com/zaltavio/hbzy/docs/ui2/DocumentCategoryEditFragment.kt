package com.zaltavio.hbzy.docs.ui2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import com.zaltavio.hbzy.BaseFragment
import com.zaltavio.realm.RealmProvider
import io.realm.Realm

/**
 * 文档中心的“更多”视图（DocumentMoreAnkoComponent）：全部栏目，选中或调整顺序，结果交给监听者
 */
class DocumentCategoryEditFragment : BaseFragment() {

    /**
     * The constructor takes no arguments, so the listener is set with setListener after creation.
     */
    companion object {
        fun newInstance(): DocumentCategoryEditFragment = DocumentCategoryEditFragment()
    }

    /**
     * Opened in onCreateView and closed in onDestroyView, so it lives exactly as long as the view.
     */
    private lateinit var realm: Realm
    private var component: DocumentMoreAnkoComponent? = null
    private var listener: DocumentCategoryEditListener? = null

    fun setListener(listener: DocumentCategoryEditListener) {
        this.listener = listener
        // Also passes the listener to a component that already exists, so it may be set before or
        // after the view is created.
        component?.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        realm = RealmProvider.getRealm()
        val more = DocumentMoreAnkoComponent(realm)
        more.listener = listener
        component = more
        return AnkoHelper.createView(more, this)
    }

    override fun onDestroyView() {
        // Cleared before the realm is closed, so onBackPressed returns false once the view is
        // gone.
        component = null
        realm.close()
        super.onDestroyView()
    }

    /**
     * 返回键：视图显示时收起它（告诉监听者顺序是否改过）
     * @return 已处理
     */
    fun onBackPressed(): Boolean {
        val more = component
        // Not handled when the view has not been created or the fragment is leaving.
        if (!isAdded || isRemoving || more == null) return false
        listener?.onHideMoreView(more.userHasChangeTheOrder)
        // Reset after reporting, so the next hide reports only changes made since this one.
        more.userHasChangeTheOrder = false
        return true
    }
}
