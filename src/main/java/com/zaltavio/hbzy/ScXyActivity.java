package com.zaltavio.hbzy;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixmelor.android.AsyncTasks.UiCallback;
import com.zaltavio.hbzy.home.config.GridSpacingDecoration;
import com.zaltavio.hbzy.home.config.HomeConfigManager;
import com.zaltavio.hbzy.home.config.HomeConfigNavigator;
import com.zaltavio.hbzy.home.config.HomeItem;
import com.zaltavio.hbzy.home.config.HomeMenuHelper;
import com.zaltavio.hbzy.home.config.UnreadCountLoader;
import com.zaltavio.hbzy.home.config.beans.HomeConfigBean;
import com.zaltavio.hbzy.home.config.beans.ScyxUnreadCounts;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ScXyActivity extends Activity implements View.OnClickListener
{
	private TextView titleView;
	private Button closeButton;

	private List<HomeConfigBean.ConfigItem> items = new ArrayList<>();
	private com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<HomeItem> adapter;
    private RecyclerView gridView;
    private UnreadCountLoader loader = UnreadCountLoader.getInstance();

    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sc_xy);
		initViews();
        loadConfig();
	}

	private void initViews()
	{
		 titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
		 titleView.setText("市场营销");
          closeButton = (Button) findViewById(R.id.close);
		 closeButton.setOnClickListener(this);

         gridView = (RecyclerView) findViewById(R.id.homeconfiggridview);
         gridView.setLayoutManager(new GridLayoutManager(this, 3));
         gridView.addItemDecoration(new GridSpacingDecoration(6));
	}

    private void loadConfig() {
        HomeMenuHelper config = HomeConfigManager.getInstance().getHomeMenu();
        if (config == null) {
            Timber.d("home config is not ready");
            return;
        }
        items = config.getVisibleChildren("SCYX");
        adapter = new com.mikepenz.fastadapter.commons.adapters.FastItemAdapter<>();
        gridView.setAdapter(adapter);
        adapter.add(HomeItem.fromConfigItems(items));
        adapter.withOnClickListener(new com.mikepenz.fastadapter.listeners.OnClickListener<HomeItem>() {
            @Override
            public boolean onClick(android.view.View v, com.mikepenz.fastadapter.IAdapter<HomeItem> adapter, HomeItem item, int position) {
                HomeConfigNavigator.launchConfigItem(ScXyActivity.this, items.get(position));
                return true;
            }
        });
    }

    @Override
    protected void onStart()
    {
        loadUnreadCounts();
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void loadUnreadCounts() {
         loader.loadUnreadCounts(new UiCallback() {
             @Override
             public void runOnUiThread(Object obj) {
                 updateUnreadCounts((ScyxUnreadCounts) obj);
             }

             public void updateUnreadCounts(ScyxUnreadCounts counts) {
                      if (counts != null && counts.isResult()) {
                             HomeMenuHelper homeConfig = HomeConfigManager.getInstance().getHomeMenu();
                      if (homeConfig != null) {
                          homeConfig.applyUnreadCounts(counts);
                                     adapter.notifyAdapterDataSetChanged();
                         }
                 }
             }
         });
     }



	//点击监听
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.close:
				finish();
				break;
        }
	}
}
