/*
 * Shows the signed-in employee's profile for editing and sends the changes to the server. onCreate
 * reads a UserModel passed in the launching intent under "muserinfo", fills the form from it and
 * binds the phone rows to a PhoneListAdapter. Pressing OK turns the form fields and the adapter's
 * phones into one JSON object, queues it on a TaskDispatcher and disables the button.
 * TaskResultListener then re-enables the controls and reports success or failure in a toast. The
 * static showStatus helper draws an icon in front of a status message in any TextView.
 */
package com.zaltavio.hbzy.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.ixmelor.android.agents.PhoneShowModel;
import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.agents.UserModel;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.app.adapter.PhoneListAdapter;
import com.zaltavio.hbzy.contact.ListViewForScrollView;
import com.zaltavio.hbzy.deamon.OADeamonTaskResult;
import com.zaltavio.hbzy.deamon.ResultCallback;
import com.zaltavio.hbzy.deamon.TaskDispatcher;

import java.util.List;

public class ChangePersonalInfo extends Activity implements View.OnClickListener {
	/**
	 * Prefixes content with the three-character placeholder "img" and covers those characters with
	 * an ImageSpan, so the TextView shows an icon followed by the text. For content "Saved" the
	 * string becomes "imgSaved", and indices 0 to 3 render as the drawable. isgreen true picks the
	 * warmingColor text color and the warming drawable; false picks errorColor and error.
	 */
	public static void showStatus(String content, boolean isgreen, TextView textaview, Context context) {
		String flagString = "img";
		SpannableString sString = new SpannableString(flagString + content);
		ImageSpan imgspan = null;
		Drawable dr2 = null;
		if (isgreen) {
			textaview.setTextColor(context.getResources().getColor(R.color.warmingColor));
			dr2 = context.getResources().getDrawable(R.drawable.warming);
		} else {
			textaview.setTextColor(context.getResources().getColor(R.color.errorColor));
			dr2 = context.getResources().getDrawable(R.drawable.error);
		}
		// ImageSpan sizes itself from the drawable's bounds, which are empty for a freshly loaded
		// drawable; without this line the icon would take no space.
		dr2.setBounds(0, 0, dr2.getIntrinsicWidth(), dr2.getIntrinsicHeight());
		imgspan = new ImageSpan(dr2, ImageSpan.ALIGN_BASELINE);
		// INCLUSIVE_EXCLUSIVE means text inserted at index 0 would join the icon span, while text
		// after the placeholder stays outside it.
		sString.setSpan(imgspan, 0, flagString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		textaview.setText(sString);
	}

	/**
	 * Remembered login read in onCreate; its uid goes out as the employee code at the top level of
	 * each update payload and in every phone entry.
	 */
	private User currentUser;

	private EditText contactTelephone;

	private EditText contactWx;

	private TextView deptNameView;

	private TextView emailView;

	private TextView nameView;

	private EditText officeAddress;

	private ImageView avatarView;

	private Button okButton;

	private TaskDispatcher taskRunner;

	private ProgressBar progressBar;

	private String smsBody;

	private UserModel userModel;

	private ListViewForScrollView phoneList;

	private PhoneListAdapter phoneAdapter;

	private TextView addPhoneButton;

	/**
	 * Phone rows shown in the list; an add tap reassigns this to the adapter's list before
	 * appending the new row.
	 */
	private List<PhoneShowModel> phoneModels;

	/**
	 * Snapshot of the adapter's phones, taken on each OK tap and turned into the tel array.
	 */
	private List<PhoneShowModel> selectedPhones;

	private CheckBox wxCheckBox;

	private JSONArray phoneJson;

	private Button backButton;

	private TextView titleView;

	private int state = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_personal_info);

		this.taskRunner = new TaskDispatcher(this, new TaskResultListener());

		// The launching intent must carry a UserModel under "muserinfo"; the lines below
		// dereference it without a null check.
		this.userModel = (UserModel) getIntent().getSerializableExtra("muserinfo");

		this.okButton = (Button) findViewById(R.id.ok);
		this.okButton.setVisibility(View.VISIBLE);

		this.contactWx = (EditText) findViewById(R.id.contact_wx);
		this.contactTelephone = (EditText) findViewById(R.id.contact_telephone);
		this.officeAddress = (EditText) findViewById(R.id.contact_officeaddress);

		this.nameView = (TextView) findViewById(com.ixvolio.hbzydc.R.id.name);
		this.emailView = (TextView) findViewById(R.id.contact_email);
		this.deptNameView = (TextView) findViewById(R.id.contact_deptname);
		this.progressBar = (ProgressBar) findViewById(R.id.progressBar);
		this.avatarView = (ImageView) findViewById(R.id.person_avatar);

		this.phoneList = (ListViewForScrollView) findViewById(R.id.phonechangelist);
		this.addPhoneButton = (TextView) findViewById(R.id.addphone);
		this.wxCheckBox = (CheckBox) findViewById(R.id.wxchangerbutton);

		this.addPhoneButton.setOnClickListener(this);
		this.phoneModels = this.userModel.getPhonemodellist();

		this.backButton = (Button) findViewById(R.id.btn_back);
		this.titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
		this.titleView.setText("我的资料");
		this.backButton.setOnClickListener(this);

		// Must run after phoneModels is set, because fillForm builds the adapter from that list.
		fillForm(this.userModel);

		this.okButton.setOnClickListener(this);

		this.deptNameView.getPaint().setFakeBoldText(true);

		// If the remembered user is not marked as logged in, the agent is asked to load the
		// logged-in user; currentUser keeps the object read here.
		this.currentUser = RememberedUserAgent.getInstance(this).getUser();
		if (!this.currentUser.isLogged()) {
			RememberedUserAgent.getInstance(this).loadLoggedUser();
		}
	}

	private void fillForm(UserModel userinfo) {
		this.nameView.setText(userinfo.getUsername());

		this.emailView.setText(userinfo.getUseremail());

		this.deptNameView.setText(userinfo.getUserdeptname());

		this.contactTelephone.setText(userinfo.getUsertel());

		this.officeAddress.setText(userinfo.getUseraddress());

		// The checkbox is the inverse of the stored wx state: 1 leaves it unchecked, and any other
		// value checks it. onClick maps it back the same way, so checked sends 0 and unchecked
		// sends 1. With no wx id the field is cleared and the checkbox keeps its layout state.
		if (userinfo.getUserwx() != null) {
			this.contactWx.setText(userinfo.getUserwx());
			if (userinfo.getUserwxstate() == 1) {
				this.wxCheckBox.setChecked(false);
			} else {
				this.wxCheckBox.setChecked(true);
			}
		} else {
			this.contactWx.setText("");
		}
		// Binds the phone rows; later reads of the rows, on OK and when adding a row, go through
		// the adapter's getPhones rather than phoneModels.
		this.phoneAdapter = new PhoneListAdapter(this, this.phoneModels, null);
		this.phoneList.setAdapter(this.phoneAdapter);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ok: {
			// The payload holds empCode, weixinid, wxstate, otel, address and a tel array. The
			// array has one object per phone row, carrying the number, the isdefaul flag, telState
			// and mobileState. With no rows the tel array is sent empty rather than left out.
			JSONObject jsonObject = new JSONObject();
			this.selectedPhones = this.phoneAdapter.getPhones();
			try {
				jsonObject.put("empCode", this.currentUser.getUid());
				jsonObject.put("weixinid", this.contactWx.getText().toString());
				if (this.wxCheckBox.isChecked()) {
					jsonObject.put("wxstate", 0);
				} else {
					jsonObject.put("wxstate", 1);
				}
				jsonObject.put("otel", contactTelephone.getText().toString());
				jsonObject.put("address", officeAddress.getText().toString());
				this.phoneJson = new JSONArray();
				for (int i = 0; i < selectedPhones.size(); i++) {
					JSONObject phoneObject = new JSONObject();
					phoneObject.put("empcode", this.currentUser.getUid());
					phoneObject.put("tel", selectedPhones.get(i).getPhone());
					phoneObject.put("isdefaul", selectedPhones.get(i).getPhonemr());
					phoneObject.put("telState", selectedPhones.get(i).getPhoneshow());
					phoneObject.put("mobileState", selectedPhones.get(i).getMobilestate());
					this.phoneJson.add(phoneObject);
				}
				jsonObject.put("tel", this.phoneJson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The button stays disabled until TaskResultListener re-enables it, so a second tap
			// cannot queue another update while one is pending.
			progressBar.setVisibility(View.VISIBLE);
			okButton.setEnabled(false);

			// Queues the serialized payload under task key "2"; the outcome comes back through
			// TaskResultListener.
			this.taskRunner.queueArrayTask("2", jsonObject.toString());
			break;
		}

		case R.id.btn_back:
			finish();
			break;

		case R.id.contact_email_view:
			if (StringUtils.hasText(smsBody)) {
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
				intent.putExtra("sms_body", smsBody);
				startActivity(intent);
			}
			break;
		case R.id.addphone:
			// A new row starts with an empty number, id 0, mobile state 0, phoneshow 1 and phonemr
			// 0, which goes out as isdefaul 0.
			PhoneShowModel phoneModel = new PhoneShowModel();
			phoneModel.setId(0);
			phoneModel.setMobilestate(0);
			phoneModel.setPhone("");
			phoneModel.setPhoneshow(1);
			phoneModel.setPhonemr(0);
			// Appends to the list the adapter hands back, then notifies the adapter so the list
			// view redraws with the extra row.
			this.phoneModels = this.phoneAdapter.getPhones();
			this.phoneModels.add(phoneModel);
			phoneAdapter.notifyDataSetChanged();
			break;
		}

	}

	/**
	 * Posts the toast to the UI thread, so the method can be called from the task callback
	 * whatever thread that runs on; place is passed as the toast duration.
	 */
	private void showToast(final String info, final int place) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ChangePersonalInfo.this, info, place).show();
			}
		});
	}

	class TaskResultListener implements ResultCallback {

		@Override
		public void onResult(OADeamonTaskResult result) {
			// Controls are restored only while the activity is not finishing; the toast below does
			// not depend on this check.
			if (!ChangePersonalInfo.this.isFinishing()) {
				okButton.setEnabled(true);
				progressBar.setVisibility(View.GONE);
			}
			// Results of other task types only restore the controls. On TaskError the message is
			// read from the result's exception, so that exception must be set for errors.
			if (result.getTaskType() == OADeamonTaskResult.TASK_UPDATE_USERINFO) {
				switch (result.getResultCode()) {
				case OADeamonTaskResult.TaskError:
					showToast("修改用户信息失败：" + result.getE().getMessage(), Toast.LENGTH_SHORT);
					break;
				case OADeamonTaskResult.TaskComplete:
					showToast("修改用户信息成功", Toast.LENGTH_SHORT);
					break;
				}
			}
		}
	}
}
