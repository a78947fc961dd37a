/*
 * Builds a quick-action popup whose rows come from plain strings, from switch entries, or from
 * groups of ThinkData, all inflated into one content layout. Each row keeps its group index as its
 * view tag and its row index as its view id. A click on a row records it and dismisses the popup.
 * The dismiss listener then reports either that selection or a plain dismissal to the registered
 * Callback2. getThinkData maps a reported tag and id pair back to the stored item.
 */
package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.SwitchInfo;
import com.ixvolio.hbzydc.data.ThinkData;
import com.ixvolio.qiuckaction.QuickActionPopup;

import java.util.ArrayList;

public class AssociateMenu extends QuickActionPopup implements View.OnClickListener {

	/**
	 * Saved by initViews and used by every set*Items method for inflation, so initViews must run
	 * before any of them.
	 */
	private Context context;

	private LinearLayout contentLayout;
	private Callback2 callback;
	/**
	 * Set by onClick just before dismiss, then read and cleared by the dismiss listener; it tells
	 * a row pick apart from a dismissal without a pick.
	 */
	private View selectedView;
	/**
	 * Only setThinkDataItems assigns this, and it is indexed as [view tag][view id].
	 */
	private ThinkData[][] datas;

	private View propertiesView;
	private TextView dataFromView;
	private TextView dataTimeView;
	private View unitTitleView;

	public static abstract class Callback2 {
		/**
		 * Left empty by default, so subclasses need to override only onItemSelected.
		 */
		public void onDismissed() {
		}

		/**
		 * position receives the row's tag, which is the group index and is 0 for string and switch
		 * lists; resId receives the row's view id, which is its index within the group.
		 */
		public abstract void onItemSelected(int position, int resId);
	}

	public AssociateMenu(Context context, ArrayList<String> taskArray) {
		super(context);
		initViews(context);
		setStringItems(taskArray);
		initDismissListener();
	}

	public AssociateMenu(Context context, ArrayList<SwitchInfo> switches, String currentSwitch) {
		super(context);
		// The width is two thirds of the screen, with integer division done first: a 1080 px
		// screen gives 1080 / 3 * 2 = 720.
		setWidth(getScreenWidth() / 3 * 2);
		initViews(context);
		setSwitchItems(switches, currentSwitch);
		initDismissListener();
	}

	public AssociateMenu(Context context, ThinkData[][] thinkDataArray) {
		super(context);
		initViews(context);
		setThinkDataItems(thinkDataArray);
		initDismissListener();
	}

	private void initViews(Context context) {
		// mainView goes inside the base popup's content_layout, and all rows are later added to
		// its bg_layout.
		LinearLayout rootLayout = (LinearLayout) getContentView().findViewById(R.id.content_layout);
		View mainView = View.inflate(context, R.layout.associate_menu_bg, null);
		propertiesView = mainView.findViewById(R.id.properties);
		dataFromView = (TextView) mainView.findViewById(R.id.data_from);
		dataTimeView = (TextView) mainView.findViewById(R.id.data_time);
		unitTitleView = mainView.findViewById(R.id.unit_title);
		contentLayout = (LinearLayout) mainView.findViewById(R.id.bg_layout);
		rootLayout.addView(mainView);
		this.context = context;
	}

	public void setHeader(String dataFrom, String dataTime) {
		// The properties header is shown only once this is called.
		propertiesView.setVisibility(View.VISIBLE);
		dataFromView.setText(dataFrom);
		dataTimeView.setText(dataTime);
	}

	public void setStringItems(ArrayList<String> taskArray) {
		// Clearing first means a second call replaces the rows instead of appending to them.
		contentLayout.removeAllViews();
		LinearLayout taskLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.associate_menu, null);
		contentLayout.addView(taskLayout);
		for (int i = 0; i < taskArray.size(); i++) {
			String content = (String) taskArray.get(i);
			AssociateItemView taskitem = (AssociateItemView) LayoutInflater.from(context).inflate(
					R.layout.associate_item_view, null);
			taskitem.bind(0, content);
			taskLayout.addView(taskitem);
			// There is a single group, so every row gets tag 0 and its list index as its id.
			taskitem.setId(i);
			taskitem.setTag(0);
			taskitem.setOnClickListener(this);
			// The divider line is hidden on the last row only.
			if (i == taskArray.size() - 1) {
				taskitem.setLineVisibility(View.GONE);
			}
		}
	}

	public void setSwitchItems(ArrayList<SwitchInfo> switches, String currentSwitch) {
		contentLayout.removeAllViews();
		// A null or empty list hides the unit title and leaves the menu empty.
		if (switches == null || switches.size() == 0) {
			unitTitleView.setVisibility(View.GONE);
			return;
		}
		unitTitleView.setVisibility(View.VISIBLE);
		LinearLayout taskLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.associate_menu, null);
		contentLayout.addView(taskLayout);
		for (int i = 0; i < switches.size(); i++) {
			SwitchInfo info = switches.get(i);
			String content = info.caption;
			AssociateItemView taskitem = (AssociateItemView) LayoutInflater.from(context).inflate(
					R.layout.associate_item_view, null);
			// Only the entry whose toString equals currentSwitch gets the checkmark icon; the
			// others bind 0 and show no icon.
			taskitem.bind(info.toString().equals(currentSwitch) ? R.drawable.ic_checkmark_holo_light : 0, content);
			taskLayout.addView(taskitem);
			taskitem.setId(i);
			taskitem.setTag(0);
			taskitem.setOnClickListener(this);
			if (i == switches.size() - 1) {
				taskitem.setLineVisibility(View.GONE);
			}
		}
	}

	private void initDismissListener() {
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Nothing is reported when no callback is set.
				if (callback != null) {
					if (selectedView == null) {
						callback.onDismissed();
					} else {
						callback.onItemSelected((Integer) selectedView.getTag(), selectedView.getId());
					}
					// Clearing this makes the next dismissal without a click report onDismissed.
					selectedView = null;
				}
			}
		});
	}

	public void setThinkDataItems(ThinkData[][] thinkDataArray) {
		this.datas = thinkDataArray;
		contentLayout.removeAllViews();
		// Each inner array gets its own associate_menu sub-layout, which forms one section.
		for (int j = 0; j < thinkDataArray.length; j++) {
			ThinkData[] datas = thinkDataArray[j];
			LinearLayout taskLayout = (LinearLayout) LayoutInflater.from(context)
					.inflate(R.layout.associate_menu, null);
			contentLayout.addView(taskLayout);

			for (int i = 0; i < datas.length; i++) {
				ThinkData data = datas[i];

				AssociateItemView taskitem = (AssociateItemView) LayoutInflater.from(context).inflate(
						R.layout.associate_item_view, null);
				// For example, the third row of the second group gets tag 1 and id 2, and
				// getThinkData(1, 2) returns that same item.
				taskitem.setTag(j);
				taskitem.setId(i);

				if (i == datas.length - 1) {
					taskitem.setLineVisibility(View.GONE);
				}
				taskitem.bind(data.res, data.title);
				taskLayout.addView(taskitem);
				taskitem.setOnClickListener(this);

				// Disabled items get a light gray background on childView and are set not enabled.
				if (!data.enable) {
					View view = taskitem.findViewById(R.id.childView);
					view.setBackgroundResource(R.color.light_gray);
					taskitem.setEnabled(false);
				}
			}

		}
	}

	public ThinkData getThinkData(int viewTag, int viewId) {
		// Returns null when no ThinkData was set or when the tag or id runs past the stored
		// arrays.
		if (datas == null || datas.length <= viewTag || datas[viewTag].length <= viewId) {
			return null;
		}
		return datas[viewTag][viewId];
	}

	public void setCallback(Callback2 callback) {
		this.callback = callback;
	}

	@Override
	public void showAsDropDown(View anchor) {
		// The pop-down animation is set again before each show.
		setAnimationStyle(R.style.GreenDroid_Animation_PopDown_Center);
		super.showAsDropDown(anchor);
	}

	@Override
	public void onClick(View v) {
		// The selection is only recorded here; it reaches the callback after dismiss fires the
		// dismiss listener.
		selectedView = v;
		dismiss();
	}
}
