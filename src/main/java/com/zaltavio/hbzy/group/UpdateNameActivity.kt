package com.zaltavio.hbzy.group

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.Toast
import com.ixmelor.android.AsyncTasks
import com.zaltavio.hbzy.AppEvents
import com.zaltavio.hbzy.BasicActivity
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.utils.OperationResult
import org.greenrobot.eventbus.EventBus

/**
 * 修改讨论组名称：保存到服务器后把新名称交回 ClubDetailFragment
 */
class UpdateNameActivity : BasicActivity() {

    companion object {
        /**
         * The "clubId" and "name" extras must match the keys read in onPostCreate and
         * onOkBtnPressed.
         */
        fun createIntent(context: Context, clubId: String, name: String): Intent =
                Intent(context, UpdateNameActivity::class.java).putExtra("clubId", clubId).putExtra("name", name)
    }

    override fun getLayoutResId(): Int = R.layout.activity_update_name

    override fun readParams() {
        super.readParams()
        titleString = getString(R.string.update_club_name)
    }

    override fun onPostCreate(savedInstanceState: android.os.Bundle?) {
        super.onPostCreate(savedInstanceState)
        findViewById<EditText>(R.id.club_name_edit)!!.setText(intent.getStringExtra("name"))
        rightTextView.setText(R.string.save)
        rightTextView.visibility = View.VISIBLE
    }

    override fun onOkBtnPressed(): Boolean {
        // Trimmed first, so a name of only spaces counts as empty.
        val newName = findViewById<EditText>(R.id.club_name_edit)!!.text.toString().trim()
        // A blank name is never sent to the server.
        if (newName.isEmpty()) return true
        // The club id is the background task's input; the new name is captured by the task itself.
        AsyncTasks.runInBackgroundThenUi(intent.getStringExtra("clubId"),
                AsyncTasks.BackgroundTask<String, OperationResult> { ClubPresenter.updateTeamName(it, newName) },
                AsyncTasks.UiCallback<OperationResult> { result ->
                    if (result.isSuccessful) {
                        EventBus.getDefault().post(AppEvents.UpdClubNameMsEvent())
                        // The caller reads the new name under "newName".
                        setResult(Activity.RESULT_OK, Intent().putExtra("newName", newName))
                        finish()
                    } else {
                        // On failure the screen stays open with the server's message, so the user
                        // can edit and save again.
                        Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show()
                    }
                })
        return true
    }
}
