/*
 * A one-row news list item: a 50dp thumbnail, a title of up to two lines and a hidden forward
 * icon, on the news background. setContent sets the title, installs a click handler with an empty
 * body and loads the thumbnail at 100x100 through FirstNewsContentView.loadImage.
 */
package com.zaltavio.hbzy.publicnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixmelor.android.util.MathUtil;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.chat.smack.Content;

public class NewsContentView extends LinearLayout {

	private TextView forwardIcon;

	private ImageView thumbView;

	private TextView titleView;

	public NewsContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public NewsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public NewsContentView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		int padding = MathUtil.dpToPx(context, 8);
		setPadding(padding, padding, padding, padding);
		setBackgroundResource(R.drawable.newsview_bg);

		thumbView = new ImageView(context);
		titleView = new TextView(context);

		forwardIcon = new TextView(context);

		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Unlike ForwardNewsView, the placeholder is set as the image itself, so a loaded bitmap
		// replaces it.
		thumbView.setImageResource(R.drawable.pic_recevie_fail);
		forwardIcon.setBackgroundResource(R.drawable.btn_item_forward);

		LayoutParams thumbParams = new LayoutParams(MathUtil.dpToPx(context, 50), MathUtil.dpToPx(context, 50));
		// Zero width with weight 1 gives the title the space left between the thumbnail and the
		// icon.
		LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		titleParams.weight = 1;
		titleParams.setMargins(MathUtil.dpToPx(context, 4), 0, MathUtil.dpToPx(context, 4), 0);

		this.addView(thumbView, thumbParams);
		this.addView(titleView, titleParams);
		this.addView(forwardIcon);

		titleView.setTextSize(18);
		titleView.setMaxLines(2);

		forwardIcon.setVisibility(View.GONE);

		// Children are centred vertically, so a one-line title lines up with the middle of the
		// 50dp thumbnail.
		this.setGravity(Gravity.CENTER_VERTICAL);
		this.setClickable(true);
	}

	public void setContent(final Content content) {
		titleView.setText(content.title);
		final String url = content.url;
		// The handler has an empty body, so clicking triggers no action.
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
			}
		});

		FirstNewsContentView.loadImage(content, thumbView, 100, 100, getContext());
	}
}
