package com.zaltavio.hbzy.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaltavio.hbzy.AppEvents;
import com.zaltavio.hbzy.HubActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.main.MenuPopupWindow;
import com.zaltavio.hbzy.main.TipPopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 待办、已办、待阅、已阅选项卡页面
 */
public class AgentMain extends FragmentActivity implements View.OnClickListener {

    private TextView titleView;

    TabPagerAdapter tabAdapter;
    
    private boolean loaded = false;

    /**
     * 默认的显示模式, 为空或0时显示待办, 2时显示待阅
     */
    private String pageType;

    private FragmentTabHost tabHost;

    private ViewPager viewPager;
    
    private MenuPopupWindow undoPopup;
    private TipPopupWindow unreadPopup;
    
    private List<Fragment> fragments;
    
    private int selectedTab = 0;
    private RadioGroup radioGroup;

    private final Class[] tabClasses = {AgentListFragment.class,
    		AgentListFragment.class,AgentListFragment.class,AgentListFragment.class};
    private final Fragment[] tabFragments = {new AgentListFragment(),
    		new AgentListFragment(), new AgentListFragment(),new AgentListFragment()};
    private final String[] tabTitles = {"待办","已办","待阅","已阅"};
    private LayoutInflater inflater;
    private Button backButton;
    private ImageView searchView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agentmain_tabhost_layout);
        EventBus.getDefault().register(this);
        pageType = getIntent().getStringExtra("type");
        initViews();
       
        if(pageType==null||pageType.equals("0")){
        	 tabHost.setCurrentTab(0);
        }
        else if(pageType.equals("2")){
        	 tabHost.setCurrentTab(2);
        }
       
        
        initPopups();
        
        if (savedInstanceState != null) {
        	tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }
    }

    private void initViews() {
   	titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
   	titleView.setText("待办");
   	 searchView=(ImageView) findViewById(R.id.txlsearch);
     searchView.setVisibility(View.VISIBLE);
     searchView.setOnClickListener(this);
        backButton=(Button) findViewById(R.id.back);
   	 backButton.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			onBackPressed();
		}
	});
        
        tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        tabHost.setup(this, getSupportFragmentManager());
        
        
        viewPager = (ViewPager) findViewById(com.ixmelor.android.R.id.pager);
        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        tabAdapter = new TabPagerAdapter(this, tabHost, viewPager, radioGroup,titleView);
        
        fragments = new ArrayList<Fragment>();
        int len = tabClasses.length;
        for (int i = 0; i < len; i++) {
        	TabHost.TabSpec spec = tabHost.newTabSpec("" + i).setIndicator((""+i));
        	Bundle param = new Bundle();
        	param.putInt("IS_ONLY_UNDONE", i);
        	fragments.add(tabFragments[i]);
        	tabHost.addTab(spec, tabClasses[i], param);
        	
        	tabAdapter.addTab(tabHost.newTabSpec("" + i).setIndicator((""+i)), tabClasses[i], param);
        }
        
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radiobutton_0:
					tabHost.setCurrentTab(0);
					titleView.setText(tabTitles[0]);
					break;
				case R.id.radiobutton_1:
					tabHost.setCurrentTab(1);
					titleView.setText(tabTitles[1]);
					break;
				case R.id.radiobutton_2:
					tabHost.setCurrentTab(2);
					titleView.setText(tabTitles[2]);
					break;
				case R.id.radiobutton_3:
					tabHost.setCurrentTab(3);
					titleView.setText(tabTitles[3]);
					break;
					
				}
			}
		});
       
      tabHost.setCurrentTab(0); 
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	outState.putString("tab", tabHost.getCurrentTabTag());
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    private void initPopups() {
    	inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	undoPopup = new MenuPopupWindow(inflater, R.layout.pop_dot);
    	unreadPopup = new TipPopupWindow(inflater, R.layout.pop_dot);
    }
    
    private void updatePopups(String type, boolean shouldShow) {
    	if (undoPopup == null || unreadPopup == null) {
    		return;
    	}
    	if (type.equals("undo")) {
    		undoPopup.showOrDismiss(shouldShow, radioGroup.getChildAt(0));
    	} else if (type.equals("unread")) {
    		unreadPopup.toggleDropDown(shouldShow, radioGroup.getChildAt(2));
    	}
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (undoPopup != null) {
        	undoPopup.dismiss();
        	undoPopup = null;
        }
        if (unreadPopup != null) {
        	unreadPopup.dismiss();
        	unreadPopup = null;
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.txlsearch:
			HubActivity.launcher.openSearch(AgentMain.this,tabHost.getCurrentTab());
			break;
		default:
			break;

		}
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventUndo(AppEvents.MessageCountEvent event) {
    	if (event.undoCount > 0) {
    		updatePopups("undo", true);
    	} else {
    		updatePopups("undo", false);
    	}
    	
    	if (event.unreadCount > 0) {
    		updatePopups("unread", true);
    	} else {
    		updatePopups("unread", false);
    	}
    }

    public static class TabPagerAdapter extends FragmentPagerAdapter
            implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
        private final Context mContext;
        private final TabHost mTabHost;
        private final ViewPager mViewPager;
        private final RadioGroup mRadioGroup;
        private final TextView mTitler;
        private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
        private final FragmentManager mFragmentManager;
        private final String[] mTabTitle = {"待办","已办","待阅","已阅"};

        static final class TabInfo {
            private final String tag;
            private final Class<?> clss;
            private final Bundle args;

            TabInfo(String _tag, Class<?> _class, Bundle _args) {
                tag = _tag;
                clss = _class;
                args = _args;
            }
        }

        static class DummyTabFactory implements TabHost.TabContentFactory {
            private final Context mContext;

            public DummyTabFactory(Context context) {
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

        public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager, RadioGroup mRadioGroup,TextView title) {
            super(activity.getSupportFragmentManager());
            mContext = activity;
            mTabHost = tabHost;
            mViewPager = pager;
            this.mRadioGroup=mRadioGroup;
            mTabHost.setOnTabChangedListener(this);
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
            this.mTitler = title;
            mFragmentManager = activity.getSupportFragmentManager();
        }

        public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
            tabSpec.setContent(new DummyTabFactory(mContext));
            String tag = tabSpec.getTag();

            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            mTabHost.addTab(tabSpec);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = mTabs.get(position);
            return Fragment.instantiate(mContext, info.clss.getName(), info.args);
        }

        @Override
        public void onTabChanged(String tabId) {
            int position = mTabHost.getCurrentTab();
            mViewPager.setCurrentItem(position);
            this.mTitler.setText(mTabTitle[position]);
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
            mTabHost.setCurrentTab(position);
            this.mTitler.setText(mTabTitle[position]);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
