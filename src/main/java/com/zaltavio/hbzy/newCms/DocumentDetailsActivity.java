/*
 * Shows a swipeable pager of document details, with one DetailFragment per entry. It is opened
 * from a document list with parallel id and URL arrays, a start position and channel data, all
 * passed as intent extras. onCreate reads the extras, builds DetailsPagerAdapter from them and
 * jumps to the given position. Each page gets its own id and URL plus the shared owner app and
 * channel type as fragment arguments. Leaving by the back button or the back key sets the result
 * code NewCmsDocActivity.DETAIL_REQUEST_CODE before finishing, and the static paused flag tracks
 * whether this screen is in the background.
 */
package com.zaltavio.hbzy.newCms;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;

public class DocumentDetailsActivity extends MySecurityInterceptActivity {
    /**
     * Intent extra keys; a caller must put its values under equal strings or the lookups in
     * onCreate find nothing.
     */
    public static String extraIds = "com.zaltavio.hbzy.Newcms.Ids";
    public static String extraUrls = "com.zaltavio.hbzy.Newcms.URLS";
    public static String extraPosition = "com.zaltavio.hbzy.Newcms.POSITION";

    public static String extraOwnerApp = "com.zaltavio.hbzy.Newcms.ownerApp";
    public static String extraChannelName = "com.zaltavio.hbzy.Newcms.channelName";
    public static String extraChannelType = "com.zaltavio.hbzy.Newcms.channelType";

    private TextView titleView;
    private String channelName;
    private String channelType;
    private String ownerApp;
    DocumentDao documentDao;
    private ViewPager pager;
    private DetailsPagerAdapter pagerAdapter;
    private String[] ids;
    private String[] urls;
    private int position;

    //是否为后台或者锁屏状态
    public static boolean paused;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_details);
        titleView = (TextView) findViewById(R.id.page_title);
        ids = getIntent().getStringArrayExtra(extraIds);
        urls = getIntent().getStringArrayExtra(extraUrls);
        // Defaults to the first page when no position extra is present.
        position = getIntent().getIntExtra(extraPosition, 0);
        ownerApp = getIntent().getStringExtra(extraOwnerApp);
        channelName = getIntent().getStringExtra(extraChannelName);
        channelType = getIntent().getStringExtra(extraChannelType);
        documentDao = new DocumentDao(AppDatabaseHelper
                .getInstance(this).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
        titleView.setText(channelName + "详情");
        pager = (ViewPager) findViewById(com.ixmelor.android.R.id.pager);
        pagerAdapter = new DetailsPagerAdapter(getSupportFragmentManager(), ids, urls, ownerApp, channelType);
        pager.setAdapter(pagerAdapter);
        // Comes after setAdapter, because the pager can only select a page once it knows the page
        // count.
        pager.setCurrentItem(position);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Same result code as the back key path in onKeyDown, so the caller sees one code
                // however the screen is left.
                setResult(NewCmsDocActivity.DETAIL_REQUEST_CODE);
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(NewCmsDocActivity.DETAIL_REQUEST_CODE);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds one DetailFragment per document as the pager asks for it; ids and urls are parallel
     * arrays, so urls needs at least as many entries as ids.
     */
    public class DetailsPagerAdapter extends FragmentPagerAdapter {
        private String[] ids;
        private String[] urls;
        private String ownerApp;
        private String channelType;

        public DetailsPagerAdapter(FragmentManager fm, String[] ids, String[] urls,
                                   String ownerApp, String channelType) {
            super(fm);
            this.ids = ids;
            this.urls = urls;
            this.ownerApp = ownerApp;
            this.channelType = channelType;
        }

        @Override
        public int getCount() {
            // With no id array the pager is simply empty.
            return ids != null ? ids.length : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Arguments go in a Bundle so the fragment can read them again if the system recreates
            // it.
            DetailFragment detailFragment = new DetailFragment();
            Bundle bd = new Bundle();
            bd.putString(DetailFragment.PAPER_ID, ids[position]);
            bd.putString(DetailFragment.PAPER_URL, urls[position]);
            bd.putString(DetailFragment.PAPER_OWNER_APP, ownerApp);
            bd.putString(DetailFragment.PAPER_CHANNEL_TYPE, channelType);
            detailFragment.setArguments(bd);
            return detailFragment;
        }
    }

    @Override
    protected void onPause() {
        // Cleared again in onResume, so the static flag is true from a pause until the next resume
        // and can be read by other code without an instance.
        paused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        super.onResume();
    }
}
