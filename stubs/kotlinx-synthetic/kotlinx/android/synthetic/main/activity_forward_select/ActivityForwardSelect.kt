// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_forward_select.
package kotlinx.android.synthetic.main.activity_forward_select

import android.app.Activity
import android.view.View
import android.widget.ListView
import com.zaltavio.hbzy.R

val Activity.recentConversationList: ListView
    get() = findViewById(R.id.recentConversationList)!!

val Activity.backButton: View
    get() = findViewById(R.id.backButton)!!

val Activity.sendToContact: View
    get() = findViewById(R.id.sendToContact)!!

val Activity.sendToGroup: View
    get() = findViewById(R.id.sendToGroup)!!
