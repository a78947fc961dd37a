/*
 * Wraps the server's club (group) endpoints: listing clubs and members, creating, renaming,
 * leaving and adding members, and listing, uploading and downloading shared files. Most methods
 * send a blocking HttpUtils.get and turn the response into a parsed entity, or into an
 * OperationResult carrying a success flag and message. Changes the server accepts are copied into
 * ContactFinder so its club data matches. File transfers go through OkHttpUtils or HttpUtils
 * callbacks, and local copies of shared files are kept under filesRoot, a per-user folder created
 * when the object initializes.
 */
package com.zaltavio.hbzy.group

import android.app.Activity
import com.blankj.utilcode.util.FileUtils
import com.ixmelor.android.AppConfig
import com.ixmelor.android.GsonUtils
import com.ixmelor.android.HttpUtils
import com.zaltavio.hbzy.newcontact.Employee
import com.zaltavio.hbzy.UserSession
import com.zaltavio.hbzy.chat.ContactFinder
import com.zaltavio.hbzy.group.entities.ClubListEntity
import com.zaltavio.hbzy.group.entities.ClubMemberListEntity
import com.zaltavio.hbzy.group.entities.ClubSharedFilesEntity
import com.zaltavio.hbzy.group.entities.CreateClubEntity
import com.zaltavio.hbzy.group.entities.FileEntity
import com.zaltavio.hbzy.group.entities.ResultEntity
import com.zaltavio.hbzy.main.bean.AddUserBean
import com.zaltavio.hbzy.main.bean.RequestFriendStatus
import com.zaltavio.hbzy.utils.OperationResult
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.FileCallBack
import com.zhy.http.okhttp.callback.StringCallback
import org.json.JSONObject
import java.io.File
import timber.log.Timber

object ClubPresenter {
    private val HTTP_ROOT = AppConfig.getServerUrl() + "remote/appinterface/"
    private val URL_PATH_CLUB_LIST = HTTP_ROOT + "club/list"
    private val URL_PATH_CLUB_MEMBER_LIST = HTTP_ROOT + "club/user/list"
    private val URL_PATH_CLUB_USER_OUT = HTTP_ROOT + "club/user/out"
    private val URL_PATH_CLUB_CREATE = HTTP_ROOT + "club/create"
    private val URL_PATH_CLUB_FILE_LIST = HTTP_ROOT + "club/file/list"
    private val URL_PATH_CLUB_FILE_UPLOAD = HTTP_ROOT + "file/uploadToEMCDoc"
    private val URL_PATH_CLUB_FILE_DOWNLOAD = HTTP_ROOT + "club/file/download"
    private val URL_PATH_CLUB_UPDATE_CLUB_NAME = HTTP_ROOT + "club/updateInfo"
    private val URL_PATH_CLUB_ADD_MEMBERS = HTTP_ROOT + "club/user/add"
    /**
     * Computed once, when the object is first used, so it keeps the username current at that
     * moment. The trailing separator lets a file's realName be appended directly.
     */
    val filesRoot =
            com.ixmelor.android.util.FileUtils2.getAppDir() + File.separator + "share" + File.separator + currentUsername + File.separator

    /**
     * Runs after filesRoot is assigned, because initializers run in declaration order, so the
     * folder exists before any path is built on it.
     */
    init {
        FileUtils.createOrExistsDir(filesRoot)
    }

    /**
     * Read from the session on every access, so the request methods use whoever is logged in at
     * call time, unlike filesRoot.
     */
    private val currentUsername: String
        get() = UserSession.CurrentUser.username

    fun fetchClubList(): ClubListEntity? {
        // Without a username no request is sent, and the caller gets the same null as for a failed
        // request.
        if (currentUsername.isNullOrEmpty()) {
            //username required
            return null
        }

        val map = hashMapOf<String, String>("username" to currentUsername)
        val result = HttpUtils.get(URL_PATH_CLUB_LIST, map)
        val entity = if (result.isSuccessful)
            ClubListEntity.parseJson(result.body)
        else
            null

        // ContactFinder is updated only when a list was parsed, so a failed fetch leaves its clubs
        // unchanged.
        entity?.run { ContactFinder.updateClubs(clubs) }
        return entity
    }

    fun updateTeamName(teamId: String, newName: String): OperationResult {
        val result =
                HttpUtils.get(URL_PATH_CLUB_UPDATE_CLUB_NAME, mapOf("clubid" to teamId, "clubName" to newName))
        val operationResult = if (result.isSuccessful) {
            // A body that is not valid JSON becomes null. The result is then false, and the
            // message is the text "null", because toString is called on a null value.
            val jsonObject = result.body.let { try {JSONObject(it)} catch (e: Throwable) {null} }
            // Success requires the "result" field to be exactly the string "1". ContactFinder is
            // renamed only in that case.
            OperationResult(jsonObject?.optString("result") == "1", jsonObject?.optString("errormsg").toString())
                    .apply {
                        if (isSuccessful)
                            ContactFinder.renameClub(teamId, newName)
                    }
        } else {
            OperationResult(false, result.message)
        }
        return operationResult
    }

    /**
     * Builds a name of at most three people. With current user "Ann" and users [B, C, D, E], count
     * goes 4 → 3 → 2, giving "Ann B C ...". With no current name and users [B, C], it gives "B C".
     */
    fun createTeamName(users: List<Employee>?): String {
        val sb = StringBuilder()
        val current = UserSession.CurrentUser.displayName
        val appendCurrent = !current.isNullOrEmpty()
        if (appendCurrent) sumStrAppend(sb, current!!)
        if (users != null) {
            // at most three names in total, the current user included
            var count = users.size
            if (count > 3) count = 3
            // The current user takes one of the three slots, so only two users are shown.
            if (appendCurrent && count >= 3) count = 2
            for (i in 0 until count) {
                val name = users[i].name
                if (appendCurrent) {
                    sb.append(" " + name)
                } else {
                    if (i == 0)
                        sb.append(name)
                    else
                        sb.append(" " + name)
                }
            }
            // Adds the ellipsis only when users were left out: more than three always drops some,
            // and exactly three drops one only when the current user took a slot.
            if (users.size > 3 || users.size == 3 && appendCurrent) {
                sb.append(" ...")
            }
        }
        return sb.toString()
    }

    private fun sumStrAppend(sb: StringBuilder, text: String) {
        sb.append(text)
    }

    fun createTeam(createClubEntity: CreateClubEntity): ResultEntity? {
        Timber.d(createClubEntity.toString())
        // An invalid entity returns null without a request, just as a failed request does.
        if (!createClubEntity.valid()) return null

        val okHttpResult = HttpUtils.get(URL_PATH_CLUB_CREATE, createClubEntity.toMap())
        return if (okHttpResult.isSuccessful)
            ResultEntity.parseJson(okHttpResult.body)
        else
            null
    }

    fun removeMember(clubId: String, memberId: String): OperationResult {
        if (memberId.isNullOrEmpty() || clubId.isNullOrEmpty()) {
            Timber.d("removeMember from club: parameters invalid")
            return OperationResult(false, "member id or club id is not present.")
        }
        val map = hashMapOf<String, String>().apply {
            put("clubid", clubId)
            put("username", memberId)
        }

        val okHttpResult = HttpUtils.get(URL_PATH_CLUB_USER_OUT, map)
        val res = if (okHttpResult.isSuccessful) {
            val jsonResult = okHttpResult.body
            ResultEntity.parseJson(jsonResult)
        } else null

        // A missing or failed parse gives false, with the server's errormsg (or "null") joined to
        // the HTTP message.
        val result = if (res?.isSuccessful == true) {
            OperationResult(true, res.errormsg)
        } else {
            OperationResult(false, (res?.errormsg.toString() + " " + okHttpResult.message))
        }
        return result
    }

    /**
     * Leaving is removing yourself. The club is dropped from ContactFinder only after the server
     * confirms it.
     */
    fun quiteFromClub(clubId: String): OperationResult {
        return removeMember(clubId, currentUsername).apply {
            if (isSuccessful) ContactFinder.removeClub(clubId)
        }
    }

    fun getClubMemberList(clubId: String): ClubMemberListEntity? {
        if (clubId.isNullOrEmpty()) return null

        val map = hashMapOf<String, String>("clubid" to clubId)
        val okHttpResult = HttpUtils.get(URL_PATH_CLUB_MEMBER_LIST, map)
        return if (okHttpResult.isSuccessful)
            ClubMemberListEntity.parseJson(okHttpResult.body)
        else
            null
    }


    fun addMembers(clubId: String, memberIds: List<String>): OperationResult {
        val map = hashMapOf<String, String>("submituser" to currentUsername).apply {
            put("clubid", clubId)
            // All ids go in one parameter, as a JSON array holding one AddUserBean per id.
            put("addusers", GsonUtils.gson.toJson(memberIds.map { AddUserBean(it) }))
        }

        val result = HttpUtils.get(URL_PATH_CLUB_ADD_MEMBERS, map)
        val operationResult = if (result.isSuccessful) {
            // If the body is null or cannot be parsed, addRet is null and the HTTP message is
            // reported instead.
            val addRet = result.body?.run {
                try {
                    GsonUtils.gson.fromJson(this, RequestFriendStatus::class.java)
                } catch (e: Throwable) {
                    null
                }
            }
            if (addRet != null) {
                OperationResult(addRet.added(), addRet.message())
            } else
                OperationResult(false, result.message)
        } else
            OperationResult(false, result.message)
        return operationResult
    }

    fun getClubSharedFile(clubId: String): ClubSharedFilesEntity? {
        if (clubId.isNullOrEmpty()) return null

        // This endpoint uses the key "clubId", whereas the other club calls send "clubid".
        val map = hashMapOf<String, String>("clubId" to clubId)
        Timber.d("getClubSharedFile: clubId=" + clubId)
        val okHttpResult = HttpUtils.get(URL_PATH_CLUB_FILE_LIST, map)
        val result = if (okHttpResult.isSuccessful)
            ClubSharedFilesEntity.parseJson(okHttpResult.body)
        else
            null
        return result
    }

    /**
     * Asynchronous: the outcome arrives in the callback. The file name also serves as fileId, and
     * fileType is fixed here, while uploadFile lets the caller choose it.
     */
    fun uploadClubFile(clubId: String, filename: String, localFilePath: String, callback: StringCallback) {
        OkHttpUtils.post()
                .url(URL_PATH_CLUB_FILE_UPLOAD)
                .addFile("file", filename, File(localFilePath))
                .addParams("clubId", clubId)
                .addParams("fileId", filename)
                .addParams("fileType", "02")
                .addParams("sender", currentUsername)
                .build()
                .execute(callback)
    }

    /**
     * Asynchronous. The callback receives the downloaded file, and this method does not use
     * filesRoot.
     */
    fun downloadClubFile(fileId: String, callback: FileCallBack) {
        OkHttpUtils
                .get()
                .url(URL_PATH_CLUB_FILE_DOWNLOAD)
                .addParams("fileId", fileId)
                .build()
                .execute(callback)
    }

    /**
     * Uses the same endpoint as uploadClubFile but sends no clubId or sender, only fileId and the
     * caller's fileType.
     */
    fun uploadFile(localFilePath: String, fileId: String, saveType: String, callback: HttpUtils.TransferCallback) {
        HttpUtils.uploadFiles(URL_PATH_CLUB_FILE_UPLOAD, mapOf("fileId" to fileId, "fileType" to saveType), "file", listOf(localFilePath), callback)
    }

    /**
     * True only when the entity is non-null, its path stays inside filesRoot and a file exists
     * there.
     */
    fun hasDownloaded(fileEntity: FileEntity?): Boolean {
        if (fileEntity != null) {
            val localPath = getClubFileLocalPath(fileEntity) ?: return false
            val localFile = File(localPath)
            if (localFile.exists()) {
                return true
            }
        }
        return false
    }

    fun getClubFileLocalPath(fileEntity: FileEntity?): String? {
        return fileEntity?.let {
            val path = filesRoot + it.realName
            // A realName such as "../other/a.pdf" resolves outside filesRoot, so null is returned
            // instead of a path.
            if (isInsideFilesRoot(path)) path else null
        }
    }

    private fun isInsideFilesRoot(path: String): Boolean {
        // canonicalPath resolves ".." and links before the comparison. The appended separator
        // stops a sibling folder such as ".../bob2" from matching the root ".../bob".
        val root = File(filesRoot).canonicalPath + File.separator
        return File(path).canonicalPath.startsWith(root)
    }

    fun openFile(activity: Activity, fileEntity: FileEntity) {
        val path = getClubFileLocalPath(fileEntity)
        // Nothing happens when the path is rejected. Whether the file exists is not checked here.
        if (path != null) FileOpener.open(activity, File(path))
    }
}
