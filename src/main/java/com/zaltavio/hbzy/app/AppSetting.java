/*
 * Shows an app settings page whose main content is a MainShortCut view set up with three fixed
 * entries for email, contacts and instant messaging, each given an app id, an icon name and a
 * title. The top bar back and the system back key both close the page with the same slide
 * transition. onDestroy recycles the shortcut view's images before the activity is torn down.
 */
package com.zaltavio.hbzy.app;

import android.os.Bundle;
import android.view.View;

import com.ixmelor.android.apps.AppInstallInfo;
import com.ixmelor.android.util.ImageUtils2;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.view.MainShortCut;
import com.zaltavio.hbzy.view.TopBar;

import java.util.ArrayList;
import java.util.List;

public class AppSetting extends MySecurityInterceptActivity implements View.OnClickListener {
    
    private MainShortCut shortcutView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_setting);
        
        TopBar topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setPageTitle("应用设置");
        topBar.setTopBarListener(new TopBar.TopBarListener() {
            
            @Override
            public void onHelp() {
            }
            
            @Override
            public void onBack() {
                AppSetting.this.finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        
        shortcutView = (MainShortCut) findViewById(R.id.main_shortcut);
        //EMAIL
        AppInstallInfo emailML =  new AppInstallInfo();
        emailML.setAppid("email");
        emailML.setIcon("icon_email");
        emailML.setTitle("邮箱");
        //CONTACTS
        AppInstallInfo addressRL =  new AppInstallInfo();
        addressRL.setAppid("contacts");
        addressRL.setIcon("icon_contacts");
        addressRL.setTitle("通讯录");
        //IM
        AppInstallInfo imRL =  new AppInstallInfo();
        imRL.setAppid("IMSetting");
        imRL.setTitle("即时通讯");
        imRL.setIcon("icon_chat");
        
        // Entries are added in this order, which is the order handed to the shortcut view's setup.
        List<AppInstallInfo> apps = new ArrayList<AppInstallInfo>();
        apps.add(emailML);
        apps.add(addressRL);
        apps.add(imRL);
        
        shortcutView.setup(apps);
    }
    
    @Override
    protected void onDestroy() {
        // Releases the shortcut view's images through ImageUtils2 before the base class teardown
        // runs.
        ImageUtils2.recycleView(shortcutView);
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        
    }
    
    @Override
    public void onBackPressed() {
        // Matches the top bar's back animation so both ways out look the same.
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    

}
