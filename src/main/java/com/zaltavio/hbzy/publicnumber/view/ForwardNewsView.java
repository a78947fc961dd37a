/*
 * A vertical news card: a single-line title on top and, below it, a row with a 50dp thumbnail, a
 * description of up to two lines and a hidden forward icon. setContent fills in the texts, keeps
 * the Content and loads the thumbnail through FirstNewsContentView.loadImage at 100x100.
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

public class ForwardNewsView extends LinearLayout {

	private TextView descriptionView;

	private TextView forwardIcon;

	private Content content;

	private ImageView thumbView;

	private TextView titleView;

	public ForwardNewsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public ForwardNewsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public ForwardNewsView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		this.setOrientation(LinearLayout.VERTICAL);

		int dp8 = MathUtil.dpToPx(context, 8);

		this.setPadding(dp8, dp8, dp8, dp8);

		thumbView = new ImageView(context);
		titleView = new TextView(context);

		forwardIcon = new TextView(context);
		descriptionView = new TextView(context);

		LinearLayout layout = new LinearLayout(context);
		// The placeholder is set as the background, so a loaded bitmap is drawn as the image on
		// top of it rather than replacing it.
		thumbView.setBackgroundResource(R.drawable.pic_recevie_fail);
		forwardIcon.setBackgroundResource(R.drawable.btn_item_forward);
		thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// setTextSize without a unit uses sp, so these sizes are 18sp and 16sp.
		titleView.setTextSize(18);
		descriptionView.setTextSize(16);
		titleView.setSingleLine(true);
		descriptionView.setMaxLines(2);

		// A gap of half of dp8 below the title separates it from the thumbnail row; this is
		// integer division, so for example 17px gives 8px.
		titleView.setPadding(0, 0, 0, dp8/2);

		LayoutParams thumbParams = new LayoutParams(MathUtil.dpToPx(context, 50), MathUtil.dpToPx(context, 50));
		// Zero width with weight 1 gives the description all the row width left after the
		// thumbnail and the icon, plus 4dp margins on both sides.
		LayoutParams titleParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
		titleParams.weight = 1;
		titleParams.setMargins(MathUtil.dpToPx(context, 4), 0, MathUtil.dpToPx(context, 4), 0);

		this.addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		this.addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		layout.addView(thumbView, thumbParams);
		layout.addView(descriptionView, titleParams);
		layout.addView(forwardIcon);

		// The forward icon is added but hidden; GONE takes no space in the row.
		forwardIcon.setVisibility(View.GONE);
		layout.setGravity(Gravity.CENTER_VERTICAL);

		this.setBackgroundResource(R.color.white);
	}

	public void refresh() {

	}

	public void setContent(Content content) {
		titleView.setText(content.title);
		descriptionView.setText(content.description);
		this.content = content;
		// With no pic_url, the placeholder background stays.
		FirstNewsContentView.loadImage(content, thumbView, 100, 100, getContext());
	}
}
