/*
 * Shows the app settings screen as a list built from the home menu configuration. onCreate sets
 * the layout, binds the back button, title and RecyclerView, then loads the items. loadConfigItems
 * takes the visible children of the "YYSZ" menu node, fills a FastItemAdapter with them and opens
 * the tapped item through HomeConfigNavigator. onResume refreshes the cache size text and redraws
 * the list so that a changed size shows.
 */
package com.zaltavio.hbzy.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.CacheSizeText;
import com.zaltavio.hbzy.home.config.HomeConfigManager;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.home.config.HomeMenuHelper;
import com.zaltavio.hbzy.home.config.MyselfItem;
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FrontSetActivity  extends MySecurityInterceptActivity implements View.OnClickListener {


    private Button backButton;
    private TextView titleView;
    private String cacheSize = "0KB";
    private RecyclerView recyclerView;
    private FastItemAdapter<MyselfItem> adapter;
    /**
     * Starts empty and is replaced by the menu children; click handling indexes into it by adapter
     * position.
     */
    private List<HomeConfigBean.ConfigItem> configItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_frontset);

        initViews();

        initData();

        loadConfigItems();
    }

    /**
     * Returns early, leaving adapter null, when HomeConfigManager has no menu yet. Any exception
     * from applyFunSize is printed so that the list is still built.
     */
    private void loadConfigItems(){
        HomeMenuHelper menuHelper = HomeConfigManager.getInstance().getHomeMenu();
        if(menuHelper == null){
            Timber.d("home config is not ready");
            return;
        }

        try {
            menuHelper.applyFunSize(CacheSizeText.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }

        configItems = menuHelper.getVisibleChildren("YYSZ");

        adapter = new FastItemAdapter<>();
        recyclerView.setAdapter(adapter);

        // Items are added in configItems order, and the click listener relies on that order to map
        // a position back to its config item.
        adapter.add(MyselfItem.fromConfigItems(configItems, this));
        adapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<MyselfItem>() {
            @Override
            public boolean onClick(View view, IAdapter<MyselfItem> adapter, MyselfItem item, int position) {
                HomeConfigBean.ConfigItem configItem = configItems.get(position);
                HomeConfigNavigator.launchConfigItem(FrontSetActivity.this, configItem);
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        CacheSizeText.refresh();
        // the adapter is missing when the home config was not ready
        if (adapter != null) {
            adapter.notifyAdapterDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews(){
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FrontSetActivity.this.finish();
            }
        });
        // The title view id comes from a different R class than the rest of this layout.
        titleView = findViewById(com.melletix.k9.R.id.title);
        titleView.setText("应用设置");
        recyclerView = findViewById(R.id.myselfconfigsetting);
        // A RecyclerView shows nothing without a layout manager, so one is set here before
        // loadConfigItems attaches the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData(){
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onClick(View v) {
        int resId = v.getId();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onStop() {
        super.onStop();
    }
}
