/*
 * Menu screen with a close button and four entries, each opening a report screen. Three entries
 * start table activities with a title extra naming the report, and the daily sales entry starts
 * its report with no date chosen. One click handler serves every view, dispatching on the view id.
 */
package com.zaltavio.hbzy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltavio.hbzy.DataNotice.HhTableActivity;
import com.zaltavio.hbzy.DataNotice.OTTableActivity;
import com.zaltavio.hbzy.DataNotice.TableActivity;
import com.zaltavio.hbzy.sales.report.DailySalesReportActivity;

public class SjKbActivity extends Activity implements View.OnClickListener{
	private TextView titleView;
	private Button closeButton;
	private LinearLayout dailySalesLayout;
	private LinearLayout importLayout;
	private LinearLayout hhLayout;
	private Intent intent;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sj_kb);
		dailySalesLayout = (LinearLayout) findViewById(R.id.dayxs);
		importLayout = (LinearLayout) findViewById(R.id.importshops);
		importLayout.setOnClickListener(this);
		hhLayout = (LinearLayout) findViewById(R.id.hhlshops);
		hhLayout.setOnClickListener(this);
		dailySalesLayout.setOnClickListener(this);

		// The title id comes from the com.melletix.k9 package, so activity_sj_kb must contain a
		// view with that id; otherwise findViewById returns null and setText throws.
		titleView = (TextView) findViewById(com.melletix.k9.R.id.title);
		closeButton = (Button) findViewById(R.id.close);
		titleView.setText("数据快报");
		closeButton.setOnClickListener(this);

		// This entry has no field; its listener is set directly on the found view.
		findViewById(R.id.daily_sales_report).setOnClickListener(this);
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
			case R.id.dayxs:
				// The intent field is overwritten on each click; apart from the target class, only
				// the title extra differs.
				intent = new Intent();
				intent.setClass(getApplicationContext(),TableActivity.class);
				intent.putExtra("title", "每日商业销售情况");
				startActivity(intent);
				break;
			case R.id.importshops:
				intent = new Intent();
				intent.setClass(getApplicationContext(),OTTableActivity.class);
				intent.putExtra("title", "一二类销售排名");
				startActivity(intent);
				break;
			case R.id.hhlshops:
				intent = new Intent();
				intent.setClass(getApplicationContext(),HhTableActivity.class);
				intent.putExtra("title", "黄鹤楼分省市销售排名");
				startActivity(intent);
				break;
			case R.id.daily_sales_report:
				DailySalesReportActivity.startWithoutDate((Context) this);
				break;
		}
	}
}
