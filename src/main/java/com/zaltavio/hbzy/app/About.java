/*
 * Shows an about screen with a top bar whose back action finishes the activity, and fills a text
 * view with the installed package's version name and version code read from the package manager.
 * The top bar back and the system back key both close the screen with the same
 * slide-left/slide-right transition.
 */
package com.zaltavio.hbzy.app;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.view.TopBar;

public class About extends MySecurityInterceptActivity {
    
    private TopBar topBar;
    private Button homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        topBar = (TopBar) findViewById(R.id.top_bar);
        topBar.setPageTitle("关于");
        // Back finishes first and then sets the transition, so the slide animation applies to this
        // closing activity.
        topBar.setTopBarListener(new TopBar.TopBarListener() {
            
            @Override
            public void onHelp() {
            }
            
            @Override
            public void onBack() {
                About.this.finish();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        
        PackageManager pm = this.getPackageManager();
        PackageInfo pi;
        try {
            // Flag 0 asks for basic package info only; the label ends with the name and then the
            // code prefixed with r, so name 2.1 and code 35 give 2.1(r35). If the lookup fails,
            // the text view keeps its layout text.
            pi = pm.getPackageInfo(this.getPackageName(), 0);
            String versionName = pi.versionName;
            int versionCode = pi.versionCode;
            TextView versionNameTV = (TextView) this.findViewById(R.id.versionName);
            versionNameTV.setText("当前版本：" + versionName + "(r"+versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
        homeButton = (Button) findViewById(R.id.about_home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

}
