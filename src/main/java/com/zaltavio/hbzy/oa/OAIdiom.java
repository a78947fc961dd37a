package com.zaltavio.hbzy.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.zaltavio.base.security.ZaltavioSecurity;

/**
 * 常用语：按使用次数列出常用语，选中的一条接在字段原有内容之后，交回表单中key对应的字段
 */
public class OAIdiom extends Activity {

	public static void start(Context context, String key, String text) {
		Intent intent = new Intent(context, OAIdiom.class);
		intent.putExtra("key", key);
		intent.putExtra("text", text);
		// Uses request code 2. A context that is not an Activity gets no result back.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 2);
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final LocalDataAccess idioms = new LocalDataAccess(AppDatabaseHelper.getInstance(this).getWritableDatabase(ZaltavioSecurity.getDatabasePassword()));
		final Cursor cursor = idioms.queryIdioms();
		ListView list = new ListView(this);
		// A CursorAdapter needs an "_id" column, and the id in the click callback is that row id.
		list.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { "WORD" }, new int[] { android.R.id.text1 }, 0));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				cursor.moveToPosition(position);
				// Column 2 holds the current use count passed along. Column 1 holds the word used
				// below.
				idioms.incrementIdiomTimes(String.valueOf(id), cursor.getInt(2));
				String text = getIntent().getStringExtra("text");
				setResult(RESULT_OK, new Intent().putExtra("key", getIntent().getStringExtra("key"))
						.putExtra("value", (text == null ? "" : text) + cursor.getString(1)));
				finish();
			}
		});
		setContentView(list);
	}
}
