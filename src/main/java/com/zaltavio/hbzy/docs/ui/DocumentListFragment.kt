/*
 * Shows a document list for query parameters passed in the fragment's arguments. onCreate stores
 * those parameters, and onCreateView builds a DocumentListView from them, creates its view through
 * AnkoHelper and then starts fetching data.
 */
package com.zaltavio.hbzy.docs.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.zaltavio.anko.AnkoHelper
import com.zaltavio.hbzy.docs.api.DocumentListQueryParams
import org.jetbrains.anko.coroutines.experimental.asReference

class DocumentListFragment : Fragment() {
    companion object {
        private val KEY_QUERY_PARAMS = "query_params"
    }

    private lateinit var documentListView: DocumentListView
    private lateinit var queryParams: DocumentListQueryParams

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments must hold a parcelable under KEY_QUERY_PARAMS, or the !! throws. onCreate
        // runs before onCreateView, so queryParams is set before it is used there.
        queryParams = arguments!!.getParcelable(KEY_QUERY_PARAMS)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Weak reference to this fragment for the list's background work
        val fragmentRef = asReference()
        documentListView = DocumentListView(queryParams, fragmentRef)
        val view = AnkoHelper.createView(documentListView, this)
        // Runs each time the view is recreated, after createView.
        documentListView.fetchData()

        return view
    }
}
