package com.zaltavio.mail.ui

import android.graphics.Typeface
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zaltavio.hbzy.R
import com.zaltavio.mail.model.EmailHelper
import com.zaltavio.mail.model.db.RealmEmail

/**
 * 邮件列表：发件人、主题与日期，未读的加粗。
 */
internal class EmailListAdapter : RecyclerView.Adapter<EmailListAdapter.ViewHolder>() {
    var emails: List<RealmEmail>? = null
    var onEmailClick: ((RealmEmail) -> Unit)? = null

    override fun getItemCount(): Int = emails?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_email, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val email = emails!![position]
        holder.from.text = email.from?.let { EmailHelper.queryNameAndAddress(it).first }
        holder.subject.text = email.subject
        holder.date.text = email.date
        val style = if (email.isRead) Typeface.NORMAL else Typeface.BOLD
        holder.from.setTypeface(null, style)
        holder.subject.setTypeface(null, style)
        holder.itemView.setOnClickListener { onEmailClick?.invoke(email) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val from: TextView = view.findViewById(R.id.from)!!
        val subject: TextView = view.findViewById(R.id.subject)!!
        val date: TextView = view.findViewById(R.id.date)!!
    }
}
