/*
 * Lists a user's PhoneShowModel numbers with a radio button for choosing the default one, which
 * must be saved on the server before the list changes. The constructor takes as default the last
 * entry whose phonemr is 1, or index 0 if there is none. A radio click runs setDefaultPhone on a
 * background thread through AsyncTasks and passes the boolean result to a UI-thread callback. On
 * success the callback updates the cached default number in PersonalInfo, moves defaultIndex and
 * redraws; on failure it shows a toast.
 */
package com.zaltavio.hbzy.app.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melletix.k9.helper.StringUtils;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.AsyncTasks;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.agents.PhoneShowModel;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.PersonalInfo;
import com.zaltavio.hbzy.app.ShowPersonalInfo;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电话
 *
 */


public class PhoneSelectAdapter extends BaseAdapter {

    private List<PhoneShowModel> phones;
    private ShowPersonalInfo activity;
    private Handler handler;
    private LayoutInflater inflater;
    private HashMap<String, Boolean> checkedMap = new HashMap<String, Boolean>();
    private int defaultIndex = 0;

    public PhoneSelectAdapter(ShowPersonalInfo activity, List<PhoneShowModel> phones){
        this.activity = activity;
        this.phones = phones;
        this.handler = handler;
        this.inflater = LayoutInflater.from(activity);
        if (phones != null) {
            // Scans backwards, so with phonemr values 1, 0, 1 the loop breaks at index 2 and the
            // later match wins.
            for (int i = phones.size()-1; i >=0; i--) {
                if(phones.get(i).getPhonemr()==1){
                    defaultIndex = i;
                    break;
                }
            }
        }
    }

    @Override
    public int getCount() {
        return phones.size();
    }

    @Override
    public Object getItem(int position) {
        return phones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhoneSelectHolder holder;
        if(convertView==null){
            holder = new PhoneSelectHolder();
            convertView = inflater.inflate(R.layout.phoneitem, parent, false);
            holder.phoneText = (TextView)convertView.findViewById(R.id.phonetext);
            holder.showText = (TextView)convertView.findViewById(R.id.showtext);
            holder.radio = (RadioButton)convertView.findViewById(R.id.radio1);
            convertView.setTag(holder);
        }else{
            holder = (PhoneSelectHolder)convertView.getTag();
        }
        // With a single number there is nothing to choose, so the label and radio are hidden; they
        // only show when there are two or more numbers.
        if (phones.size()>1) {
            holder.showText.setVisibility(View.VISIBLE);
            holder.radio.setVisibility(View.VISIBLE);
        } else {
            holder.showText.setVisibility(View.GONE);
            holder.radio.setVisibility(View.GONE);
        }
        // A null or empty number shows as an empty label.
        if (!StringUtils.isNullOrEmpty(phones.get(position).getPhone())) {
            holder.phoneText.setText(phones.get(position).getPhone());
        } else {
            holder.phoneText.setText("");
        }
        
        holder.radio.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The model's id, parsed into an Integer, is the background parameter. The network
                // call stays off the UI thread, and only the callback touches defaultIndex and the
                // views.
                AsyncTasks.runInBackgroundThenUi(Integer.valueOf(phones.get(position).getId()), new AsyncTasks.BackgroundTask() {
                    @Override
                    public Object runInBackground(Object param) {
                        return saveDefault((Integer)param);
                    }

                    public Boolean saveDefault(Integer param) {
                        return setDefaultPhone(""+param);
                    }
                }, new AsyncTasks.UiCallback() {
                    @Override
                    public void runOnUiThread(Object uiParam) {
                        applyResult((Boolean)uiParam);
                    }

                    public void applyResult(Boolean result) {
                        if (result) {
                            PersonalInfo.updateCachedDefaultNumber(phones.get(position).getPhone());
                            // defaultIndex changes only after the server agrees, so a failed save
                            // leaves the earlier default marked on the next redraw.
                            defaultIndex = position;
                            notifyDataSetChanged();
                        } else {
                            Toast.makeText(activity, "设置默认号码失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
        // The checked radio and its label are rebuilt on every bind from defaultIndex alone, so a
        // reused row never keeps a check from another entry.
        if (defaultIndex==position) {
            holder.radio.setChecked(true);
            holder.showText.setText("默认号码");
        } else {
            holder.radio.setChecked(false);
            holder.showText.setText("设置默认");
        }
        return convertView;
    }

    /**
     * Posts to the updateDefaultTel endpoint with the logged-in uid and the given value. It
     * returns true only when the reply parses as JSON with a true "result"; a missing uid, a null
     * reply or malformed JSON all give false. The call blocks on network I/O and is reached here
     * only from the background task.
     */
    private boolean setDefaultPhone(final String phone){
        String uid = RememberedUserAgent.findLoggedUid(activity);
        if(uid!=null){
            String url = AppConfig.getServerUrl()+"remote/user/updateDefaultTel/"+uid+"/"+phone;
            String s = HttpUtils.postForString(url);
            if(s!=null){
                try {
                    JSONObject json = new JSONObject(s);
                    boolean b = json.getBoolean("result");
                    if(b){
                        return true;
                    }else{
                        return false;
                    }
                } catch (JSONException e) {
                    return false;
                }
            }else{
                return false;
            }
        }else{
            return false;
        }
    }
    
    class PhoneSelectHolder {
        TextView phoneText;
        TextView showText;
        RadioButton radio;
    }
}
