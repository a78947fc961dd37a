/*
 * Shows a single fragment in a bare activity, picked by a string key. The companion start sends
 * "documents" to DocumentCenterActivity. Any other key launches this activity with the key and a
 * category list as extras. onCreate reads those extras back, sets the layout, and then swaps the
 * matching fragment into the view with id 1.
 */
package com.zaltavio.hbzy.demos

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import com.zaltavio.hbzy.chat.activity.ConversationListFragment
import com.zaltavio.hbzy.docs.ui2.DocumentCenterActivity
import com.zaltavio.hbzy.docs.ui2.DocumentCenterFragment
import com.zaltavio.hbzy.docs.ui2.DocumentSearchFragment
import com.zaltavio.hbzy.home.appgrid.WorkHubFragment
import com.zaltavio.hbzy.newmianfragment.HomeFragment
import org.jetbrains.anko.setContentView
import org.jetbrains.anko.startActivity

/**
 * 用于展示单个 fragment 的 demo
 */
class DemoFragmentActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, fragmentId: String,
                  categories: List<String> = emptyList()) {
            when (fragmentId) {
                "documents" -> DocumentCenterActivity.start(context)
                else -> {
                    // The list is copied into an ArrayList so it can travel as a string array list
                    // extra, which onCreate reads back with getStringArrayListExtra.
                    context.startActivity<DemoFragmentActivity>("fragmentId" to fragmentId,
                            "categories" to ArrayList(categories))
                }
            }
        }
    }

    lateinit var fragmentId: String
    lateinit var categories: List<String>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both extras are asserted non-null, so launching this activity without going through
        // start throws here.
        fragmentId = intent.getStringExtra("fragmentId")!!
        categories = intent.getStringArrayListExtra("categories")!!

        // The layout is set before the transaction so that the container with id 1 exists when the
        // replace runs.
        DemoFragmentActivityUI().setContentView(this)

        supportFragmentManager.beginTransaction()
                .replace(1, createFragment(fragmentId, categories))
                .commit()
    }

    /**
     * Only "docSearch" receives the categories. Unknown keys fall back to the conversation list,
     * just like "chat". Through start, "documents" never reaches here because start routes it to
     * another activity.
     */
    private fun createFragment(fragmentId: String, categories: List<String>): Fragment {
        return when (fragmentId) {
            "documents" -> DocumentCenterFragment.newInstance("")
            "docSearch" -> DocumentSearchFragment.newInstance(categories)
            "chat" -> ConversationListFragment()
            "work" -> WorkHubFragment.newInstance()
            "home" -> HomeFragment()
            else -> {
                ConversationListFragment()
            }
        }
    }
}
