/*
 * Shows an agent's base info as HTML and an options list, with a toggle that swaps between the
 * two. onCreate binds the views, reads the details model from the intent, then fills the views.
 * The screen starts collapsed, showing the HTML and hiding the list, and each tap on the toggle
 * flips between the two states.
 */
package com.zaltavio.hbzy.agent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.melletix.k9.helper.StringUtils;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.agent.adapter.AgentOptionsAdapter;
import com.zaltavio.hbzy.agent.model.AgentDetailsModel;
import com.zaltavio.hbzy.agent.model.AgentOptions;
import com.zaltavio.hbzy.connect.BaseActivity;
import com.zaltavio.hbzy.contact.ListViewForScrollView;
import com.zaltavio.hbzy.view.HtmlContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * 智体-智体详情基础信息模块
 */

public class AgentBaseinfoActivity extends BaseActivity implements View.OnClickListener {

	private ListViewForScrollView listView;
	private View toggleView;
	private HtmlContentView htmlContent;

	private AgentDetailsModel details;
	private List<AgentOptions> optionslist;
	private String baseinfo;
	private AgentOptionsAdapter adapter;
	private ImageView toggleIcon;
	private View divider4;

	private boolean isExpand = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_baseinfo_details);

		// The views must be bound before populateData touches them. The intent must also be read
		// first, since populateData uses baseinfo and optionslist.
		bindViews();
		readIntentData();
		populateData();

	}

	private void populateData() {

		if (!TextUtils.isEmpty(baseinfo)) {
			htmlContent.loadHtml(baseinfo);
		}
		// With no options the toggle is hidden, so the list can never be expanded. An empty list
		// is still put in place so the field is not left null.
		if (optionslist == null || optionslist.isEmpty()) {
			optionslist = new ArrayList<AgentOptions>();
			toggleView.setVisibility(View.GONE);
		} else {
			toggleView.setVisibility(View.VISIBLE);
			adapter = new AgentOptionsAdapter(getApplicationContext(),
					optionslist);
			listView.setAdapter(adapter);
		}
		setExpanded(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toggleShowMore:
			isExpand = !isExpand;
			setExpanded(isExpand);
			break;
		}

	}

	private void readIntentData() {
		// The whole details model arrives under the extra key "optionslist", and both baseinfo and
		// the options list are taken from it.
		details = (AgentDetailsModel) getIntent().getSerializableExtra(
				"optionslist");
		baseinfo = details.getBaseInfo();
		optionslist = details.getOptionsList();
	}

	private void bindViews() {
		listView = (ListViewForScrollView) findViewById(R.id.list);
		htmlContent = (HtmlContentView) findViewById(R.id.htmlContent);
		divider4 = findViewById(R.id.divider4);

		toggleView = findViewById(R.id.toggleShowMore);
		toggleView.setOnClickListener(this);
		toggleIcon = (ImageView) findViewById(R.id.toggleShowMoreIcon);
	}



	// 设置展开或折叠
	private void setExpanded(Boolean isExpand) {
		// Expanded shows the list and its divider and hides the HTML; collapsed does the reverse.
		// The icon changes with each state.
		if (isExpand) {
			toggleIcon.setImageResource(R.drawable.newlcdown);
			listView.setVisibility(View.VISIBLE);
			htmlContent.setVisibility(View.GONE);
			divider4.setVisibility(View.VISIBLE);

		} else {
			toggleIcon.setImageResource(R.drawable.newlcup);
			listView.setVisibility(View.GONE);
			htmlContent.setVisibility(View.VISIBLE);
			divider4.setVisibility(View.GONE);

		}
	}

}
