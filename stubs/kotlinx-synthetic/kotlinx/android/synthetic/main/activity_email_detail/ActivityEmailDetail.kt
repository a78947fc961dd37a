// Stand-in for the Kotlin Android Extensions' synthetic view properties of layout activity_email_detail.
package kotlinx.android.synthetic.main.activity_email_detail

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.zaltavio.hbzy.R

val Activity.fromSummary: View
    get() = findViewById(R.id.fromSummary)!!

val Activity.fromDetail: View
    get() = findViewById(R.id.fromDetail)!!

val Activity.timeSection: View
    get() = findViewById(R.id.timeSection)!!

val Activity.fromName: TextView
    get() = findViewById(R.id.fromName)!!

val Activity.fromAddress: TextView
    get() = findViewById(R.id.fromAddress)!!

val Activity.toUsers: RecyclerView
    get() = findViewById(R.id.toUsers)!!

val Activity.ccUsers: RecyclerView
    get() = findViewById(R.id.ccUsers)!!
