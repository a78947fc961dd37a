/*
 * Shows a live employee search: as the user types, matching employees appear in a list, and
 * tapping a row opens that person's details. Each text change stores the trimmed keyword and asks
 * a background looper thread to search. That thread's handler drops any search that has not
 * started yet and queues a new one. The search sleeps 300 ms, queries EmployeeDao and posts
 * updateUiTask to the main-thread handler, which fills or refreshes the adapter. keyword and
 * matches are fields shared by both threads. onCreate must start the thread before requests are
 * forwarded, and onDestroy quits its looper.
 */
package com.zaltavio.hbzy.contact;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.adapter.EmployeeListAdapter;
import com.zaltavio.hbzy.newcontact.NewPersonDetails;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;

@SuppressLint("NewApi")
public class ContactQuery extends Activity implements View.OnClickListener {
    private Button backButton;
    private ListView queryList;
    private TextView titleView;
    public SearchView searchView;
    private EmployeeDao contactManager;
    private EmployeeListAdapter adapter;
    private Button hideButton;
    /**
     * Latest trimmed search text. The text listener writes it on the UI thread, and searchTask
     * reads it on the search thread after its delay. It stays null until the user types.
     */
    private String keyword = null;
    private SearchThread searchThread;
    /**
     * Result of the latest search. It is set on the search thread and handed to the adapter by
     * updateUiTask, and it is null when the keyword is empty.
     */
    private List<Employee> matches;

    /**
     * Runs on the main thread through uiHandler. On the first result it builds the adapter and
     * binds it to queryList; after that it only swaps the data and keyword, so the list keeps one
     * adapter. Exceptions are printed, not thrown.
     */
    Runnable updateUiTask = new Runnable() {

        @Override
        public void run() {
          try {
            if (adapter == null) {
                adapter = new EmployeeListAdapter(matches, ContactQuery.this,keyword,queryList);
                queryList.setAdapter(adapter);
            } else {
                adapter.updateData(matches,keyword);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and its posts run there.
     */
    private Handler uiHandler = new Handler();

    /**
     * Runs on the search thread. Sleeping 300 ms first lets later keystrokes update keyword, so
     * the query uses the newest text. A null or empty keyword skips the database and yields null
     * matches.
     */
    Runnable searchTask = new Runnable() {

        @Override
        public void run() {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (keyword == null || keyword.equals("")) {
                matches = null;
            } else {
                matches = contactManager.searchEmployees(keyword, null);
            }
            uiHandler.post(updateUiTask);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_query_set);
        initViews();
        // The thread must be running here, because onQueryTextChange only forwards requests while
        // it is alive.
        ensureSearchThread();
        searchThread.start();
    }

    @Override
    public void onClick(View arg0) {

    }

    public void initViews() {

        titleView = (TextView) findViewById(R.id.top_bar_button);
        titleView.setText("人员");
        backButton = (Button) findViewById(R.id.contact_page_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        contactManager = EmployeeDao.getInstance(AppDatabaseHelper.getInstance(this));
        queryList = (ListView) findViewById(R.id.query_list);
        queryList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        searchView = (SearchView) findViewById(R.id.query_condit);
        hideButton=(Button)findViewById(R.id.hideBut);

        searchView.setIconified(false);//创建就打开搜索框
        // Give the search plate a white background through its private field
        try {
            // mSearchPlate is a private SearchView field read by reflection. If it is missing on a
            // platform version, the exception is printed and the default background stays.
            Field field = searchView.getClass().getDeclaredField("mSearchPlate");
            field.setAccessible(true);
            View mSearchPlate = (View) field.get(searchView);
            mSearchPlate.setBackground(getResources().getDrawable(R.color.white));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Returning true consumes the close action, so SearchView does not clear and collapse
        // itself.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {

                return true;
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Because of the trim, text made only of spaces becomes an empty keyword and leads
                // to null matches.
                keyword = s.trim();
                // If the thread is not alive, only the keyword is stored and no search runs for
                // this change.
                if(searchThread.isAlive()) {
                    searchThread.requestSearch();
                }
                return true;
            }
        });

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideButton.setVisibility(View.GONE);
                searchView.setVisibility(View.GONE);
                finish();
            }
        });

        queryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's current results. The adapter exists once the
                // first search result has been delivered.
                NewPersonDetails.start(ContactQuery.this, adapter.getEmployee(position).getUid(), "名片");
            }
        });

    }

    private void ensureSearchThread() {
        if (searchThread == null) {
            searchThread = new SearchThread();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending search and quitting the search looper lets SearchThread.run return.
        // The UI callback is also removed so that no queued adapter update runs after destruction.
        if (searchThread != null && searchThread.handler != null) {
            searchThread.handler.removeCallbacks(searchTask);
            searchThread.handler.getLooper().quit();
        }
        uiHandler.removeCallbacks(updateUiTask);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    private class SearchThread extends Thread {
        private Handler handler;

        public void run() {
            // The looper must be prepared before the handler is built so that ContactQueryHandler
            // binds to this thread. loop() then blocks until onDestroy quits it.
            Looper.prepare();
            handler = new  ContactQueryHandler(ContactQuery.this);
            Looper.loop();
            super.run();
        }

        public  void requestSearch() {
            // Uses handler, which is only assigned after run() has begun on the new thread.
            handler.sendEmptyMessage(1);
        }
    }

    private class  ContactQueryHandler extends Handler {

        WeakReference activityRef;
        public ContactQueryHandler(Activity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 1 removes any search that has not started and posts a fresh one, so requests
            // queued in a burst yield one search. Message 0 only removes a pending search.
            switch (msg.what) {

                case 1:
                    removeCallbacks(searchTask);
                    post(searchTask);
                    break;

                case 0:
                    removeCallbacks(searchTask);
                    break;

            }
            super.handleMessage(msg);
        }
    }
}
