package com.zaltavio.hbzy.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.deamon.ColumnFormBuilder;
import com.zaltavio.hbzy.deamon.OADeamonTaskResult;
import com.zaltavio.hbzy.deamon.ResultCallback;
import com.zaltavio.hbzy.deamon.TaskDispatcher;

/**
 * 数据栏的历史明细：从后台服务加载某个工作项目中一栏的明细并以只读表单显示
 */
public class OAHistoryRecord extends Activity implements ResultCallback {

	public static void startDetail(Context context, String from, String flowInstanceId, String itemKey) {
		Intent intent = new Intent(context, OAHistoryRecord.class);
		intent.putExtra("from", from);
		intent.putExtra("flowInstanceId", flowInstanceId);
		intent.putExtra("itemKey", itemKey);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_single_page);
		((TextView) findViewById(R.id.title)).setText("查阅明细");
		Intent intent = getIntent();
		// Missing extras arrive as null and are passed on unchanged.
		new TaskDispatcher(this, this).queueTextTask(intent.getStringExtra("from"), intent.getStringExtra("flowInstanceId"), intent.getStringExtra("itemKey"));
	}

	@Override
	public void onResult(OADeamonTaskResult result) {
		// The progress view hides whether the load succeeds or fails.
		findViewById(R.id.progress).setVisibility(View.GONE);
		// A completed task with no form counts as a failure too. The form is rendered with no
		// initial data, column list or page.
		if (result.getResultCode() == OADeamonTaskResult.TaskComplete && result.getResult() != null) {
			((ColumnFormBuilder) result.getResult()).renderColumns(null, (LinearLayout) findViewById(R.id.form), this, null, null);
		} else {
			Toast.makeText(this, "获取明细失败", Toast.LENGTH_SHORT).show();
		}
	}
}
