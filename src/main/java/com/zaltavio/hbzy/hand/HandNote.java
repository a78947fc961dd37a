package com.zaltavio.hbzy.hand;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;

import com.zaltavio.hbzy.R;

import java.io.ByteArrayOutputStream;

/**
 * 手写签名：在书写层上写字，笔迹逐字排入手写文本；确定后把手写文本导出为图片（格式取自手写设置），
 * 以Base64交回表单中key对应的签名字段
 */
public class HandNote extends Activity {

	private HandTextView handTextView;
	private OverlayInputView overlayInputView;

	public static void start(Context context, String key) {
		Intent intent = new Intent(context, HandNote.class);
		intent.putExtra("key", key);
		// Only an Activity gets the signature back, with request code 1.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, 1);
		} else {
			// Started from a non-Activity context, no result is delivered.
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_note);
		handTextView = (HandTextView) findViewById(R.id.hand_text);
		overlayInputView = (OverlayInputView) findViewById(R.id.hand_input);
		overlayInputView.setHandTextView(handTextView);
		findViewById(R.id.hand_undo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handTextView.undo();
			}
		});
		findViewById(R.id.hand_clear).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handTextView.clearAll();
				handTextView.postInvalidate();
			}
		});
		findViewById(R.id.hand_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		// Nothing written: close without a result, so the caller gets no RESULT_OK.
		if (handTextView.getNumber() == 0) {
			finish();
			return;
		}
		// valueOf throws IllegalArgumentException unless the stored name is a CompressFormat
		// constant such as PNG or JPEG.
		Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(getSharedPreferences(
				"net.flyingwind.handnote_preferences", MODE_PRIVATE).getString("imagetype", "PNG"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest, and PNG ignores it.
		handTextView.exportBitmap(format).compress(format, 100, out);
		// The key is echoed back so the caller knows which form field gets the value.
		setResult(RESULT_OK, new Intent().putExtra("key", getIntent().getStringExtra("key"))
				.putExtra("value", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT)));
		finish();
	}

	@Override
	protected void onDestroy() {
		handTextView.release();
		overlayInputView.release();
		super.onDestroy();
	}
}
