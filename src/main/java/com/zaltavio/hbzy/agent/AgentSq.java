/*
 * Shows the "我的申请" screen as two swipeable pages of AgentListFragment, the first created with
 * IS_ONLY_UNDONE 4 and the second with 5. A FragmentTabHost, a ViewPager and a RadioGroup are kept
 * in step. SqTabPagerAdapter listens to both the tab host and the pager, so selecting a page or a
 * tab moves the other and checks the matching radio button, while checking a radio button sets the
 * tab and filterType. The search icon opens a search for the current tab's filter value, and back
 * leaves with a slide animation.
 */
package com.zaltavio.hbzy.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;

import java.util.ArrayList;

/**
 * 我的申请
 */
public class AgentSq extends FragmentActivity {

    private FragmentTabHost tabHost;

    /**
     * Created in onCreate before any tab is added; it owns the pager's page list and the
     * tab-change listener.
     */
    SqTabPagerAdapter tabAdapter;
    private TextView titleView;

    private RadioGroup radioGroup;

    private RadioButton firstRadio;
    private RadioButton secondRadio;
    private Button backButton;
    private ImageView searchView;
    /**
     * Both pages use the same fragment class and differ only in the IS_ONLY_UNDONE value i + 4
     * given to each, so index 0 gets 4 and index 1 gets 5; filterType below follows the same
     * pairing.
     */
    private final Class[] tabClasses = {AgentListFragment.class,
    		AgentListFragment.class};
    //默认的筛选类型
    private int filterType = 4;
    private ViewPager viewPager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agent_sq);
        radioGroup=(RadioGroup) findViewById(R.id.radiogroup);
        firstRadio=(RadioButton) findViewById(R.id.radiobutton_0);
        secondRadio=(RadioButton)findViewById(R.id.radiobutton_1);
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager());
        viewPager=(ViewPager) findViewById(com.ixmelor.android.R.id.pager);
        // With two pages and a limit of one, the neighbour of the shown page is kept, so both
        // pages stay created.
        viewPager.setOffscreenPageLimit(1);
        // Constructing the adapter registers it as the tab host's change listener and as the
        // pager's adapter and page listener, so it must exist before tabs are added or switched.
        tabAdapter=new SqTabPagerAdapter(this, tabHost, viewPager, radioGroup);
        int len = tabClasses.length;
        
        // Each index adds one tab to the FragmentTabHost with the fragment class and args, then
        // gives the adapter its own spec with the same tag, which the adapter also adds to the
        // host with an empty placeholder view and records as a pager page.
        for (int i = 0; i < len; i++) {
        	TabHost.TabSpec spec = tabHost.newTabSpec("" + i).setIndicator((""+i));
        	Bundle param = new Bundle();
        	param.putInt("IS_ONLY_UNDONE", i + 4);
        	tabHost.addTab(spec, tabClasses[i], param);
        	
        	tabAdapter.addTab(tabHost.newTabSpec("" + i).setIndicator((""+i)), tabClasses[i], param);
        }
        
        if (savedInstanceState != null) {
            // Reselects the tab whose tag was stored under "tab" in the saved state.
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Radio ids map to tab index and filter: radiobutton_0 to tab 0 and 4,
				// radiobutton_1 to tab 1 and 5; any other id changes nothing.
				switch(checkedId){
				case R.id.radiobutton_0:
					
					tabHost.setCurrentTab(0);
					filterType = 4;
					break;
				case R.id.radiobutton_1:
					tabHost.setCurrentTab(1);
					filterType = 5;
					break;
				
					
				}
			}
		});
        initViews();
        //默认显示第一个选项卡
        tabHost.setCurrentTab(0);
    }

    private void initViews() {
   	 searchView=(ImageView) findViewById(R.id.txlsearch);
   	titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
   	titleView.setText("我的申请");
     searchView.setVisibility(View.VISIBLE);
     searchView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tab index plus 4 gives the same value as that page's IS_ONLY_UNDONE argument,
				// e.g. 5 while the second tab is shown.
				HubActivity.launcher.openSearch(AgentSq.this,tabHost.getCurrentTab()+4);
			}
		});
        backButton=(Button) findViewById(R.id.back);
   	 backButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	});
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the slide animation for the closing activity after the default back handling.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
    /**
     * Bridges the tab host and the pager: mTabs holds one SqTabInfo per page in the order added,
     * and its index serves both as the tab index and as the pager position.
     */
    public static class SqTabPagerAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        private final RadioGroup mRadioGroup;

        private final ArrayList<SqTabInfo> mTabs = new ArrayList<SqTabInfo>();

        static final class SqTabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            SqTabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        /**
         * The tab host needs content for each tab, so a zero-size blank view is supplied while the
         * real page is shown by the ViewPager.
         */
        static class SqDummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public SqDummyTabFactory(Context context) {
                mContext = context;
            }

            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        }

        public SqTabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, RadioGroup mRadioGroup) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            this.mRadioGroup=mRadioGroup;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        /**
         * Each call appends a page, adds the tab to the host and notifies the pager, so getCount
         * grows by one.
         */
        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new SqDummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            SqTabInfo info = new SqTabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        /**
         * FragmentPagerAdapter asks for a fragment only when none exists for the position; it is
         * built from the stored class name with the stored args bundle.
         */
        @Override
        public Fragment getItem(int position) {
            SqTabInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
            ((RadioButton) mRadioGroup.getChildAt(position)).setChecked(true);
        }
        

        @Override
        public void onPageSelected(int position) {
            TabWidget widget = mTabHost.getTabWidget();
            if (widget != null) {
            	int oldFocusability = widget.getDescendantFocusability();
            	widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            	widget.setDescendantFocusability(oldFocusability);
			}
            // Selecting the tab fires onTabChanged, which checks the radio button and, through the
            // group's listener, updates filterType, so a swipe keeps all three controls in step.
            mTabHost.setCurrentTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Left empty, so the superclass does not detach pages when the pager discards them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
