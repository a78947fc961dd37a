package com.zaltavio.hbzy.contact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 选项对话框：列出字符串数组资源（EXTRA_KEY）的各项，点一项就带着它的位置（EXTRA_KEY）和文字（EXTRA_CHOSEN_ITEM）返回
 */
public class ItemChoseDialog extends Activity {
    public static final String EXTRA_KEY = "com.zaltavio.hbzy.contact.ItemChoseDialog.ITEMS";
    /**
     * Both names share EXTRA_KEY's value: one carries the array resource id in, the other the
     * chosen position out.
     */
    public static final String EXTRA_ARRAY_RES_ID = EXTRA_KEY;
    public static final String EXTRA_CHOSEN_INDEX = EXTRA_KEY;
    public static final String EXTRA_CHOSEN_ITEM = "com.zaltavio.hbzy.contact.ItemChoseDialog.CHOSEN_ITEM";

    public static void showForResult(Activity activity, int arrayResId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ItemChoseDialog.class).putExtra(EXTRA_KEY, arrayResId), requestCode);
    }

    /**
     * Returns -1 when there is no result data or no index in it.
     */
    public static int getSelectedPosition(Intent data) {
        return data == null ? -1 : data.getIntExtra(EXTRA_CHOSEN_INDEX, -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the extra the id is 0, and getStringArray throws Resources.NotFoundException.
        final String[] items = getResources().getStringArray(getIntent().getIntExtra(EXTRA_KEY, 0));
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // setResult comes before finish so the caller receives the position and text.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_CHOSEN_INDEX, position).putExtra(EXTRA_CHOSEN_ITEM, items[position]));
                finish();
            }
        });
        setContentView(listView);
    }
}
