/*
 * Fetches a sales report over HTTP and shows it as a two-part table: row names in a left list and
 * figures in a right list, with two header and content horizontal scroll views kept in step.
 * onCreate calls loadData(1), which requests the available date range. The handler stores that
 * range, then calls loadData(2) for the most recent date to fetch the rows. Worker threads report
 * back only through the handler using message codes 3 (show progress), 1 (body, with the request
 * type in arg1) and 2 (failure). The up and down arrows request the day after or before the
 * currently shown data_time, within the stored range.
 */
package com.zaltavio.hbzy.DataNotice;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixmelor.android.agents.RememberedUserAgent;
import com.ixmelor.android.agents.User;
import com.ixmelor.android.AppConfig;
import com.ixmelor.android.HttpResponse2;
import com.ixmelor.android.HttpUtils;
import com.ixmelor.android.util.HttpUtil;
import com.zaltavio.hbzy.DataNotice.adapter.RegionNameAdapter;
import com.zaltavio.hbzy.DataNotice.adapter.RightItemAdapter;
import com.zaltavio.hbzy.DataNotice.model.RightItem;
import com.zaltavio.hbzy.DataNotice.util.ListViewUtil;
import com.zaltavio.hbzy.DataNotice.view.SyncHorizontalScrollView;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.ImageTypeResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the back button and both date arrows.
 */
public class TableActivity extends Activity implements View.OnClickListener{
	private LinearLayout leftContainer;
	private ListView leftListView;
	private List<String> leftItems;
	private LinearLayout rightContainer;
	private LinearLayout dataLayout;
	private ListView rightListView;
	private List<RightItem> rightItems;
	private SyncHorizontalScrollView titleScrollView;
	private SyncHorizontalScrollView contentScrollView;
	private TextView titleText;
	private Button backButton;
	private View noDataView;
	private LinearLayout showNoDataLayout;
	private ProgressBar progressBar;
	private User user;
	/**
	 * Date of the currently shown data, as returned by the server. The arrows shift from this
	 * value, so they only work after a type-2 response has set it.
	 */
	private String dataTime;
	private String dataTitle;
	private String requestUrl;
	/**
	 * Newest and oldest dates the server reports, in dashed form; they are set by the type-1
	 * response and bound the arrows.
	 */
	private String recentDate;
	private String minDate;
	private String selectedDate="";
	private TextView timeText;
	private ImageView upImage,downImage;
	/**
	 * A single request body reused by every loadData call, so keys are overwritten rather than
	 * rebuilt; sale_date stays set once a type-2 request has run.
	 */
	JSONObject params = new JSONObject();
	private RegionNameAdapter leftAdapter;
	private ImageTypeResolver dateUtil = new ImageTypeResolver();
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tab_view);
        leftContainer = (LinearLayout) findViewById(R.id.left_container);
        leftListView = (ListView) findViewById(R.id.left_container_listview);
		rightContainer = (LinearLayout) findViewById(R.id.right_container);
		rightListView = (ListView) findViewById(R.id.right_container_listview);
       
        //设置两个水平控件的联动
		titleScrollView = (SyncHorizontalScrollView) findViewById(R.id.title_horsv);
		contentScrollView = (SyncHorizontalScrollView) findViewById(R.id.content_horsv);

		// Each view is given the other so that scrolling either one also scrolls its partner.
		titleScrollView.setScrollView(contentScrollView);
		contentScrollView.setScrollView(titleScrollView);
		
		user = RememberedUserAgent.getInstance(this).getUser();
		
		leftContainer.setBackgroundColor(Color.parseColor("#ffffff"));
		 showNoDataLayout=(LinearLayout) findViewById(R.id.shownodataview);
		  noDataView=findViewById(R.id.nodataview);
		  
		  timeText=(TextView) findViewById(R.id.timetext);
		  downImage=(ImageView) findViewById(R.id.downimage);
		  upImage=(ImageView) findViewById(R.id.upimage);
		  downImage.setOnClickListener(this);
		  upImage.setOnClickListener(this);
		  titleText = (TextView) findViewById(com.melletix.k9.R.id.title);
		  titleText.setText(getIntent().getStringExtra("title"));
		  backButton = (Button) findViewById(R.id.back_button);
		  backButton.setOnClickListener(this);
		  progressBar= (ProgressBar) findViewById(R.id.gg_refresh_progress);
		  dataLayout=(LinearLayout) findViewById(R.id.dataline);
		  // Type 1 with no date starts the chain: the range query, then the table query for the
		  // newest date.
		  loadData(1, "");
		  
		  
    }
    /**
     * Type 1 queries the date range and type 2 queries table rows for saledate; the result reaches
     * the handler, not the caller.
     */
    private void loadData(final int type,final String saledate){
    	 
    	// Without a mobile or Wi-Fi connection, only a toast is shown and no request or progress
    	// message is sent.
    	if (HttpUtil.isNetworkAvailable(this) || HttpUtil.isWifiConnected(this)) {

			// A JSON put failure is ignored here, so the request goes ahead with whatever params
			// already holds.
			try {
				if(type==1){
					requestUrl = AppConfig.getServerUrl()
							+ "remote/marketing/HBZYSALE/CUST_SALE_REPORT_DATE_QUERY/QUERY";
					params.put("work_no", user.getUid());
				}else{
					requestUrl = AppConfig.getServerUrl()
							+ "remote/marketing/HBZYSALE/MARKETING_COM_SALE_QUERY/QUERY";
					params.put("work_no", user.getUid());
					params.put("sale_date", saledate);//带时间查询表格
				}
			} catch (Exception e) {
				
			}

			// The HTTP post runs off the main thread; all view changes go through the handler.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Message 3 makes the handler show the progress bar before the blocking post.
					Message msg = handler.obtainMessage(
							3, "");
					handler.sendMessage(msg);
					Map<String, String> paramsStr = new HashMap<String, String>();
					paramsStr.put("jsonData", params.toString());
					paramsStr.put("empCode", user.getUid());
					paramsStr.put("token", user.getUsertoken());
					HttpResponse2 response = HttpUtils.post3(
							requestUrl, paramsStr);
					if (response.isSuccessful()) {
						try {
							// An account-status exception is passed as message 2, whose handling
							// can log the user out.
							HttpUtil.checkAccountStatus(getApplicationContext(), response.getBody());
						} catch (Exception e) {
							handler.obtainMessage(2, e).sendToTarget();
							return;
						}
						Message msg1 = handler.obtainMessage(1);
						msg1.obj = response.getBody();
						// arg1 carries the request type so that the handler knows whether the body
						// holds the date range or table rows.
						msg1.arg1 = type;
						msg1.sendToTarget();
					} else {
						Message msg2 = handler.obtainMessage(
								2, 
								new Exception("获取数据失败"));
						handler.sendMessage(msg2);
					}
				}
			}).start();

		} else {
			
				Toast.makeText(this, R.string.withoutwl,
						Toast.LENGTH_SHORT).show();
			
		}
    }
    
    /**
     * Runs on the main thread. Every path of message 1 and message 2 hides the progress bar unless
     * type 1 succeeds, which chains straight into a type-2 load.
     */
    Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				int type=msg.arg1;
				String respurce=(String)msg.obj;
				try {
					if(type==1){
						JSONObject result = new JSONObject(respurce);
						if(result.optBoolean("result")){
							recentDate=result.optJSONObject("json").optString("recent_date");
							minDate=result.optJSONObject("json").optString("min_date");
							// Dashes are stripped because the table query expects a compact date,
							// for example 2015-01-01 becomes 20150101.
							loadData(2,recentDate.replaceAll("-", ""));//type=2 日期的类型要20150101
						}else{
							progressBar.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "查询数据失败！", 0).show();
						}
					}else{
						progressBar.setVisibility(View.GONE);
						// Lists are rebuilt on each response, so rows from an earlier date never
						// mix with the new ones.
						rightItems = new ArrayList<RightItem>();
						leftItems = new ArrayList<String>();
						rightItems.clear();
						leftItems.clear();
						JSONObject result = new JSONObject(respurce);
						if(result.optBoolean("result")){//先判断是否有数据
							dataLayout.setVisibility(View.VISIBLE);
							// The layout is shown again because an earlier failure may have hidden
							// it.
							showNoDataLayout.setVisibility(View.VISIBLE);
							noDataView.setVisibility(View.GONE);
							dataTime=result.optJSONObject("json").optString("data_time");
							dataTitle=result.optJSONObject("json").optString("title");
							JSONArray rows=result.optJSONObject("json").optJSONArray("rows");
							if(rows!=null&&rows.length()>0){//有数据行的情况
								leftListView.setVisibility(View.VISIBLE);
								rightListView.setVisibility(View.VISIBLE);
								for(int i=0;i<rows.length();i++){
									
									// Row i feeds both lists, so position i on the left matches
									// position i on the right.
									final String regineName=rows.getJSONObject(i).optString("band_name");
									leftItems.add(rows.getJSONObject(i).optString("band_name"));
									final Object dayQty=rows.getJSONObject(i).opt("day_qty");
									final Object monthQty=rows.getJSONObject(i).opt("month_qty");
									final String monthOnMonth=rows.getJSONObject(i).optString("month_on_month");
									final String yearQty=rows.getJSONObject(i).optString("year_qty");
									final String yearOnYear=rows.getJSONObject(i).optString("year_on_year");
									// day_qty and month_qty are turned into strings as received.
									// Both growth fields get a percent sign appended, so a
									// month_on_month of 5.2 shows as 5.2%.
									rightItems.add(new RightItem(""+dayQty,
											""+monthQty,
											monthOnMonth+"%",
											""+yearQty,
											yearOnYear+"%",
											regineName));
								}
								// Both dates are compared as integers in compact form. If the day
								// after data_time is later than recentDate, the forward arrow is
								// made unclickable.
								if(Integer.parseInt(dateUtil.shiftDate(dataTime, "+", 1))>Integer.parseInt(recentDate.replaceAll("-", ""))){
									upImage.setClickable(false);
									upImage.setBackgroundResource(R.drawable.newright);
								}else{
									upImage.setClickable(true);
									upImage.setBackgroundResource(R.drawable.newright);
								}
								// The backward arrow is handled the same way: if the day before
								// data_time falls before minDate, it is made unclickable.
								if(Integer.parseInt(dateUtil.shiftDate(dataTime, "-", 1))<Integer.parseInt(minDate.replaceAll("-", ""))){//早于最小日期时不能再减
									downImage.setClickable(false);
									downImage.setBackgroundResource(R.drawable.newleft);
								}else{
									downImage.setClickable(true);
									downImage.setBackgroundResource(R.drawable.newleft);
								}
								timeText.setText(dataTitle+"销售情况");
								leftAdapter = new RegionNameAdapter(getApplicationContext(), leftItems);
								leftListView.setAdapter(leftAdapter);
								// The list height is set from its rows so that both lists keep the
								// same row layout inside the synced scroll area.
								ListViewUtil.setListViewHeightBasedOnChildren(leftListView);
								
								RightItemAdapter rightAdapter = new RightItemAdapter(getApplicationContext(), rightItems);
								rightListView.setAdapter(rightAdapter);
								ListViewUtil.setListViewHeightBasedOnChildren(rightListView);
								
							}else{//没有数据行的情况
								timeText.setText(dataTitle+"销售情况");
								leftListView.setVisibility(View.GONE);
								rightListView.setVisibility(View.GONE);
								showNoDataLayout.setVisibility(View.GONE);
								noDataView.setVisibility(View.VISIBLE);
								
							}
						}else{
							dataLayout.setVisibility(View.GONE);
							progressBar.setVisibility(View.GONE);
							Toast.makeText(getApplicationContext(), "查询数据失败！", 0).show();
						}
					}
					
				} catch (Exception e) {
					// A parse or format failure is only printed, and the views stay as they were.
					e.printStackTrace();
				}
				break;
			// Message 2 carries an Exception whose message is shown. The same text is then checked
			// for the re-login phrase.
			case 2:
				progressBar.setVisibility(View.GONE);
				 dataLayout.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), ((Exception)msg.obj).getMessage(), 0).show();
				if(((Exception)msg.obj).getMessage().contains("请重新登录")){
					//如果是token失效，返回登录界面，重新登录
					RememberedUserAgent.getInstance(getApplicationContext()).logout();;
				}
				break;
			case 3:
				progressBar.setVisibility(View.VISIBLE);
				break;
			
			default:
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_button:
			TableActivity.this.finish();
			break;
		case R.id.upimage://+1
			// The shifted date is passed straight to the type-2 query, so it must already be in
			// compact form.
			selectedDate=dateUtil.shiftDate(dataTime, "+", 1);
			loadData(2, selectedDate);
			
			break;
			
		case R.id.downimage://-1
			selectedDate=dateUtil.shiftDate(dataTime, "-", 1);
			loadData(2, selectedDate);
			break;

		default:
			break;
		}
	}
	
	
}
