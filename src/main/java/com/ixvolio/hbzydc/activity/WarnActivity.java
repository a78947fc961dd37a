/*
 * Shows a usage agreement fetched from the server and keeps the user on this screen until they
 * accept or refuse. onCreate starts an AsyncTask that downloads JSON from the registry root path
 * plus "/dc/agreement" in the background and fills in the content, date and user name. Accept
 * stores warnActivity_isShow = 1 in preferences and returns RESULT_OK; refuse opens
 * DataAnanysisActivity and finishes without setting a result. The back key is swallowed.
 */
package com.ixvolio.hbzydc.activity;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmelor.android.agents.MetaUrlRegistry;
import com.ixmelor.android.util.DatabaseProvider;
import com.ixmelor.android.util.HttpUtil;
import com.ixmelor.android.util.LogUtil;
import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public class WarnActivity extends ResolveActivity implements View.OnClickListener{
    TextView contentView;
    TextView userNameView;
    TextView dateView;
    Button refuseButton;
    Button acceptButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.warn_activity);
		contentView = (TextView) findViewById(R.id.content);
		userNameView = (TextView) findViewById(R.id.cuName);
		dateView = (TextView) findViewById(R.id.currDate);
		refuseButton = (Button) findViewById(R.id.refuse);
		acceptButton = (Button) findViewById(R.id.accpet);
		
		refuseButton.setOnClickListener(this);
		acceptButton.setOnClickListener(this);
		// Started after the views are found, because showAgreement writes into them.
		new AgreementLoadTask().execute();
	}
	
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.refuse) {
			DataAnanysisActivity.start(this);
			this.finish();
			
		} else if (id == R.id.accpet) {
			SharedPreferences.Editor editor = DatabaseProvider.getDatabase(WarnActivity.this).edit();
	        // commit writes the flag synchronously, so it is stored before the activity finishes.
	        editor.putInt("warnActivity_isShow",1);
	        editor.commit();
	        this.setResult(RESULT_OK);
			this.finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//拦截返回键
		if(keyCode == KeyEvent.KEYCODE_BACK){
	        // Consuming the back key means the screen can only be left through the two buttons.
	        return true;
	    } else {
	        return super.onKeyDown(keyCode, event);
	    }
	}

	private class AgreementLoadTask extends AsyncTask<Void, Void, Map<String, String>> {

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			// Runs on a background thread; onPostExecute then hands the map to showAgreement on
			// the main thread.
			return fetchAgreement(params);
		}
		
		@Override
		protected void onPostExecute(Map<String, String> result) {
			showAgreement(result);
		}
		
		/**
		 * Each field is written only if its key is present; after a failed fetch the map is empty
		 * and the layout's own text stays. The accept button becomes clickable either way.
		 */
		protected void showAgreement(Map<String, String> params) {
			String context = params.get("context");
			String date = params.get("date");
			String name = params.get("name");
			if (context != null) {
				contentView.setText(context);
			}
			if (date != null) {
				dateView.setText(date);
			}
			if (name != null) {
				userNameView.setText(name);
			}
			
			acceptButton.setClickable(true);
			super.onPostExecute(params);
		}
		
		protected Map<String, String> fetchAgreement(Void... ignore) {
			return onFingerprintAuthenticated();
		}
		
	};
	
	/**
	 * Network, status or JSON failures are caught and logged only when debug logging is on. The
	 * three puts come after every read, so the returned map is either empty or holds all three
	 * keys.
	 */
	protected Map<String, String> onFingerprintAuthenticated() {
		String url = MetaUrlRegistry.getInstance(this).rootPath + "/dc/agreement";
		Map<String, String> agreementMap = new HashMap<String, String>();
		try {
            HttpResponse response = HttpUtil.executeGet(url);
            // Any exception thrown here lands in the catch below and skips the parsing.
            HttpUtil.checkReturnCodeStrict(this, response);
            String body = IOUtils.toString(response.getEntity().getContent());
            JSONObject jsonObject = new JSONObject(body);
        	String date = getJsonString(jsonObject,"agreement_date");
        	String context = getJsonString(jsonObject,"agreement_content");
        	String name = getJsonString(jsonObject,"agreement_username");
        	agreementMap.put("context", context);
        	agreementMap.put("date", date);
        	agreementMap.put("name", name);
        } catch (Throwable e) {
            if(LogUtil.isDebugLoggable()) {
                LogUtil.d("加载用户信息失败:"+e.getMessage(), e);
            }
        } 
		return agreementMap;
	}
	
	/**
	 * A missing key, an empty key or a null object gives an empty string, so callers never get
	 * null from it.
	 */
	private String getJsonString(JSONObject jsonObject,String key){
		String value = "";
		if(jsonObject != null && StringUtils.hasText(key)){
			try {
				 value = jsonObject.getString(key);
			} catch (JSONException e) {
				value = "";
			}
		}
		return value;
	}
}
