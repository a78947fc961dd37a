/*
 * Converts mail data between server responses, Realm records, address strings and UI list items,
 * and finds where attachments live on disk. List entries become records through
 * convertToRealmEmail, and detail responses fill in or create a record through updateEmailValues,
 * which Base64-decodes the body. Address strings are split on ";", and each entry is parsed from
 * "name<address>" form, with a contact lookup when the name equals the address. Attachment paths
 * sit under a per-user folder and then a per-mail folder, and each resolved path must stay inside
 * its mail folder. Last-update times for each folder are kept in RealmPreference.
 */
package com.zaltavio.mail.model

import android.text.TextUtils
import android.util.Base64
import android.util.Pair
import com.blankj.utilcode.util.FileUtils
import com.ixmelor.android.GsonUtils
import com.ixmelor.android.agents.RememberedUserAgent
import com.ixmelor.android.util.AppUtils2
import com.ixmelor.android.util.TimeUtils2
import com.zaltavio.base.database.RealmPreference
import com.zaltavio.hbzy.newcontact.EmployeeManager
import com.zaltavio.mail.model.apis.GetMailDetail
import com.zaltavio.mail.model.apis.GetMailList
import com.zaltavio.mail.model.db.MailAttachment
import com.zaltavio.mail.model.db.RealmEmail
import com.zaltavio.mail.ui.Address
import com.zaltavio.mail.ui.MailAttachmentItem
import com.zaltavio.mail.ui.SendMailAttachmentItem
import timber.log.Timber
import java.io.File
import java.util.ArrayList
import java.util.Arrays
import java.util.Collections
import java.util.Date

object EmailHelper {
    /**
     * Computed once, when the object is first initialised.
     */
    private val ATTACHMENTS_ROOT = AppUtils2.getDataDir() + File.separator + "attachments" + File.separator
    @get:JvmName("getAddressSeparator") val ADDRESS_SEPARATOR = ";"
    private val DISPLAYED_ADDRESS_SEPARATOR = "; "
    @get:JvmName("getAttachmentSeparator") val ATTACHMENT_SEPARATOR = ","
    val EMAIL_ID_SEPARATOR = "<>"
    val READ = "READ"
    val UNREAD = "UNREAD"
    val DELETED = "delete"
    private val KEY_LATEST_UPDATE_TIME = "EMAIL_LATEST_UPDATE_TIME"

    private val attachmentRootOfCurrentUser: String
        get() {
            // When no user is logged in, attachments go to a shared "default" folder. The folder
            // is created or checked on every access.
            val uid = RememberedUserAgent.getLoggedUid() ?: "default"
            val attachmentRoot = ATTACHMENTS_ROOT + uid
            FileUtils.createOrExistsDir(attachmentRoot)
            return attachmentRoot
        }

    /**
     * Each entry is trimmed of characters at or below space, then joined. For example, ["a@x ", "
     * b@y"] with ";" gives "a@x;b@y". A null or empty list gives "".
     */
    fun listToString(addresses: List<String>?, separator: String): String {
        val sb = StringBuilder()
        if (addresses != null && !addresses.isEmpty()) {
            val n = addresses.size
            for (i in 0 until n) {
                sb.append(addresses[i].trim { it <= ' ' })
                if (i != n - 1) {
                    sb.append(separator)
                }
            }
        }
        return sb.toString()
    }

    fun stringToList(addresses: String, separator: String): List<String>? {
        // The separator is used as a regex. Trailing empty pieces are dropped but leading ones are
        // kept, so "a;b;" gives [a, b] and ";a" gives ["", "a"]. The returned list has a fixed
        // size.
        return if (TextUtils.isEmpty(addresses)) null else Arrays.asList(*addresses.split(separator.toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray())
    }

    /**
     * mailId is the server index as text, and bcc is always cleared. hasAttachment is true only
     * when the flag text parses as "true", ignoring case.
     */
    fun convertToRealmEmail(mailbox: Mailbox, item: GetMailList.Response.EmailListItem?): RealmEmail? {
        return if (item == null) {
            null
        } else {
            val email = RealmEmail()
            email.mailbox = mailbox.getFolderId()
            email.mailId = item.emailIndex.toString()
            email.date = item.sentDate
            email.from = item.from
            email.to = item.to
            email.cc = item.cc
            email.bcc = null
            email.subject = item.subject
            email.content = item.content
            email.setHasAttachment(java.lang.Boolean.parseBoolean(item.isATTACHMENTS))
            email.setMimeType(item.mimeType)
            email.setStatus(item.status)
            email.setSize(item.size.toLong())
            email.setRequireFeedback(false)
            email
        }
    }

    /**
     * If no record is given, a new one is made and takes its mailId from the detail. If mailbox or
     * detail is null, the record is returned untouched. SIZE must be numeric, or parseLong throws.
     */
    fun updateEmailValues(mailbox: Mailbox?, email: RealmEmail?, detail: GetMailDetail.Response?): RealmEmail {
        val currentEmail = email ?: RealmEmail()
        if (mailbox != null && detail != null) {
            if (email == null) {
                currentEmail.mailId = detail.getMailId()
            }
            currentEmail.mailbox = mailbox.getFolderId()
            currentEmail.setAttachments(GsonUtils.toJson(detail.ATTACHMENTS))
            // The body is decoded before cleaning, because the "<br>" check only works on decoded
            // text.
            currentEmail.content = cleanContent(decodeEmailContent(detail.CONTENT))
            currentEmail.setFrom(detail.SENDER)
            currentEmail.to = detail.TO_LIST
            currentEmail.cc = detail.CC_LIST
            currentEmail.bcc = detail.BCC_LIST
            currentEmail.date = detail.SENTDATE
            currentEmail.setSize(java.lang.Long.parseLong(detail.SIZE))
            currentEmail.setMimeType(detail.MIMETYPE)
        }
        return currentEmail
    }

    private fun cleanContent(content: String?): String? {
        // Removes a single leading "<br>", which is four characters.
        return if (content != null && content.startsWith("<br>")) content.substring(4) else content
    }

    fun getMailboxLatestUpdateTime(mailbox: Mailbox): String? {
        // The stored value is formatted date text written by the setter, not raw milliseconds.
        return RealmPreference.getString(KEY_LATEST_UPDATE_TIME + mailbox.getFolderId())
    }

    fun setMailboxLatestUpdateTime(mailbox: Mailbox, timestamp: Long) {
        RealmPreference.putString(KEY_LATEST_UPDATE_TIME + mailbox.getFolderId(), TimeUtils2.friendlyDateTime(Date(timestamp)))
    }

    fun getMaxId(emailIds: List<String>?): String? {
        // IDs are compared as integers when both parse, so ["9","10"] gives "10" where a plain
        // string comparison would give "9". Otherwise they are compared as text. Null or empty
        // input gives null.
        return if (emailIds != null && !emailIds.isEmpty()) Collections.max(emailIds) { a, b ->
            val x = a.toBigIntegerOrNull()
            val y = b.toBigIntegerOrNull()
            if (x != null && y != null) x.compareTo(y) else a.compareTo(b)
        } else null
    }

    fun decodeEmailContent(encodeString: String?): String? {
        if (encodeString == null) {
            return null
        } else {
            // Throws IllegalArgumentException on malformed Base64. The bytes are read with the
            // platform default charset, which is UTF-8 on Android.
            val barr = Base64.decode(encodeString, Base64.NO_WRAP)
            return String(barr)
        }
    }

    /**
     * Expects a JSON array of strings and drops the "CONTENT" entry. On a parse failure the error
     * is logged and the list gathered so far, usually empty, is returned.
     */
    fun getAttachments(attachmentsString: String): List<String> {
        val list = ArrayList<String>()
        try {
            if (!TextUtils.isEmpty(attachmentsString)) {
                val attachments = GsonUtils.gson.fromJson(attachmentsString, Array<String>::class.java)
                if (attachments != null && attachments.isNotEmpty()) {
                    for (attachment in attachments) {
                        if (attachment != "CONTENT") {
                            list.add(attachment)
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            Timber.e(t)
        }

        return list
    }

    fun parseEmailNameAndAddress(emailNameAndAddress: String?): Pair<String, String>? {
        if (emailNameAndAddress != null) {
            val start = emailNameAndAddress.indexOf("<")
            val end = emailNameAndAddress.indexOf(">")
            // "<" must be at index 2 or later, so the name always has at least two characters, and
            // ">" must follow it. For example, "Ann <ann@x>" gives ("Ann ", "ann@x") with the
            // trailing space kept, while "<a@x>" and "A<a@x>" give null.
            if (start > 1 && end > 0 && end > start && end < emailNameAndAddress.length) {
                val name = emailNameAndAddress.substring(0, start)
                val address = emailNameAndAddress.substring(start + 1, end)
                return Pair.create(name, address)
            }
        }
        return null
    }

    /**
     * Splits on "," and silently drops entries that are not in "name<address>" form.
     */
    fun parseEmailNameAndAddressList(emails: String): List<kotlin.Pair<String, String>> {
        return emails.split(ATTACHMENT_SEPARATOR.toRegex())
                .map { parseEmailNameAndAddress(it) }.filter { it != null }.map { kotlin.Pair(it!!.first, it.second) }
    }

    fun getAddresses(addressListString: String?): List<Address>? {
        // Null or empty input gives null. Each entry becomes Address(address, name), in that
        // order.
        addressListString ?: return null
        Timber.d("getAddresses=$addressListString")
        if (!TextUtils.isEmpty(addressListString)) {
            // The emptiness check above makes the split non-null here.
            val addressList = stringToList(addressListString, EmailHelper.ADDRESS_SEPARATOR)!!
            val addresses = ArrayList<Address>(addressList.size)
            for (address in addressList) {
                val splitAddress = queryNameAndAddress(address)
                addresses.add(Address(splitAddress.second, splitAddress.first))
            }
            return addresses
        }
        return null
    }

    fun getAttachmentLocalPath(mailId: String, attachmentName: String): String {
        val mailRoot = getAttachmentRootOfCurrentMail(mailId)
        // Canonicalising rejects names like "../x" that would resolve outside the mail folder,
        // throwing IllegalArgumentException. A name that resolves to the folder itself still
        // passes.
        require(isInsideDir(File(mailRoot), File(mailRoot, attachmentName))) { "Invalid attachment name: $attachmentName" }
        return mailRoot + File.separator + attachmentName
    }

    private fun isInsideDir(dir: File, file: File): Boolean {
        val base = dir.canonicalPath
        val target = file.canonicalPath
        // Adding the separator stops a folder ".../12" from matching a path under ".../123".
        return target == base || target.startsWith(base + File.separator)
    }

    /**
     * Only the user folder is created here, not the mail folder.
     */
    fun getAttachmentRootOfCurrentMail(mailId: String): String {
        return attachmentRootOfCurrentUser + File.separator + mailId
    }

    /**
     * Can throw through the path check in getAttachmentLocalPath.
     */
    fun attachmentHasDownloaded(mailId: String, attachmentName: String): Boolean {
        return FileUtils.isFileExists(getAttachmentLocalPath(mailId, attachmentName))
    }

    fun queryNameAndAddress(emailNameAndAddress: String): kotlin.Pair<String, String> {
        val parsedNameAndAddress = parseEmailNameAndAddress(emailNameAndAddress)
        return if (parsedNameAndAddress != null) {
            // Since a parsed name has at least two characters, this branch runs only when the name
            // equals the address, as in "a@x<a@x>". The contact name is used if found, and the
            // address otherwise.
            if (parsedNameAndAddress.first.isNullOrEmpty() || parsedNameAndAddress.first == parsedNameAndAddress.second) {
                kotlin.Pair(EmployeeManager.ContactUtil.getContactName(parsedNameAndAddress.second) ?: parsedNameAndAddress.second, parsedNameAndAddress.second)
            } else {
                kotlin.Pair(parsedNameAndAddress.first, parsedNameAndAddress.second)
            }
        } else {
            // Unparsable input is used as both the name and the address.
            kotlin.Pair(emailNameAndAddress, emailNameAndAddress)
        }
    }

    fun mapTo(attachments: List<MailAttachment>?): List<MailAttachmentItem>? {
        // Null or empty input gives null rather than an empty list.
        return if (attachments == null || attachments.isEmpty()) {
            null
        } else {
            val items = ArrayList<MailAttachmentItem>(attachments.size)
            for (attachment in attachments) {
                items.add(MailAttachmentItem(attachment))
            }
            // Return the new list
            items
        }
    }

    /**
     * Every item shares the one listener. Null or empty input gives null.
     */
    fun mapTo(attachments: List<MailAttachment>?, onClickListener: SendMailAttachmentItem.OnClickListener): List<SendMailAttachmentItem>? {
        return if (attachments == null || attachments.isEmpty()) {
            null
        } else {
            val items = ArrayList<SendMailAttachmentItem>(attachments.size)
            for (attachment in attachments) {
                items.add(SendMailAttachmentItem(attachment, onClickListener))
            }
            // Return the new list
            items
        }
    }
}
