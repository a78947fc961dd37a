package com.zaltavio.hbzy.oa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.deamon.ColumnFormBuilder;
import com.zaltavio.hbzy.deamon.OADeamonTaskResult;
import com.zaltavio.hbzy.deamon.ResultCallback;
import com.zaltavio.hbzy.deamon.TaskDispatcher;

import java.util.ArrayList;

/**
 * 单个OA工作项目（待办）的表单页：从后台服务加载表单并显示；签名、常用语的结果回填到表单中同一key的字段
 */
public class OASinglePageActivity extends Activity implements ResultCallback {

	private LinearLayout formView;
	private OAContentPage page;

	public static void start(Context context, String objectId, String taskTitle, String objData, String outbound, int typeValue) {
		Intent intent = new Intent(context, OASinglePageActivity.class);
		intent.putExtra("objectId", objectId);
		intent.putExtra("taskTitle", taskTitle);
		intent.putExtra("objData", objData);
		intent.putExtra("outbound", outbound);
		intent.putExtra("typeValue", typeValue);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oa_single_page);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("taskTitle"));
		formView = (LinearLayout) findViewById(R.id.form);
		page = new OAContentPage(intent.getStringExtra("outbound"));
		// typeValue is 0 when the extra is missing. outbound becomes the page's from.
		new TaskDispatcher(this, this).queueIndexedTask(page.getFrom(), intent.getStringExtra("objectId"), intent.getIntExtra("typeValue", 0));
	}

	@Override
	public void onResult(OADeamonTaskResult result) {
		findViewById(R.id.progress).setVisibility(View.GONE);
		if (result.getResultCode() == OADeamonTaskResult.TaskComplete && result.getResult() != null) {
			((ColumnFormBuilder) result.getResult()).renderColumns(getIntent().getStringExtra("objData"), formView, this, new ArrayList<ColumnFormBuilder.ColumnSpec>(), page);
		} else {
			Toast.makeText(this, "获取表单失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no data, leaves the form untouched.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		String value = data.getStringExtra("value");
		// The result key names the form field by its view tag. If no view matches, the form is
		// left unchanged.
		View field = formView.findViewWithTag(data.getStringExtra("key"));
		if (field instanceof ImageView) {
			// Image fields get the bitmap decoded from Base64, and the Base64 text is kept as the
			// content description.
			byte[] bytes = Base64.decode(value, Base64.DEFAULT);
			((ImageView) field).setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			field.setContentDescription(value);
		} else if (field instanceof TextView) {
			((TextView) field).setText(value);
		}
		// Any OK result marks the page modified, even when no field matched the key.
		page.setmModify(true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		OAContentPages.paused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Set on pause so that attachment downloads finishing in the background don't prompt or
		// open files. Cleared again on resume.
		OAContentPages.paused = true;
	}
}
