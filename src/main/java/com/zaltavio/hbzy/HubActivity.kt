/*
 * Hosts many different screens in one activity. Each companion starter packs a numeric fragment
 * ID, a title and optional extras into an Intent and starts HubActivity. readParams unpacks those
 * extras into fields, onCreate adjusts the action bar for a few IDs, and getSupportContentFragment
 * builds the fragment that matches the ID. The launcher object exposes several starters as static
 * methods under other names. Back presses go to the shown fragments first, then to the base class.
 */
package com.zaltavio.hbzy

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.ixmelor.android.AppConfig
import com.zaltavio.hbzy.Check.CheckFragment
import com.zaltavio.hbzy.agent.VisitPollcy.AgentListFragment
import com.zaltavio.hbzy.app.MyFavoriteContactsFragment
import com.zaltavio.hbzy.database.msg.MessageSummaryObject
import com.zaltavio.hbzy.docs.ui2.DocumentSummaryListFragment
import com.zaltavio.hbzy.feedback.AddFeedbackFragment
import com.zaltavio.hbzy.feedback.DocumentDetailFragment
import com.zaltavio.hbzy.feedback.FeedbackFragment
import com.zaltavio.hbzy.home.appgrid.MarketingFragment
import com.zaltavio.hbzy.messages.ui.MessageCenterFragment
import com.zaltavio.hbzy.messages.ui.SpecificMessageListFragment
import com.zaltavio.hbzy.newcontact.FavoriteContactsFragment
import com.zaltavio.hbzy.newmianfragment.ApplicationSetFragment
import com.zaltavio.hbzy.newmianfragment.EditAppFragment
import com.zaltavio.hbzy.newmianfragment.PicPathDetailsFragment
import com.zaltavio.hbzy.newmianfragment.SecretFragment
import org.jetbrains.anko.bundleOf
import org.jetbrains.anko.sdk25.coroutines.onClick
import timber.log.Timber

class HubActivity : BasicActivity() {
    /**
     * The extras keys and fragment IDs are shared by the starters and readParams. Each ID must be
     * unique, because getSupportContentFragment compares fragmentId with them one at a time. No ID
     * uses 0, which is the value readParams yields when the extra is missing, so a bare Intent
     * matches no branch.
     */
    companion object {
        private val PICTYPE = "PICTYPE"
        private val FRAGMENT_ID_FEEDBACK_MAIN = 1
        private val FRAGMENT_ID_FEEDBACK_DOC_DETAIL = 2
        private val FRAGMENT_ID_FEEDBACK_ADD_FEEDBACK = 3
        private val FRAGMENT_ID_YINSI = 4
        private val FRAGMENT_ID_YINGYONGSHEZHI = 5
        private val FRAGMENT_ID_CHECK = 6
        private val FRAGMENT_ID_MARKETING = 7
        private val FRAGMENT_ID_DAIBANSEARCH = 8
        private val FRAGMENT_ID_DOCUMENT_LIST = 9
        private val FRAGMENT_ID_EDIT_APPS = 10
        private val FRAGMENT_ID_PICPATH_DETAILS = 11
        private val FRAGMENT_ID_MESSAGE_CENTER = 12
        private val FRAGMENT_ID_MY_FAVORITE_CONTACTS = 13
        private val FRAGMENT_ID_SPECIFIC_MESSAGE_LIST = 14
        private val FRAGMENT_ID_LOG_TRACKER = 15
        private val FRAGMENT_ID_CHECKFACE = 16

        private val KEY_FRAGMENT_ID = "FRAGMENT_ID"
        private val KEY_TITLE = "TITLE"
        private val KEY_DOC_ID = "DOC_ID"
        private val KEY_MESSAGE_SUMMARY = "SUMMARY"
        private val TYPE = "TYPE"
        private val DATA = "DATA"

        /**
         * Every public starter funnels through here. args are merged after the ID and title, so a
         * key in args equal to FRAGMENT_ID or TITLE would replace them. The starters only add
         * TYPE, DATA, PICTYPE, DOC_ID or SUMMARY. A null args adds nothing beyond the ID and
         * title.
         */
        private fun  start(context: Context,
                           fragmentId: Int,
                           title: String,
                           args: Bundle?) {
            var intent = Intent(context, HubActivity::class.java)
            intent.putExtra(KEY_FRAGMENT_ID, fragmentId)
            intent.putExtra(KEY_TITLE, title)
            if (args != null) {
                intent.putExtras(args)
            }
            context.startActivity(intent)
        }

        fun startFeedbackMain(context: Context) {
            start(context, FRAGMENT_ID_FEEDBACK_MAIN, "帮助与反馈", null)
        }

        fun startAddFeedback(context: Context) {
            // Unlike the other starters, this one takes its title from a string resource, so it
            // needs a context that can resolve resources before the Intent is built.
            val title = context.getString(R.string.feedback_function_suggestion);
            start(context, FRAGMENT_ID_FEEDBACK_ADD_FEEDBACK, title, null)
        }

        fun startYinSi(context: Context) {
            start(context, FRAGMENT_ID_YINSI, "隐私", null)
        }

        fun startYingYongSheZhi(context: Context) {
            start(context, FRAGMENT_ID_YINGYONGSHEZHI, "应用设置", null)
        }

        fun startCheck(context: Context) {
            start(context, FRAGMENT_ID_CHECK, "我的考勤", null)
        }

        /**
         * This uses the same title as startCheck. The two screens differ only in the FACE argument
         * that getSupportContentFragment attaches for this ID.
         */
        fun startCheckFace(context: Context) {
            start(context, FRAGMENT_ID_CHECKFACE, "我的考勤", null)
        }

        /**
         * The title is passed empty, and onCreate hides mActionBarArea for this ID. type travels
         * under TYPE and reaches AgentListFragment.newInstance unchanged.
         */
        fun startDaiBanSearch(context: Context, type: Int) {
            val bundle = Bundle()
            bundle.putInt(TYPE, type)
            start(context, FRAGMENT_ID_DAIBANSEARCH, "", bundle)
        }

        fun startMarketing(context: Context) {
            start(context, FRAGMENT_ID_MARKETING, "市场营销", null)
        }

        /**
         * categoryId is sent under KEY_DOC_ID and lands in mDocId. getSupportContentFragment
         * dereferences it with !!, so a null categoryId from a Java caller would throw when the
         * fragment is built.
         */
        fun startDocumentList(context: Context, title: String, categoryId: String) {
            start(context, FRAGMENT_ID_DOCUMENT_LIST, title, bundleOf(KEY_DOC_ID to categoryId))
        }

        fun startEditApps(context: Context) {
            start(context, FRAGMENT_ID_EDIT_APPS, "应用定制", null)
        }

        /**
         * Both strings are passed to PicPathDetailsFragment.newInstance as they were read back. If
         * either extra is absent, the fragment receives null for it.
         */
        fun startPicPathDetails(context: Context, picType: String, data: String) {
            val bundle = Bundle()
            bundle.putString(PICTYPE, picType)
            bundle.putString(DATA, data)
            start(context, FRAGMENT_ID_PICPATH_DETAILS, "详情", bundle)
        }

        fun startMessageCenter(context: Context) {
            start(context, FRAGMENT_ID_MESSAGE_CENTER, "消息", null)
        }

        /**
         * The summary is shipped as a Parcelable and its label becomes the title. On the receiving
         * side, a missing or unreadable parcel leaves messageSummary null.
         */
        fun startSpecificMessageList(context: Context, summary: MessageSummaryObject) {
            val bundle = Bundle()
            bundle.putParcelable(KEY_MESSAGE_SUMMARY, summary)
            start(context, FRAGMENT_ID_SPECIFIC_MESSAGE_LIST, summary.label, bundle)
        }

        fun showMyFavoriteContacts(context: Context) {
            start(context, FRAGMENT_ID_MY_FAVORITE_CONTACTS, "我的收藏", null)
        }

        fun showLogTracker(context: Context) {
            start(context, FRAGMENT_ID_LOG_TRACKER, "日志监控", null)
        }
    }

    /** HubActivity.launcher.*: the companion's start methods under the names their callers use */
    object launcher {
        @JvmStatic fun launch(context: Context, title: String, categoryId: String) = startDocumentList(context, title, categoryId)
        @JvmStatic fun launchFeedback(context: Context) = startFeedbackMain(context)
        @JvmStatic fun openFeedback(context: Context) = startAddFeedback(context)
        @JvmStatic fun launchYs(context: Context) = startYinSi(context)
        @JvmStatic fun openYsHub(context: Context) = startYinSi(context)
        @JvmStatic fun launchYySettings(context: Context) = startYingYongSheZhi(context)
        @JvmStatic fun launchAttendance(context: Context) = startCheck(context)
        @JvmStatic fun launchFaceAttendance(context: Context) = startCheckFace(context)
        @JvmStatic fun openSearch(context: Context, type: Int) = startDaiBanSearch(context, type)
        @JvmStatic fun launchSettingsHub(context: Context) = startMarketing(context)
        @JvmStatic fun launchLocalEdit(context: Context) = startEditApps(context)
        @JvmStatic fun readParams(context: Context) = showMyFavoriteContacts(context)
    }

    /**
     * These are filled only by readParams from the launching Intent. Absent extras give 0 for the
     * ints and null for the strings and the summary.
     */
    private var fragmentId = 0
    private var mDocId: String? = null
    private var type = 0
    private var data: String? = null
    private var picType: String? = null
    private var messageSummary: MessageSummaryObject? = null

    /**
     * getSupportContentFragment and onCreate read these fields, so this must run before either of
     * them.
     */
    override fun readParams() {
        super.readParams()
        val intent = intent
        fragmentId = intent.getIntExtra(KEY_FRAGMENT_ID, 0)
        title = intent.getStringExtra(KEY_TITLE)
        mDocId = intent.getStringExtra(KEY_DOC_ID)
        type = intent.getIntExtra(TYPE, 0)
        picType = intent.getStringExtra(PICTYPE)
        data = intent.getStringExtra(DATA)
        // getParcelableExtra returns null when SUMMARY is absent. The SPECIFIC_MESSAGE_LIST branch
        // checks for that case instead of crashing.
        messageSummary = intent.getParcelableExtra(KEY_MESSAGE_SUMMARY)
    }

    /**
     * Only five IDs change the action bar, and every other ID keeps the base layout. fragmentId
     * must already be set when super.onCreate returns, as the log line and the branches read it.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("HubActivity fragmentId: $fragmentId")
        if (FRAGMENT_ID_DAIBANSEARCH == fragmentId) {
            mActionBarArea.visibility = View.GONE
        } else if (FRAGMENT_ID_DOCUMENT_LIST == fragmentId) {
            val actionButton = actionButton
            actionButton.visibility = View.VISIBLE
            // Anko's onClick runs the handler as a coroutine on each click.
            // documentListActionHandler receives this activity as its argument.
            actionButton.onClick(handler = documentListActionHandler(this))
        } else if (FRAGMENT_ID_MARKETING == fragmentId) {
            mActionBarArea.visibility = View.GONE
        } else if (FRAGMENT_ID_EDIT_APPS == fragmentId) {
            val actionText = actionText
            actionText.visibility = View.VISIBLE
            actionText.onClick(handler = editAppsActionHandler(this))
        } else if (FRAGMENT_ID_FEEDBACK_MAIN == fragmentId) {
            val actionText = actionText
            // The log-upload action is added only in debug builds. In release builds, the feedback
            // screen's actionText keeps whatever state the base layout gives it.
            if (AppConfig.isDebug()) {
                actionText.visibility = View.VISIBLE
                actionText.text = "日志上传"
                actionText.onClick(handler = logUploadActionHandler(this))
            }
        }
    }

    /**
     * This returns null for ID 0, for any unknown ID, and for the specific message list when no
     * summary arrived. Each known ID maps to exactly one branch.
     */
    protected override fun getSupportContentFragment(): Fragment? {
        if (fragmentId == FRAGMENT_ID_FEEDBACK_MAIN) {
            return FeedbackFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_FEEDBACK_DOC_DETAIL) {
            return DocumentDetailFragment.newInstance(mDocId)
        } else if (fragmentId == FRAGMENT_ID_FEEDBACK_ADD_FEEDBACK) {
            return AddFeedbackFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_YINSI) {
            return SecretFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_YINGYONGSHEZHI) {
            return ApplicationSetFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_CHECK) {
            return CheckFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_CHECKFACE) {
            val checkFragment = CheckFragment.newInstance()
            val bundle = Bundle()
            bundle.putBoolean("FACE",true)
            // Assigning arguments replaces any bundle that newInstance may have attached. The
            // fragment therefore receives this bundle, which holds only FACE=true.
            checkFragment.arguments = bundle
            return checkFragment
        } else if (fragmentId == FRAGMENT_ID_MARKETING) {
            return MarketingFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_DAIBANSEARCH) {
            return AgentListFragment.newInstance(type)
        } else if (fragmentId == FRAGMENT_ID_DOCUMENT_LIST) {
            // This relies on startDocumentList having supplied DOC_ID. An Intent built without it
            // makes !! throw a NullPointerException here.
            return DocumentSummaryListFragment.newInstance(mDocId!!)
        } else if (fragmentId == FRAGMENT_ID_EDIT_APPS) {
            return EditAppFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_PICPATH_DETAILS) {
            return PicPathDetailsFragment.newInstance(picType, data)
        } else if (fragmentId == FRAGMENT_ID_MESSAGE_CENTER) {
            return MessageCenterFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_LOG_TRACKER) {
            return MyFavoriteContactsFragment.newInstance()
        } else if (fragmentId == FRAGMENT_ID_SPECIFIC_MESSAGE_LIST) {
            if (messageSummary != null) {
                // messageSummary is a mutable property, so Kotlin cannot smart-cast it after the
                // null check, and !! is used instead.
                return SpecificMessageListFragment.newInstance(messageSummary!!)
            } else {
                Timber.e("message summary is null")
            }
            return null
        } else if (fragmentId == FRAGMENT_ID_MY_FAVORITE_CONTACTS) {
            return FavoriteContactsFragment.newInstance()
        }
        return null
    }

    /**
     * The fragments are typed as Any? so the same IEventListener check works for both the
     * framework and the support fragment. The first one whose onBackClicked returns true consumes
     * the press. For example, if only the support fragment handles it, the first check fails, the
     * second returns true, and super is never called.
     */
    override fun onBackBtnPressed(): Boolean {
        val f: Any? = frameworkFragment
        if (f is IBackEventListener && f.onBackClicked()) {
            return true
        }
        val f2: Any? = supportFragment
        if (f2 is IBackEventListener && f2.onBackClicked()) {
            return true
        }
        return super.onBackBtnPressed()
    }
}
