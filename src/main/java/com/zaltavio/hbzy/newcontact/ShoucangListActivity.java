/*
 * Lists every employee returned by getAllEmployees. When opened in email mode, it ticks the ones
 * already in SelectContactActivity's shared selection. Each onResume rebuilds the list and its
 * adapter, so changes made to the selection elsewhere show when the user returns. The finish text
 * sends the broadcast that makes SelectContactActivity return its result and close, then closes
 * this screen as well.
 */
package com.zaltavio.hbzy.newcontact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.UserSession;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ShoucangListActivity extends FragmentActivity {

    /**
     * Holds the most recently created instance, set in onCreate.
     */
    public static Context activeInstance;
    private ListView listView;
    private ShoucangAdapter listAdapter;
    private List<AllContactsEntity> contacts = new ArrayList<AllContactsEntity>();
    private Button cancelButton;
    private TextView titleView;
    private TextView finishText;
    private SharedPreferences prefs = null;
    private SharedPreferences.Editor prefsEditor = null;
    private String jumpType = "-1";

    public static void start(Context context, String jumType) {
        Intent intent = new Intent(context, ShoucangListActivity.class);
        intent.putExtra("STR_JUMPTYPE", jumType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shoucang_list);
        activeInstance = this;
        prefs = this.getSharedPreferences("SPF_SHOUCANGFRIENDS",0);
        prefsEditor = prefs.edit();
        initViews();
        // Runs after initViews because it may show finishText, which initViews looks up.
        readJumpType();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rebuilds the check marks from the current shared selection.
        loadContacts();
    }

    public void initViews() {
        finishText = (TextView) findViewById(R.id.finishtext);
        finishText.setText("");
        finishText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action string must match the filter SelectContactActivity registers; that
                // activity then sets its result and finishes.
                Intent mIntent = new Intent("COM.ZALTAVIO.HBZY.NEWCONTACT.SELECTCONTACTACTIVITY_BROADCASTRECEIVER");
                sendBroadcast(mIntent);
                finish();
            }
        });
        cancelButton = (Button) findViewById(R.id.cancelbutton);
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleView.setText("");
        listView = (ListView) findViewById(R.id.query_list);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void readJumpType() {
        contacts.clear();
        jumpType = getIntent().getStringExtra("STR_JUMPTYPE");
        if (!TextUtils.isEmpty(jumpType)) {
            if ("STR_JUMPTYPE_CHECKEMAIL".equals(jumpType)) {
                finishText.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadContacts() {
        contacts = queryContacts(UserSession.currentUser.getUserId());
        if (!TextUtils.isEmpty(jumpType)) {
            if ("STR_JUMPTYPE_CHECKEMAIL".equals(jumpType)) {
                // The nested scan ticks every employee whose show id equals a selected one. With s
                // selections and n employees it makes s × n comparisons; for example, 3 selections
                // and 200 employees give 600.
                for (int j = 0; j < SelectContactActivity.selectedContacts.size(); j++) {
                    for (int i = 0; i < contacts.size(); i++) {
                        if(SelectContactActivity.selectedContacts.get(j).getShowId().equals(contacts.get(i).getShowId())) {
                            contacts.get(i).setIs_check(true);
                        }
                    }
                }
            }
        }
        listAdapter = new ShoucangAdapter(contacts, this, jumpType);
        listView.setAdapter(listAdapter);
    }

    /**
     * Wraps each employee in a new entity on every call, so check marks are set again from scratch
     * on each load.
     */
    public List<AllContactsEntity> queryContacts(String userId) {
        List<AllContactsEntity> list = new ArrayList<AllContactsEntity>();
        List<Employee> employees = EmployeeManager.ContactUtil.getAllEmployees();
        for (Employee employee : employees) {
            AllContactsEntity entity = AllContactsEntity.setAllcontacte(employee);
            list.add(entity);
        }
        return list;
    }

}
