/*
 * Hosts the contact-picking screen for one organization. It reads the organization id and name
 * from the launching intent and connects the breadcrumb bar to the fragment back stack. It then
 * pushes a ContactSelectFragment as the first back-stack entry. Back presses pop fragments until
 * no crumbs remain, then the activity closes. The confirm text sends a broadcast with a fixed
 * action string before closing.
 */
package com.zaltavio.hbzy.newcontact;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaltavio.hbzy.R;

/**
 * 通讯录
 */

public class AllContactsActivity extends FragmentActivity implements View.OnClickListener {

    private Button reback;
    private TextView textView;
    private TextView finishtext;
    Context mContext;
    /**
     * Stays empty when the intent has no extras; if extras exist but lack the key,
     * Bundle.getString replaces it with null.
     */
    private String ORGANIZATION_ID = "";
    private String ORGANIZATION_NAME = "";
    private CrumbView crumbView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newcontact_department_layout);
        mContext = AllContactsActivity.this;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            ORGANIZATION_ID = bundle.getString("ORGANIZATION_ID");
            ORGANIZATION_NAME = bundle.getString("ORGANIZATION_NAME");
        }
        initHead();
    }

    private void initHead() {
        crumbView = (CrumbView) findViewById(R.id.crumb_view);
        // Registering the bar before the commit means its back-stack listener sees the first entry
        // when the transaction runs.
        crumbView.setActivity(this);
        textView = (TextView) findViewById(com.melletix.k9.R.id.title);
        textView.setText("选择联系人");
        reback = (Button) findViewById(R.id.back);
        reback.setOnClickListener(this);
        finishtext = (TextView) findViewById(R.id.finishtext);
        finishtext.setText("确定");
        finishtext.setVisibility(View.VISIBLE);
        finishtext.setOnClickListener(this);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // CrumbView reads this title from the back-stack entry and shows it as the text of the
        // first crumb.
        fragmentTransaction.setBreadCrumbTitle((CharSequence) ORGANIZATION_NAME);
        // 显示fragment框架
        Fragment currentFragment = ContactSelectFragment.newInstance(1, "company", ORGANIZATION_ID);
        fragmentTransaction.replace(R.id.frag_container, currentFragment);
        // Putting even the root fragment on the back stack lets back pop it, which drops the crumb
        // count to zero and triggers the finish in onBackPressed.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The support activity pops the top entry immediately, so CrumbView's listener has
        // refreshed before the count is read; popping the root entry leaves 0 and the activity
        // closes instead of showing an empty container.
        super.onBackPressed();
        if (crumbView.getNumCrumbs() == 0) {
            this.finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.finishtext: {
                // NewContactQuery sends the same action from its confirm button.
                Intent intent = new Intent("COM.ZALTAVIO.HBZY.NEWCONTACT.SELECTCONTACTACTIVITY_BROADCASTRECEIVER");
                sendBroadcast(intent);
                this.finish();
                break;
            }
        }
    }

}
