/*
 * Shows an about page with the app version, a barcode image loaded from a remote address, an
 * optional server address and a list of apps read from the local Realm database under one group
 * code. onCreate opens a Realm instance that loadApps queries and onDestroy closes, so the list
 * and its click handler rely on that instance for the activity's lifetime. Tapping a listed app
 * launches it by its function code. The home button closes the page, and four quick taps on the
 * logo open the hub screen through HubActivity.launcher.
 */
package com.zaltavio.hbzy.app;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.image.ImageLoader;
import com.zaltavio.realm.RealmProvider;
import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.database.app.AppDao;
import com.zaltavio.hbzy.database.app.AppObject;
import com.zaltavio.hbzy.home.config.ConfigAppItem;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AboutHe extends MySecurityInterceptActivity implements View.OnClickListener {
    private TextView titleView;
    private Button homeButton;
    private ImageView barcodeView;

    private RecyclerView recyclerView;
    private FastItemAdapter itemAdapter;

    private Realm database;
    private List<AppObject> appObjects = new ArrayList<>();
    private String versionSuffix = "";

    private TextView versionText;
    private TextView serverAddressView;

    private long lastClickTime = 0;
    private int clickCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_help);

        // Opened here and closed in onDestroy; initViews must run before loadApps because loadApps
        // attaches its adapter to the recycler view found there.
        database = RealmProvider.getRealm();

        initViews();
        loadApps();
    }

    private void initViews() {
        titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
        titleView.setText("关于");
        homeButton = (Button) findViewById(R.id.home);
        homeButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.myselfgnyjs);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        versionText = (TextView) findViewById(R.id.versiontext);
        barcodeView = (ImageView) findViewById(R.id.barcode);
        ImageLoader.with(this).load("https://mobile.portal.example/access/mobile/img/code.png").into(barcodeView);
        findViewById(R.id.logo).setOnClickListener(this);

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Any failure reading package info leaves the version text as the layout set it.
            versionText.setText("V " + packageInfo.versionName + versionSuffix);
        } catch (Exception e) {
            e.printStackTrace();
        }

        serverAddressView = (TextView) findViewById(R.id.server_address);
        // When the config says not to show it, the view keeps whatever visibility the layout gives
        // it.
        if (AppConfig.shouldShowServerAddress()) {
            serverAddressView.setVisibility(View.VISIBLE);
            serverAddressView.setText(AppConfig.getServerAddress());
        }
    }

    private void loadApps() {
        // Only apps stored under the GYYBZ code with the true flag are listed; this same list
        // backs the click handler below.
        appObjects = AppDao.queries.findApps(database, "GYYBZ", true);
        itemAdapter = new FastItemAdapter<>();
        recyclerView.setAdapter(itemAdapter);
        itemAdapter.add(ConfigAppItem.fromAppObjects(appObjects, this));
        itemAdapter.withOnClickListener(new OnClickListener<ConfigAppItem>() {
            @Override
            public boolean onClick(View v, IAdapter<ConfigAppItem> adapter, ConfigAppItem item, int position) {
                // position indexes appObjects directly, so the adapter items must keep the same
                // order and count as appObjects; returning true marks the click as consumed.
                HomeConfigNavigator.launchByFuncCode(AboutHe.this, appObjects.get(position).getFuncCode());
                return true;
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home:
                finish();
                break;
            case R.id.logo:
                onLogoClick();
                break;
        }
    }

    /**
     * Counts taps whose gap from the previous tap is under 3000 ms; a longer gap restarts the
     * count at 1. Taps at 0, 1000, 2500 and 4000 ms give counts 1, 2, 3 and 4, so the fourth tap
     * opens the hub and the count returns to 0. A gap of 3000 ms or more at any point starts the
     * count over.
     */
    private void onLogoClick() {
        long currentClickTime=System.currentTimeMillis();
        if(currentClickTime-lastClickTime<3000L){
            //重复点击
            clickCount++;
        }else{
            clickCount = 1;
        }
        lastClickTime = currentClickTime;
        if (clickCount >= 4) {
            clickCount = 0;
            HubActivity.launcher.openYsHub(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the Realm opened in onCreate; the list must not be queried after this.
        database.close();
    }
}
