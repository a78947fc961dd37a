/*
 * Lets the user pick several email recipients from an organisation tree or from a name search, and
 * returns the picks to the caller. The caller passes preselected addresses in as two parallel
 * string arrays, and confirming returns the current selection under the same extra keys. Browsing
 * keeps a stack of the units the user has drilled into. The stack drives the breadcrumb bar, the
 * back key, and scroll restoration when a level is shown again. Typing in the search box wakes a
 * background looper thread that queries the DAO after a short delay. The results are then posted
 * to the main thread, which swaps the tree for a result list.
 */
package com.zaltavio.hbzy.email;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.util.MathUtil;
import com.ixmelor.android.util.StringUtils;
import com.zaltavio.hbzy.EmployeeDao;
import com.zaltavio.hbzy.MySecurityInterceptActivity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.contact.Employee;
import com.zaltavio.hbzy.contact.Unit;
import com.zaltavio.hbzy.email.adapter.ContactExpandableAdapter;
import com.zaltavio.hbzy.email.adapter.ContactQueryAdapter;
import com.zaltavio.hbzy.view.CMSBottomBar;
import com.zaltavio.hbzy.view.TopBar;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class EmailAddressMultiChoseActivity extends MySecurityInterceptActivity {
	private ExpandableListView orgList;
	private ListView searchList;
	private ContactExpandableAdapter groupAdapter;
	private EmployeeDao contactService;
	public List<Employee> employees;
	public android.widget.SearchView searchView;
	private View backButton;
	private LinearLayout positionInfoLayout;
	private LinearLayout orgNameLayout;
	private ContactQueryAdapter searchAdapter;	
	private View searchLayout;
	private Button hideButton;
	private SearchThread searchThread;
	private View dividerLine;
	public boolean searchEnabled = true;
	/**
	 * Path of units from the outermost level shown down to the unit whose contents are on screen,
	 * with the current one last. Null until the first push, and empty when the top-level units are
	 * shown.
	 */
	private List<Unit> unitStack;
	/**
	 * Scroll position and pixel offset of the top-level view, restored when showRootOrg is shown
	 * again; nested units keep their own on the Unit objects.
	 */
	private int savedFirstPosition = 0;
	private int savedOffset = 0;
	private CMSBottomBar bottomBar;
	private String queryText = null;
	private ArrayList<com.zaltavio.mail.ui.Address> selectedAddresses=new ArrayList<com.zaltavio.mail.ui.Address>();

	/**
	 * Runs on the main thread, posted by loadEmployeesTask after a query. A non-empty query shows
	 * the result list and reuses the adapter after its first creation; empty text switches back to
	 * the organisation tree.
	 */
	Runnable updateResultsTask=new Runnable(){
		@Override
		public void run() {
			try{
				if(StringUtils.hasText(queryText)){
					setSearchMode(true);
					if(searchAdapter==null){
						searchAdapter=new ContactQueryAdapter(employees, EmailAddressMultiChoseActivity.this,queryText,selectedAddresses);
						searchList.setAdapter(searchAdapter);
					}else{
						searchAdapter.setData(employees, queryText);
					}
				}else{
					setSearchMode(false);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
    };
	/**
	 * The search thread is started last, so its handler exists only some time after onCreate
	 * returns; until then, text changes are stored but start no search.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_address_multi_chose);
		initViews();
		loadUserOrg();
		ensureSearchThread();
		searchThread.start();
	}
	/**
	 * Builds the preselected list from the two parallel intent arrays, indexed by the address
	 * array's length, so the name array must be at least as long. Either array missing means
	 * nothing is preselected.
	 */
	private void initViews() {
		Intent intent = getIntent();
		String[] addresses = intent.getStringArrayExtra("email.address");
		String[] names = intent.getStringArrayExtra("emial.person.name");
		if(addresses != null && names != null){
			int len = addresses.length;
			for (int i=0; i<len; i++){
				selectedAddresses.add(new com.zaltavio.mail.ui.Address(addresses[i], names[i]));
			}
		}
		
		TopBar topBar = (TopBar) findViewById(R.id.top_bar);
		topBar.setPageTitle("选择邮箱");
		topBar.helpButton.setText("确定");
		topBar.setPageHelpVisible(View.VISIBLE);
		topBar.setTopBarListener(new TopBar.TopBarListener(){
			@Override
			public void onHelp() {
				int len = selectedAddresses.size();
				String[] addresses = new String[len];
				String[] names = new String[len];
				int i=0;
				Iterator<com.zaltavio.mail.ui.Address> it = selectedAddresses.iterator();
				while(it.hasNext()){
					com.zaltavio.mail.ui.Address addr = it.next(); 
					addresses[i] = addr.getAddress();
					names[i] = addr.getName();
					i++;
				}
				
				Intent intent = new Intent();
				intent.putExtra("emial.person.name", names);
				intent.putExtra("email.address", addresses);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}
			@Override
			public void onBack() {
				finish();
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}});
		contactService=EmployeeDao.getInstance(AppDatabaseHelper.getInstance(this));
		positionInfoLayout=((LinearLayout)findViewById(R.id.org_position_info));
		orgNameLayout=((LinearLayout)findViewById(R.id.txt_org_name));
		backButton=(View)findViewById(R.id.btn_org_back);
		dividerLine=findViewById(R.id.divider_line);
		searchLayout=(View)findViewById(R.id.search_layout);
		orgList=(ExpandableListView)findViewById(R.id.email_organization_list);
		searchList=(ListView)findViewById(R.id.email_query_list);
		orgList.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
		searchList.setOverScrollMode(ExpandableListView.OVER_SCROLL_NEVER);
		
		searchView=(android.widget.SearchView)findViewById(R.id.emailquery_condition);
		hideButton=(Button)findViewById(R.id.hideButton1);
		// Reaches the SearchView's private plate view by reflection to paint it white; if the
		// field is absent on a platform, the exception is printed and the default look stays.
		try{
			Field fd=searchView.getClass().getDeclaredField("mSearchPlate");
			fd.setAccessible(true);
			View v=(View)fd.get(searchView);
			v.setBackgroundDrawable(getResources().getDrawable(R.color.white));
		}catch(Exception e){
			e.printStackTrace();
		}
		bottomBar=(CMSBottomBar)findViewById(R.id.cms_bottom_bar);
		bottomBar.setRefreshButtonVisibility(false);
		bottomBar.setlistener(new CMSBottomBar.BottomBarListener(){

			@Override
			public void onSearch() {
				searchLayout.setVisibility(View.VISIBLE);
			}
			@Override
			public void onRefresh() {
			}
		});
		
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		
		searchView.setIconified(false);
		searchView.setOnCloseListener(new android.widget.SearchView.OnCloseListener(){
			@Override
			public boolean onClose() {
				return true;
			}
		});
		searchView.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener(){
			@Override
			public boolean onQueryTextChange(String newQuery) {
				queryText=newQuery;
				if(searchThread.isAlive()){
					searchThread.requestSearch();
				}
					return true;
			}
			@Override
			public boolean onQueryTextSubmit(String query) {
				return true;
			}
		});
		hideButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
				searchLayout.setVisibility(View.GONE);
			}
		});
		//点击‘查询列表’的item 
		searchList.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows without an email cannot be selected and only show a toast; others toggle
				// their address in and out of the selection.
				final Employee emp=searchAdapter.getEmployee(position);
				if(StringUtils.hasText(emp.getEmail())){
					searchAdapter.toggleAddress(emp.getEmail(), emp.getName());
					searchAdapter.notifyDataSetChanged();
				}else{
					Toast.makeText(EmailAddressMultiChoseActivity.this, "该用户没有邮箱账号", Toast.LENGTH_SHORT).show();
				}
			}
		});
		//点击‘组织机构列表’的item
		orgList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Any child that is not a Unit is treated as an Employee and cast as such.
				Object obj=groupAdapter.getChild(groupPosition, childPosition);
				int type;
				if(obj instanceof Unit){
					type=1;
				}else{
					type=2;
				}
				if(2==type){
					Employee emp=(Employee)obj;
					if(StringUtils.hasText(emp.getEmail())){
						groupAdapter.toggleAddress(emp.getEmail(), emp.getName());
						groupAdapter.notifyDataSetChanged();
					}else{
						Toast.makeText(EmailAddressMultiChoseActivity.this, "该用户没有邮箱账号", Toast.LENGTH_SHORT).show();							
					}
				}else if(1==type){
					final Unit unit= (Unit) obj;
					loadDepartment(unit);
					// Records the scroll state of the level being left, so it can be restored on
					// return. At the root it goes into savedFirstPosition and savedOffset;
					// otherwise it is stored on the unit currently on top of the stack. The
					// rectangle call fills point.y with the first visible row's top.
					Rect rect=new Rect();
					View firstView=orgList.getChildAt(0);
					Point point=new Point();
					orgList.getChildVisibleRect(firstView, rect, point);
					if(unitStack == null || unitStack.size() ==0){
						savedFirstPosition=orgList.getFirstVisiblePosition();
						savedOffset=point.y;	
					}else{
						unitStack.get(unitStack.size()-1).setPosition(orgList.getFirstVisiblePosition());
						unitStack.get(unitStack.size()-1).setOffset(point.y);
					}
					
					// The clicked unit is pushed only after its scroll slot was read by
					// loadDepartment and the previous top was updated, keeping each unit's saved
					// state separate.
					updateUnitStack(unit);
					renderBreadcrumb(unitStack);
				}
				return true;
				}
			});
		orgList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Mirrors the expand state in the adapter (1 expanded, 0 collapsed). Returning
				// false lets the list still perform the expand or collapse itself.
				if(0==groupAdapter.getChildPosition(groupPosition)){
					groupAdapter.setChildPosition(groupPosition, 1);
				}else{
					groupAdapter.setChildPosition(groupPosition, 0);
				}
				return false;
			}
		});
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Jumps straight to the top level and resets its scroll to the start.
				unitStack.clear();
				renderBreadcrumb(unitStack);
				savedFirstPosition=0;
				savedOffset=0;
				showRootOrg();
		}
		});
	}
	/**
	 * A null unit pops the last entry, so callers must only pop a non-empty stack; goBack is
	 * reached only when the stack has at least one unit.
	 */
	private void updateUnitStack(Unit unit){
		if(unitStack == null){
			unitStack = new ArrayList<Unit>();
		}
		if(unit == null){
            unitStack.remove(unitStack.size()-1);
		}else{              
			unitStack.add(unit);
		}
	}
	/**
	 * Pops one level, then shows either the top-level units or the new last unit's contents, which
	 * restores that unit's saved scroll.
	 */
	private void goBack() {
		updateUnitStack(null);
		if(unitStack.size() == 0){
			showRootOrg();
		}else{
			loadDepartment(unitStack.get(unitStack.size()-1));
		}
		renderBreadcrumb(unitStack);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		  // While drilled into a unit, back climbs one level instead of leaving; at the top level
		  // it falls through to onBackPressed with the slide animation.
		  if(keyCode == KeyEvent.KEYCODE_BACK && unitStack!=null && unitStack.size() > 0){
			  goBack();
			  return true;
		  }else{
			  return super.onKeyDown(keyCode, event);
		  }
		}
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}
	@SuppressLint("ResourceAsColor")
	private void renderBreadcrumb(final List<Unit> units) {
		orgNameLayout.removeAllViews();
		int size = units.size();
		if(size == 0){
			positionInfoLayout.setVisibility(View.GONE);
		}else{
			positionInfoLayout.setVisibility(View.VISIBLE);
			if(units.size()==1){
				dividerLine.setVisibility(View.GONE);
			}else{
				dividerLine.setVisibility(View.VISIBLE);
			}
			if(size > 2){
				LinearLayout.LayoutParams arrowLp=new LinearLayout.LayoutParams(MathUtil.dpToPx(this,49),MathUtil.dpToPx(this,25));
				arrowLp.leftMargin=MathUtil.dpToPx(this,6);
				arrowLp.rightMargin=MathUtil.dpToPx(this,6);
				arrowLp.gravity=Gravity.CENTER_VERTICAL;
				TextView arrowView=new TextView(this);
				arrowView.setBackgroundResource(R.drawable.arrow_return);
				arrowView.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						goBack();
					}
				});
				orgNameLayout.addView(arrowView,arrowLp);
				
				final LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight=1;
				lp.gravity=Gravity.BOTTOM;
				lp.bottomMargin=1;
				Unit unit = units.get(size-1);  
				TextView tv=new TextView(this);
				tv.setSingleLine();
				tv.setText(unit.getcName());
				tv.setGravity(Gravity.CENTER);
				tv.setTextColor(R.color.text_color);
				tv.setBackgroundResource(R.drawable.department_bar);
				orgNameLayout.addView(tv,lp);
			}else{
			for(int i=0;i<size;i++){
				final Unit unit = units.get(i);
				TextView tv=new TextView(this);
				tv.setSingleLine();
				final LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				lp.weight=1;
				lp.gravity=Gravity.BOTTOM;
				lp.bottomMargin=1;
				tv.setLayoutParams(lp);
				// The second entry drops the first entry's name as a prefix. For example, root
				// "East" and child "East Branch" show "Branch" with its leading space kept.
				if(i==1){
					String rootUnitName=units.get(0).getcName();
					String curtUnitName=unit.getcName();
					if(curtUnitName != null && curtUnitName.startsWith(rootUnitName)){
						curtUnitName=curtUnitName.substring(rootUnitName.length(),curtUnitName.length());
					}
					tv.setText(curtUnitName);
				}else{
					tv.setText(unit.getcName());
				}
				tv.setId(i);
				tv.setTag(unit);
				tv.setBackgroundResource(R.drawable.department_bar);
				tv.setTextColor(R.color.text_color);
				tv.setGravity(Gravity.CENTER);
				// Every entry except the last is drawn transparent and clickable, marking the last
				// as the current level.
				if(i<units.size()-1){
					tv.setBackgroundColor(0);
					tv.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The view id is its index in the stack, so removing index id+1
							// repeatedly trims everything deeper. Example: size 4, id 1, removes
							// index 2 twice, leaving 2 units.
							int id = v.getId();
							int size=unitStack.size();
							int k=id+1;
							for(int j=k;j<size;j++){
								unitStack.remove(k);
							}
							
							renderBreadcrumb(unitStack);
							
							Unit parentUnit=(Unit)v.getTag();
							loadDepartment(parentUnit);
							
						}
					});
				}
				orgNameLayout.addView(tv);
			}
		}
		}
	}
	public void showRootOrg(){
		showGroups(contactService.getTopLevelUnits(), null);		
	}
	private void loadDepartment(Unit parentUnit){
		showGroups(contactService.getChildUnitsAndEmployees(parentUnit.getDpID()), parentUnit);
	}
	/**
	 * Opens on the signed-in user's first unit. The top-level units are shown first, so the
	 * adapter exists before the nested view is shown.
	 */
	public void loadUserOrg() {
		String uid=RememberedUserAgent.getInstance(this).getUser().getUid();
		List<Unit> units=contactService.getUnitsForEmployee(uid);
		if(units.size()>0){
			Unit myUnit=units.get(0);
			showGroups(contactService.getTopLevelUnits(), null);
			String parentId=myUnit.getDpID();
			// Walks up through parent ids, pushing each unit, starting with the user's own unit.
			// It stops when a lookup returns nothing or returns the unit with id "1", which is not
			// pushed.
			while(true){
				units=contactService.getUnit(parentId);
				if(units.size()>0 && !units.get(0).getDpID().equals("1")){
					parentId=units.get(0).getParent_dpid();
					updateUnitStack(units.get(0));
				}else{
					break;
				}
			}
			if(unitStack == null){
				unitStack = new ArrayList<Unit>();
			}
			// Units were pushed child first, so reversing puts the outermost unit first and the
			// user's unit last, as the breadcrumb expects.
			Collections.reverse(unitStack);
			
			showGroups(contactService.getChildUnitsAndEmployees(myUnit.getDpID()), myUnit);
			renderBreadcrumb(unitStack);
		}else{
			return;
		}
	}
	/**
	 * May be called from any thread, since the list is touched only inside runOnUiThread. On the
	 * first call it creates the adapter. Later calls replace the data and restore the scroll of
	 * selectedUnit, or of the top level when it is null.
	 */
	private void showGroups(final List<?> groups, final Unit selectedUnit){
		runOnUiThread(new Runnable() {
			@Override
			public void run(){
				if(groupAdapter == null){
					groupAdapter=new ContactExpandableAdapter(EmailAddressMultiChoseActivity.this,groups,selectedAddresses);
					orgList.setAdapter(groupAdapter);
					// The first two groups open expanded, and their adapter flags are set to 1 to
					// match.
					if(groupAdapter.getGroupCount()>0){
						orgList.expandGroup(0);
						groupAdapter.setChildPosition(0, 1);
					}
					if(groupAdapter.getGroupCount()>1){
						orgList.expandGroup(1);
						groupAdapter.setChildPosition(1, 1);
					}
				}else{
					int firstPosition;
					int offset;
					if(selectedUnit == null){
					     firstPosition=savedFirstPosition;
					     offset=savedOffset;
					}else{
						 firstPosition=selectedUnit.getPosition();
					     offset=selectedUnit.getOffset();
					}
					groupAdapter.setData(groups);
					if(groupAdapter.getGroupCount()>0){
						orgList.expandGroup(0);
						groupAdapter.setChildPosition(0, 1);
					}
					if(groupAdapter.getGroupCount()>1){
						orgList.expandGroup(1);
						groupAdapter.setChildPosition(1, 1);
					}
					final int firstPos=firstPosition;
					final int firstOffset=offset;
					// The scroll is restored in a post so it is applied after the list has laid
					// out the new data; applied at once, it would target the old rows.
					orgList.post(new Runnable(){
						@Override
						public void run() {
							orgList.setSelectionFromTop(firstPos,firstOffset);
						}
					});
				}
			}
		});
	}
	public void setSearchMode(boolean  searchQuery){
		if(searchQuery){
			orgList.setVisibility(View.GONE);
			searchList.setVisibility(View.VISIBLE);
		}else{
			orgList.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.GONE);
			if(groupAdapter!=null){
				// Redraws the tree rows so their selection marks match picks made in the result
				// list.
				groupAdapter.notifyDataSetChanged();				
			}
		}
	}
	/**
	 * Created during construction on the main thread, so updateResultsTask posted through it runs
	 * on the UI thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on the search thread. The 300 ms sleep gives typing a moment before queryText is read.
	 * The search is limited to the current unit, or unrestricted at the top level. Results are
	 * left unchanged for empty text, and the UI update is posted either way.
	 */
	Runnable loadEmployeesTask = new Runnable() {
        public void run() {
        	try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
        	if(StringUtils.hasText(queryText)){
        		String parentId=null;
    			if(unitStack != null && unitStack.size() >0){
    				parentId=unitStack.get(unitStack.size()-1).getDpID();
    			}
        		employees=contactService.searchEmployees(queryText,parentId);
        	}
        	handler.post(updateResultsTask);
        }
    };
	/**
	 * Created inside SearchThread, so it is bound to that thread's looper and its posted tasks run
	 * there.
	 */
	private class SearchHandler extends Handler{
		WeakReference activityRef;
		public SearchHandler(Activity activity){
			activityRef=new WeakReference(activity);
		}
		@Override
		public void handleMessage(Message message){
		     switch(message.what){
		     case 0:
		         // Both messages drop a search that is queued but not yet started. Message 1 then
		         // queues a fresh one, so a burst of keystrokes collapses into few DAO queries.
		         removeCallbacks(loadEmployeesTask);
		    	 break;
		     case 1:
		    	 removeCallbacks(loadEmployeesTask);
		    	 post(loadEmployeesTask);
		     }
		     super.handleMessage(message);
		}
	 }
	private class SearchThread extends Thread {
		    /**
		     * Written on the search thread and read from the main thread, hence volatile. It stays
		     * null until run has created it.
		     */
		    private volatile Handler handler;
			@Override
			public void run(){
			    Looper.prepare();
			    handler=new SearchHandler(EmailAddressMultiChoseActivity.this);
				// Blocks here handling messages until the looper quits in onDestroy, after which
				// run returns and the thread ends.
				Looper.loop();
		        super.run();
	        }
		    public void requestSearch(){
		        handler.sendEmptyMessage(1);	
		    }
	   }
	private void ensureSearchThread(){
		if(searchThread == null){
			searchThread=new SearchThread();
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(imm.isActive())
	    {
	         imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Quitting the looper stops the search thread; a task already running still finishes and
		// posts its update.
		if(searchThread != null && searchThread.handler != null){
			searchThread.handler.getLooper().quit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    switch(item.getItemId()){
	        // The home item is consumed with no action; every other item is reported as unhandled.
	        case android.R.id.home:	
	                return true;
	    }
	  return false;
	}
}
