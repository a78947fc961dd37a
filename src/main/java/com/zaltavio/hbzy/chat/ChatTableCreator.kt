package com.zaltavio.hbzy.chat

import net.sqlcipher.database.SQLiteDatabase

/**
 * 聊天数据库的表：消息、会话、群、群成员、用户资料、会话置顶、联系人
 */
object ChatTableCreator {

    fun createMessageTable(db: SQLiteDatabase) {
        // MSGID is unique, so inserting the same message a second time fails.
        create(db, "T_IM_MESSAGE", "MSGID TEXT UNIQUE NOT NULL, " +
                "CONVERSATIONID INTEGER, ISFROM_ME INTEGER, PARTICIPANT TEXT, GROUPID TEXT, ISREAD INTEGER, ISGROUP INTEGER, " +
                "ISACKED INTEGER, DELIVERYSTATE INTEGER, MSGBODY TEXT, MSGTYPE TEXT, FLAG INTEGER, IMINDEX INTEGER, REMARK TEXT, SENDTIME TEXT")
    }

    fun createConversationTable(db: SQLiteDatabase) {
        // Conversations inserted without a SORT value get 99.
        create(db, "T_IM_CONVERSATION", "CHATTERID TEXT NOT NULL, " +
                "ISGROUP SMALLINT, UNREADCOUNT SMALLINT, NEWMSGCONTENT TEXT, CONTENTTYPE TEXT, NEWSENDERID TEXT, NEWSENDDATE TEXT, " +
                "MAXID TEXT, ROWCOUNT SMALLINT, ISRECEIVEMSG SMALLINT, ENABLED SMALLINT, SORT INTEGER DEFAULT 99")
        // There is one conversation per chatter and chat type. The same id can have both a single
        // and a group conversation.
        db.execSQL("CREATE UNIQUE INDEX CHATTERID_CHARTTYPE_INDEX ON T_IM_CONVERSATION(CHATTERID, ISGROUP)")
    }

    fun createGroupTable(db: SQLiteDatabase) {
        create(db, "T_IM_GROUP", "GROUPID TEXT NOT NULL, GROUPTYPE INTEGER, " +
                "GROUPNAME TEXT, AVATAR TEXT, ANNONCEMENT TEXT, CREATOR TEXT, CREATTIME TEXT, ISENABLE INTEGER")
    }

    fun createGroupMemberTable(db: SQLiteDatabase) {
        // A user appears at most once in each group.
        create(db, "T_IM_GROUP_MEMBER", "GROUPID TEXT NOT NULL, " +
                "USERID TEXT NOT NULL, USERNAME TEXT, USERTYPE INTEGER, UNIQUE (GROUPID, USERID)")
    }

    fun createUserInfoTable(db: SQLiteDatabase) {
        create(db, "T_IM_USER", "UID TEXT NOT NULL, SIGNATURE TEXT, " +
                "SS TEXT, MS TEXT, AVATAR TEXT, ISME SMALLINT, ENALBE SMALLINT")
    }

    fun createConversationStickTable(db: SQLiteDatabase) {
        create(db, "T_IM_CONVERSATION_STICK", "CHATTERID TEXT UNIQUE NOT NULL, " +
                "ISSTICK SMALLINT DEFAULT 0, STICKTIME TEXT DEFAULT ''")
    }

    fun createContactTable(db: SQLiteDatabase) {
        create(db, "T_IM_CONTACT", "UID TEXT UNIQUE NOT NULL, " +
                "USERNAME TEXT, CHATTYPE INTEGER, AVATAR TEXT")
    }

    /**
     * Every table gets an auto-increment _id primary key. Plain CREATE TABLE fails if the table
     * exists, so each table is created once per database.
     */
    private fun create(db: SQLiteDatabase, table: String, columns: String) =
            db.execSQL("CREATE TABLE $table (_id INTEGER PRIMARY KEY AUTOINCREMENT, $columns)")
}
