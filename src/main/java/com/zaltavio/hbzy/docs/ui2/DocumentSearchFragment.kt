/*
 * Hosts a document search view over category ids passed in the arguments. A Realm instance is
 * opened when the view is created and closed when the view is destroyed, so each view lifetime has
 * its own instance.
 */
package com.zaltavio.hbzy.docs.ui2

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import com.zaltavio.realm.RealmProvider
import io.realm.Realm
import org.jetbrains.anko.support.v4.withArguments

class DocumentSearchFragment : Fragment() {

    private lateinit var realm: Realm

    private lateinit var documentSearchView: DocumentSearchView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        realm = RealmProvider.getRealm()

        // A missing list falls back to empty, but the arguments bundle itself must exist, which
        // newInstance provides.
        val categories = arguments!!.getStringArrayList("categories") ?: emptyList<String>()

        documentSearchView = DocumentSearchView(activity!!, categories, realm)

        return AnkoHelper.createView(documentSearchView, this)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Matches the open in onCreateView.
        realm.close()
    }

    companion object {
        fun newInstance(categories: List<String>): DocumentSearchFragment {
            // Stores the list under the same key onCreateView reads.
            return DocumentSearchFragment().withArguments("categories" to categories)
        }
    }
}
