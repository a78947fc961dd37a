/*
 * Inflates the fragment_mine layout through Anko into a header with avatar, name and department,
 * plus a list of the given Realm app items. createView must run first, because it assigns the
 * lateinit views and adapter that bindData, updateAvatar and notifyDataSetChanged rely on.
 * bindData fills userId, displayName and avatarUrl from cached personal info at once. It then
 * starts a UI coroutine that loads the employee record and organisation name in the background and
 * writes them into the views. The header click reads those same fields.
 */
package com.zaltavio.hbzy.newmianfragment

import android.graphics.Bitmap
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.zaltavio.hbzy.R
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.app.PersonalInfo
import com.zaltavio.hbzy.app.PersonalInfoManager
import com.zaltavio.hbzy.database.app.AppObject
import com.zaltavio.hbzy.home.config.HomeConfigNavigator
import com.zaltavio.hbzy.newcontact.EmployeeManager
import com.zaltavio.hbzy.view.MyCircleImageView
import com.ixmelor.android.image.ImageLoader

import io.realm.RealmResults

import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.include
import org.jetbrains.anko.coroutines.experimental.bg
import org.jetbrains.anko.sdk25.coroutines.onClick

import timber.log.Timber

class MineAnkoComponent(private val appItems: RealmResults<AppObject>) : AnkoComponent<MineFragment> {
    private lateinit var userAvatar: ImageView
    private lateinit var nameView: TextView
    private lateinit var departmentView: TextView
    private lateinit var appsAdapter: AppNavigationAdapter
    private var userId = ""
    private var displayName = ""
    private var avatarUrl = ""
    override fun createView(ui: AnkoContext<MineFragment>) = with(ui) {
        include<View>(R.layout.fragment_mine) {
            userAvatar = findViewById<MyCircleImageView>(R.id.avatar)!!
            nameView = findViewById(R.id.name)!!
            departmentView = findViewById(R.id.department)!!
            // Called here so the avatar, name and department views it writes to are already
            // assigned; the coroutine resumes later on the UI thread.
            bindData()
            findViewById<RelativeLayout>(R.id.header)!!.onClick {
                // Both values stay empty until personal info reports a true result, so a tap
                // before then opens nothing.
                if (userId.isNotEmpty() && displayName.isNotEmpty()) {
                    HomeConfigNavigator.openPersonDetails(ui.ctx, userId, displayName)
                }
            }
            findViewById<RecyclerView>(R.id.options)!!.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = AppNavigationAdapter(context, appItems).also {
                    appsAdapter = it
                }
            }
        }
    }

    private fun bindData() {
        PersonalInfoManager.getInstance().getPersonalInfo()?.let {
            // On a false result the fields keep their earlier values, so a later updateUserInfo
            // call does not clear them.
            if (it.result) {
                avatarUrl = it.getAvatarUrl() ?: ""
                userId = it.getUserId() ?: ""
                displayName = it.getName() ?: ""
            }
        }
        launch(UI) {
            // Employee record and organisation name are loaded off the main thread
            val (employeeInfo, orgName) = bg {
                val employeeInfo = EmployeeManager.findEmployeeByAccountId(UserSession.getAcountId())
                val info = PersonalInfoManager.getInstance().getPersonalInfo()
                val orgName = info?.let { queryOrgName(it) } ?: ""
                Pair(employeeInfo, orgName)
            }.await()
            // The employee name always replaces the personal-info name.
            employeeInfo?.let {
                displayName = it.name
                // The personal-info avatar wins, and the employee photo is used only when none was
                // set.
                if(avatarUrl.isEmpty()) avatarUrl = it.photo.toString()
            }
            Timber.d(avatarUrl)
            ImageLoader
                    .with(userAvatar.context)
                    .load(avatarUrl)
                    .placeholder(employeeInfo?.defaultAvatar ?: R.drawable.nan_icon)
                    .into(userAvatar)
            nameView.setText(displayName)
            departmentView.setText(orgName)
        }
    }

    /**
     * With parent organisation "Head Office" and own organisation "Sales", this returns "Head
     * Office/Sales". When no department matches the parent id, it returns only "Sales".
     */
    private fun queryOrgName(accountInfo: PersonalInfo): String {
        val orgName = EmployeeManager.findDepartment(
                accountInfo.getParentOrgId())?.let {
            "${it.getOrganizationName()}/${accountInfo.getOrgName()}"
        } ?: accountInfo.getOrgName()
        return orgName
    }

    fun updateAvatar(bitmap: Bitmap) {
        userAvatar.setImageBitmap(bitmap)
    }

    fun updateUserInfo() {
        // Reloads personal info and the employee record, then refreshes the header views.
        bindData()
    }

    fun notifyDataSetChanged() {
        // Throws if called before createView has assigned appsAdapter.
        appsAdapter.notifyDataSetChanged()
    }
}
