/*
 * Reads locally stored article details from a SQLCipher database. A header row comes from
 * T_DOCDETAIL and typed content rows from T_CONTENT, both keyed by PAPERID, and they are assembled
 * into a Document2 with four item lists.
 */
package com.zaltavio.hbzy.newCms;

import android.database.Cursor;

import com.zaltavio.hbzy.newCms.document.Document2;
import com.zaltavio.hbzy.newCms.document.DocumentItem;

import java.util.ArrayList;

import net.sqlcipher.database.SQLiteDatabase;

public class DocumentDao {

	private SQLiteDatabase database;
	private static String[] DOC_COLUMNS = new String[] { "TITLE", "AUTHOR",
			"TIME" };
	private static String[] CONTENT_COLUMNS = new String[] { "CONTENTID",
			"TYPE", "NAME", "VALUE", "DESCRIPTION" };

	/**
	 * Values of CONTENTTYPE; loadDocument puts 0 into texts, 1 into attachments, 2 into tables and
	 * 3 into images.
	 */
	public static final int TEXT_TYPE = 0;
	public static final int ATTACH_TYPE = 1;
	public static final int TABLE_TYPE = 2;
	public static final int IMAGE_TYPE = 3;

	public DocumentDao(SQLiteDatabase database) {
		this.database = database;
	}

	/**
	 * Counts the rows for the id and returns true only when the count is above zero; the cursor is
	 * closed on every path.
	 */
	public boolean hasDocument(String id) {
		Cursor cursor = database.query("T_DOCDETAIL", new String[] { "count(*)" },
				"PAPERID = ? ", new String[] { id }, null, null, null);
		try {
			if (!cursor.moveToNext() || cursor.getInt(0) == 0) {
				return false;
			}
			return true;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Never returns null. With no header row, title, author and summary are left unset while the
	 * item lists are still queried; the TIME column goes into summary.
	 */
	public Document2 loadDocument(String id) {
		Document2 document = new Document2();
		Cursor cursor = database.query("T_DOCDETAIL", DOC_COLUMNS,
				"PAPERID = ? ", new String[] { id }, null, null, null);
		try {
			if (cursor.moveToNext()) {
				document.title = cursor.getString(0);
				document.author = cursor.getString(1);
				document.summary = cursor.getString(2);
			}
		} finally {
			cursor.close();
		}
		// 添加正文全部文本类型
		document.texts = loadItems(id, TEXT_TYPE);
		// 添加正文 附件类型
		document.attachments = loadItems(id, ATTACH_TYPE);
		// 使用说明类型
		document.images = loadItems(id, IMAGE_TYPE);
		// 表格类型
		document.tables = loadItems(id, TABLE_TYPE);
		return document;
	}

	/**
	 * Rows come in _ID order, and an id with no rows gives an empty list, not null. Columns map by
	 * position: CONTENTID to title, TYPE to key, NAME to value, VALUE to label, DESCRIPTION to
	 * extra.
	 */
	private ArrayList<DocumentItem> loadItems(String id, int type) {
		ArrayList<DocumentItem> items = new ArrayList<DocumentItem>();
		Cursor cursor = database.query("T_CONTENT", CONTENT_COLUMNS,
				"PAPERID = ? AND CONTENTTYPE = ? ", new String[] { id,
						String.valueOf(type) }, null, null, "_ID");
		try {
			while (cursor.moveToNext()) {
				DocumentItem item = new DocumentItem();
				item.title = cursor.getString(0);
				item.key = cursor.getString(1);
				item.value = cursor.getString(2);
				item.label = cursor.getString(3);
				item.extra = cursor.getString(4);
				items.add(item);
			}
		} finally {
			cursor.close();
		}
		return items;
	}
}
