package com.zaltavio.hbzy.publicnumber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.ThirdApp;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.BasicActivity;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业公众号：本地同步下来的可见第三方应用（公众号）列表
 */
public class EnterprisepublicnumberActivity extends BasicActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, EnterprisepublicnumberActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        titleString = getString(R.string.public_number_title);
        super.onCreate(savedInstanceState);
        LocalDataAccess dao = new LocalDataAccess(AppDatabaseHelper.getInstance(this)
                .getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        List<String> names = new ArrayList<String>();
        for (ThirdApp app : dao.getThirdApps()) {
            names.add(app.description == null || app.description.length() == 0
                    ? app.appName : app.appName + "\n" + app.description);
        }
        ListView list = (ListView) findViewById(R.id.public_number_list);
        list.setEmptyView((TextView) findViewById(R.id.public_number_empty));
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.enterprise_public_number;
    }
}
