/*
 * Searches local contacts and lists the matches. Each non-empty edit runs a query: all-digit text
 * matches mobile numbers with a LIKE pattern, and other text matches names. The resulting
 * employees become AllContactsEntity rows, which ContactItemFactory turns into adapter items. The
 * intent's jump type picks the mode. Pick mode shows a confirm bar and pre-checks rows already in
 * the shared SelectContactActivity.selectedContacts list; confirm broadcasts and closes. Browse
 * mode opens person details for a tapped row.
 */
package com.zaltavio.hbzy.newcontact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.IItem;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 搜索联系人 searchcontent
 */
@SuppressLint("NewApi")
public class NewContactQuery extends Activity implements View.OnClickListener {
    private RecyclerView resultList;
    private Button backButton;
    private ImageView queryButton, backIcon, cancelIcon;
    private EditText searchInput;
    private TextView titleView, confirmText;
    private View includeView;
    private RelativeLayout searchLayout;


    /**
     * Replaced by each search's result list; contacts is rebuilt from it, and the click handler
     * indexes contacts by adapter position.
     */
    private List<Employee> employees = new ArrayList<>();
    private List<AllContactsEntity> contacts = new ArrayList<>();
    private FastItemAdapter adapter;
    /**
     * Overwritten in onCreate by getStringExtra, which gives null when the extra is absent;
     * isPickMode tolerates that.
     */
    private String jumpType = "-1";

    /**
     * Puts the jump type under the key onCreate reads back.
     */
    public static void start(Context context, String SRTJUMPTYPE) {
        Intent intent = new Intent(context, NewContactQuery.class);
        intent.putExtra("STR_JUMPTYPE", SRTJUMPTYPE);
        context.startActivity(intent);
    }

    /**
     * 正则表达式：判断是否全为数字
     */
    public static boolean isNumeric(String text) {
        // The pattern also accepts the empty string: "138" gives true, while "13a" or "138 0" give
        // false and fall to name search.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(text);
        return isNum.matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newcontact_query_set);
        initViews();
        // Runs while jumpType still holds its default, which affects only the initial item list,
        // and that list is empty.
        setupAdapter();
        jumpType = getIntent().getStringExtra("STR_JUMPTYPE");
        if (isPickMode()) { // 如果是选取模式
            includeView.setVisibility(View.VISIBLE);
            confirmText.setVisibility(View.VISIBLE);
            backIcon.setVisibility(View.GONE);
            searchLayout.setBackgroundColor(0xffe0e1e1);
        }
    }

    /**
     * 是否为选取模式
     */
    private boolean isPickMode() {
        // Only these two values enable pick mode; null, the default and any other value mean
        // browse mode.
        return jumpType != null && ("STR_JUMPTYPE_CHECKEMAIL".equals(jumpType)
                || "STR_JUMPTYPE_PICK_CONTACT".equals(jumpType));
    }

    public void initViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.ll_sousuo);
        includeView = findViewById(R.id.include);
        confirmText = (TextView) findViewById(R.id.finishtext);
        confirmText.setText("确定");
        confirmText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent("COM.ZALTAVIO.HBZY.NEWCONTACT.SELECTCONTACTACTIVITY_BROADCASTRECEIVER");
                sendBroadcast(mIntent);
                NewContactQuery.this.finish();
            }
        });
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewContactQuery.this.finish();
            }
        });
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleView.setText("选择联系人");
        queryButton = (ImageView) findViewById(R.id.query_condit);
        queryButton.setOnClickListener(this);
        backIcon = (ImageView) findViewById(R.id.arrback);
        backIcon.setOnClickListener(this);
        cancelIcon = (ImageView) findViewById(R.id.cancleimage);
        cancelIcon.setOnClickListener(this);

        resultList = (RecyclerView) findViewById(R.id.query_list);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        searchInput = (EditText) findViewById(R.id.searchcontent);
        searchInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit runs a full search; when the text becomes empty only the
                // cancel icon is hidden and the previous results stay listed.
                if (StringUtils.hasText(s.toString()) && StringUtils.hasText(searchInput.getText().toString())) {
                    cancelIcon.setVisibility(View.VISIBLE);
                    search();
                } else {
                    cancelIcon.setVisibility(View.GONE);
                }
            }
        });
    }

    private void setupAdapter() {
        adapter = new FastItemAdapter<>();
        resultList.setAdapter(adapter);
        // contacts is still empty here, so the list starts blank.
        adapter.set(ContactItemFactory.createItems(contacts, this, this.jumpType));
        adapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener() {
            @Override
            public boolean onClick(View v, IAdapter adapter, IItem item, int position) {
                // In pick mode the click is consumed without navigating.
                if (!isPickMode()) {
                    // Relies on the adapter position matching the row's index in contacts, which
                    // holds while both come from the same refresh.
                    HomeConfigNavigator.openPersonDetails(NewContactQuery.this, contacts.get(position).getShowId(), "");
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds contacts from employees, applies pick-mode checks and replaces the adapter items.
     */
    private void refreshContacts() {
        contacts.clear();
        for (Employee employee : employees) {
            contacts.add(AllContactsEntity.setAllcontacte(employee));
        }
        if (isPickMode()) {  // 判断是否打开了多选
            // Matches by showId across both lists; for example, a selected contact with id "7"
            // checks every result row whose id is "7".
            for (int i = 0; i < SelectContactActivity.selectedContacts.size(); i++) {
                for (int j = 0; j < contacts.size(); j++) {
                    if (SelectContactActivity.selectedContacts.get(i).getShowId().equals(contacts.get(j).getShowId())) {
                        contacts.get(j).setIs_check(true);
                    }
                }
            }
        }
        adapter.set(ContactItemFactory.createItems(contacts, this, this.jumpType));
    }

    /**
     * 模糊搜索联系人
     */
    private void search() {
        // Clears the old rows before the query, so a failed or empty query leaves the list blank.
        adapter.clear();
        employees.clear();
        String searchText = searchInput.getText().toString().trim();
        // Trimmed text is used, so input of only spaces shows the toast instead of querying.
        if (!searchText.isEmpty()) {
            if (isNumeric(searchText)) {
                // Wrapping the text in % makes it a substring match: "138" becomes "%138%".
                employees = EmployeeManager.ContactUtil.findByMobileLike("%" + searchText + "%");
            } else {
                employees = EmployeeManager.ContactUtil.findByNameLike("%" + searchText + "%");
            }
            refreshContacts();
        } else {
            Toast.makeText(this, "请输入搜索内容!", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.query_condit:
                search();
                break;
            case R.id.arrback:
                NewContactQuery.this.finish();
                break;
            case R.id.cancleimage:
                // Setting empty text fires afterTextChanged, which hides the cancel icon without
                // searching; the clear and refresh below then empty the list.
                searchInput.setText("");
                employees.clear();
                // Skipped if the adapter was never created, since refreshContacts writes to it.
                if (adapter != null) {
                    adapter.clear();
                    refreshContacts();
                }
                break;
        }
    }
}
