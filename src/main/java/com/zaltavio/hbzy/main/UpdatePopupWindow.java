package com.zaltavio.hbzy.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixmelor.android.apps.UpdateInfo;
import com.ixmelor.android.apps.UpgradeManager;
import com.zaltavio.hbzy.R;

/**
 * Full-screen popup showing the installed version. When the server reports a newer one, it also
 * shows an update button.
 */
public class UpdatePopupWindow extends PopupWindow {
	
	private View contentView;
	
	private Activity activity;
	
	private UpgradeManager appUpdater;
	
	private TextView versionText;
	
	private TextView updateButton;
	
	private View newVersionView;
	
	private TextView newVersionText;
	
	/**
	 * Stays 0 if the package lookup fails, so any positive newVersion then counts as newer.
	 */
	private int versionCode;
	
	public UpdatePopupWindow(Activity activity) {
		super(activity);
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		contentView = inflater.inflate(R.layout.activity_update_app, null);
		versionText = (TextView)contentView.findViewById(R.id.frontset_txtversion);
		updateButton = (TextView)contentView.findViewById(R.id.updateNewversion);
		newVersionView = contentView.findViewById(R.id.findNewversion);
		newVersionText = (TextView)contentView.findViewById(R.id.new_version);
		appUpdater = UpgradeManager.getInstance(this.activity);
		
		PackageManager packManager = this.activity.getPackageManager();
		try {
			PackageInfo packInfo = packManager.getPackageInfo(this.activity.getPackageName(), 0);
			String versionName = packInfo.versionName;
			versionCode = packInfo.versionCode;
			versionText.setText("——移动端  (v"+versionName+")");
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		UpdateInfo latestUpdate = appUpdater.getUpdateInfo();
		// Update info is read once, at construction. The update button gets a click handler only
		// when a newer version exists.
		if(latestUpdate.newVersion > versionCode){
			newVersionView.setVisibility(View.VISIBLE);
			newVersionText.setText("发现新版本"+latestUpdate.serverVersion);
			updateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					update();
				}
			});
		}
		
		this.setContentView(contentView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		
		// ARGB colour with alpha 0xb0 (176 of 255, about 69%), giving a black dim behind the
		// content.
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
		// A tap anywhere on the content closes the popup.
		contentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		
	}
	
	@Override
	public void update(){
		boolean isInternetConnected = com.ixmelor.android.util.HttpUtil.isNetworkAvailable(this.activity);
		// Installs only on Wi-Fi. Dialog 2 is for a non-Wi-Fi connection and dialog 1 for no
		// network, and the host activity's onCreateDialog must supply both ids.
		if(isInternetConnected){
			boolean isWifi = com.ixmelor.android.util.HttpUtil.isWifiConnected(this.activity);
			if(isWifi){
				appUpdater.installUpdate();
			}else{
				activity.showDialog(2);
			}
		}else{
			activity.showDialog(1);
		}
	}
}
