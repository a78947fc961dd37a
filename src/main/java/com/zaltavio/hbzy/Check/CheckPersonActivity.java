/*
 * Lets the user pick a person for attendance and returns that choice to the calling screen.
 * onCreate registers with EventBus, reads the remembered user and calls loadPersons, which fetches
 * the user list and passes the body to parsePersons on the UI thread to fill persons and the
 * ListView. A choice comes either from a list tap or from a PersonSelectedEvent posted while the
 * search popup is open. Both paths set RESULT_OK with "usercode" and "username" extras and finish.
 * The persons list is shared by the list adapter and the popup, which receives it when first
 * built.
 */
package com.zaltavio.hbzy.Check;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.zaltavio.hbzy.AppEvents.PersonSelectedEvent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.view.webimageview.PeoplePopupWindowSearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤人员选择界面
 */
public class CheckPersonActivity extends BaseActivity implements View.OnClickListener {

    private ListView listView;
    private PersonAdapter personAdapter;

    private User user;
    private JSONObject requestJson;

    private PopupWindow searchPopup;

    /**
     * The same list object goes to PersonAdapter and the search view; parsePersons clears and
     * refills it in place instead of replacing it.
     */
    private List<PersonItem> persons = new ArrayList<>();

    private TextView titleView;
    private Button backButton;
    private Button searchButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkperson);
        // Paired with unregister in onDestroy; without registering, onEventMainThread is never
        // called.
        EventBus.getDefault().register(this);
        user = RememberedUserAgent.getInstance(this).getUser();
        listView = (ListView)findViewById(R.id.personlist);
        backButton = (Button) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        searchButton = (Button) findViewById(R.id.btnsearch);
        // btnsearch is hidden, so only the actionSearch view opens the popup, though onClick still
        // handles both ids.
        searchButton.setVisibility(View.GONE);
        findViewById(R.id.actionSearch).setOnClickListener(this);
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleView.setText("人员列表");
        loadPersons();
        //设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes persons directly, because PersonAdapter shows its rows in list
                // order.
                String usercode=persons.get(position).getUsercode();
                String username=persons.get(position).getUsername();
                Intent intent=new Intent();
                intent.putExtra("usercode",usercode);
                intent.putExtra("username",username);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /*
   * 解析网络获取的数据
   * */
    private void parsePersons(String strResult) {
        try {
            JSONObject json = new JSONObject(strResult);
            // When result is false the list is left as it was and a no-data toast appears; a JSON
            // parse error is only printed.
            if (json.optBoolean("result")) {
                // Cleared before the loop so a reload replaces the entries instead of appending to
                // them; the adapter is then rebuilt over the same list.
                persons.clear();
                JSONArray array = json.optJSONObject("json").optJSONArray("USER_LIST");
                // Each element supplies USER_CODE and USER_NAME; optString yields "" for a missing
                // key.
                for (int i = 0; i < array.length(); i++) {
                    PersonItem tempItem = new PersonItem();
                    tempItem.setUsercode(array.optJSONObject(i).optString("USER_CODE"));
                    tempItem.setUsername(array.optJSONObject(i).optString("USER_NAME"));
                    persons.add(tempItem);
                }
                personAdapter = new PersonAdapter(getApplicationContext(), persons);
                listView.setAdapter(personAdapter);
            } else {
                Toast.makeText(getApplicationContext(), "没有相关数据！", Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PersonSelectedEvent event) {
        // The annotation delivers the event on the main thread, so the popup and activity result
        // can be handled directly here.
        searchPopup.dismiss();
        Intent intent=new Intent();
        intent.putExtra("usercode",event.userCode);
        intent.putExtra("username",event.userName);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    //加载默认数据
    private void loadPersons(){
        AsyncTasks.runInBackgroundThenUi(0, new AsyncTasks.BackgroundTask<Integer, String>() {
            @Override
            public String runInBackground(Integer o) {
                return requestPersons();
            }
        }, new AsyncTasks.UiCallback<String>() {
            @Override
            public void runOnUiThread(String s) {
                // A null body, returned by requestPersons after any failure, leaves the list empty
                // with no message.
                if (s != null) {
                    parsePersons(s);
                }
            }
        });

    }


    /**
     * Posts the current user code as jsonData together with the user id and token. It returns the
     * body only for a successful response and null otherwise, and swallows any exception.
     */
    private String requestPersons(){
       try{
           requestJson = new JSONObject();
           requestJson.put("USER_CODE", user.getUid());
           String url= AppConfig.getBaseUrl()+"remote/marketing/HBZYSALE/AM_ATTENDANCE_USER_QUERY/QUERY";

           HashMap<String, String> params = new HashMap<String, String>();
           params.put("jsonData", requestJson.toString());
           params.put("empCode", user.getUid());
           params.put("token", user.getUsertoken());

           HttpResponse2 result = HttpUtils.post3(url, params);
           if (result.isSuccessful()) {
               return result.getBody();
           }
       }catch (Exception e){

       }


       return null;
    }

    //弹出查询页面
    private void showSearchPopup(View rootView){

        // Built once and then reused; the dismiss listener resets the search view so each showing
        // starts fresh.
        if(searchPopup == null){
            PeoplePopupWindowSearchView searchView = (PeoplePopupWindowSearchView) getLayoutInflater().inflate(R.layout.peoplepopupwindow_search_view, null);
            // -1 is MATCH_PARENT, so the popup fills the screen in both width and height.
            searchPopup = new PopupWindow(searchView,-1,-1);
            searchPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    searchView.reset();
                }
            });
            searchView.setButtonClickListtener(new PeoplePopupWindowSearchView.ButtonClickListener() {
                @Override
                public void onButtonClick() {
                    searchPopup.dismiss();
                }
            });
            searchView.setDataList(persons);
        }

        // Made focusable so the search view can take keyboard input; update applies the change
        // before the popup is shown.
        searchPopup.setFocusable(true);
        searchPopup.update();
        searchPopup.showAtLocation(rootView, Gravity.LEFT,0,0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.actionSearch:
            case R.id.btnsearch:
                // The anchor view only supplies the window token; the popup is placed at the left
                // edge with zero offset.
                showSearchPopup(findViewById(R.id.gg_refresh_progress));
                break;
            case R.id.back:
                finish();
                break;
        }
    }
}
