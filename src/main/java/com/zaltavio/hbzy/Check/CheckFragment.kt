package com.zaltavio.hbzy.Check

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.map.MapLocation
import org.jetbrains.anko.AnkoContext
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 我的考勤: the current time and address, a note, and buttons to clock in and to ask for leave.
 * With the argument FACE (the face check entry) it opens the camera for the face check-in at once.
 */
class CheckFragment : Fragment() {
    companion object {
        private const val REQUEST_CODE_OPEN_CAMERA = 1601

        fun newInstance(): CheckFragment = CheckFragment()
    }

    private var location: MapLocation? = null
    private var customerNames: List<String> = emptyList()
    private var progressDialog: ProgressDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            CheckViewBuilder(this).createView(AnkoContext.create(context!!, this))

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val now = Date()
        // Locale.CHINA makes EEEE print the weekday in Chinese.
        view.findViewById<TextView>(R.id.checkDate)!!.text = SimpleDateFormat("yyyy-MM-dd EEEE", Locale.CHINA).format(now)
        view.findViewById<TextView>(R.id.checkTime)!!.text = SimpleDateFormat("HH:mm", Locale.CHINA).format(now)
        displayAddress()
        GlobalScope.launch(UI) {
            // The names load off the main thread. Until they arrive, customerNames is empty and
            // isInrightLocationOf() returns false.
            val names = GlobalScope.async(Dispatchers.Default) { LoadNoteListTask().invoke(this) }.await()
            customerNames = names
            // The view may be gone by the time loading ends. The safe calls then skip the adapter.
            val box = getView()?.findViewById<AutoCompleteTextView>(R.id.noteInputBox)
            box?.setAdapter(ArrayAdapter(box.context, android.R.layout.simple_dropdown_item_1line, names))
        }
        // Only on first creation, so recreation does not reopen the camera.
        if (savedInstanceState == null && arguments?.getBoolean("FACE") == true) {
            CaputerTest.start(activity, getRequestCodeOpenCamare())
        }
    }

    override fun onDestroyView() {
        // Closes the dialog before the view goes.
        hideProgressDialog()
        super.onDestroyView()
    }

    /** Shows the device's current address (or that it could not be found). */
    fun displayAddress() {
        location = CheckManager.getCurrentLocation()
        val address = location?.address
        // A missing location and an empty address both show the failure prompt.
        view?.findViewById<TextView>(R.id.checkAddress)?.text =
                if (address.isNullOrEmpty()) getString(R.string.prompt_get_location_failed) else address
    }

    /** A record of [type] at the current location with the note typed in; [imgId] is the matched face photo's id. */
    fun getCheckRecordOf(type: CheckType, imgId: String?): CheckRecord2 {
        // Without a view, the note is empty.
        val note = view?.findViewById<TextView>(R.id.noteInputBox)?.text?.toString() ?: ""
        return CheckRecord2(type, location, note, imgId)
    }

    fun commitCheckRecordOf(type: CheckType, imgId: String?) {
        val record = getCheckRecordOf(type, imgId)
        // Stays up until hideProgressDialog() or onDestroyView().
        showProgressDialog()
        GlobalScope.launch(UI) { CheckSubmitter(this@CheckFragment, record).invoke(this) }
    }

    /** Whether the current address lies in one of the user's areas (the names the server lists for the user). */
    fun isInrightLocationOf(): Boolean {
        val address = location?.address ?: return false
        // Substring match. Empty names are skipped because every address contains an empty string.
        return customerNames.any { it.isNotEmpty() && address.contains(it) }
    }

    fun setNote(note: String) {
        view?.findViewById<TextView>(R.id.noteInputBox)?.text = note
    }

    fun requireView(): View = view ?: throw IllegalStateException("CheckFragment $this has no view")

    fun getRequestCodeOpenCamare(): Int = REQUEST_CODE_OPEN_CAMERA

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            // the face matched: CaputerTest hands back the server's answer with the id of the photo it keeps
            val imgId = JSONObject(data?.getStringExtra("data") ?: "{}").optString("img_id")
            commitCheckRecordOf(CheckType.CHECK, imgId)
        }
    }

    private fun showProgressDialog() {
        // Closes any earlier dialog so repeated commits do not stack them. The new one is
        // indeterminate and not cancelable.
        hideProgressDialog()
        progressDialog = ProgressDialog.show(activity, null, getString(R.string.check_commit_in_progress), true, false)
    }

    fun hideProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
