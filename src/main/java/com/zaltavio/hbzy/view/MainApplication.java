/*
 * Shows app items as pages in a PagedDragDropGrid with a page-dot indicator. There are two setups.
 * loadPages appends a single page when items exist, while initWithEntities clears the list and
 * builds one page per SortableEntity, filled with the items whose parent app id equals that
 * entity's app id. Both then wrap the shared pages list in a PageGridAdapter and call updateDots.
 * reloadPages later refills the existing pages in place and passes the list back to the adapter.
 * It needs one of the setups to have run first, because the adapter is created there.
 */
package com.zaltavio.hbzy.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.laplanete.mobile.pageddragdropgrid.PagedDragDropGrid;

import com.ixmelor.android.db.AppDatabaseHelper;
import com.ixmelor.android.db.LocalDataAccess;
import com.ixmelor.android.myentity.AppItem;
import com.ixmelor.android.myentity.SortableEntity;
import com.zaltavio.base.security.ZaltavioSecurity;
import com.zaltavio.hbzy.R;
import com.zaltavio.hbzy.page.GridPage;
import com.zaltavio.hbzy.page.PageGridAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainApplication extends LinearLayout implements android.view.View.OnClickListener {
	public PagedDragDropGrid pagedGrid;
	private PageGridAdapter pageAdapter;
	/**
	 * The list every builder method appends to. The adapter is given this same list.
	 */
	private List<GridPage> pages = new ArrayList<GridPage>();
	/**
	 * pageCount and nextPageId each rise by one per added page and reset only in clearPages, so
	 * page ids run 0, 1, 2 in insertion order.
	 */
	private int pageCount = 0;
	private int nextPageId = 0;
	private ViewGroup dotGroup;
	private TextView[] dots;
	private List<SortableEntity> entities;
	private LocalDataAccess dataManager;

	public MainApplication(Context context) {
		super(context);
	}

	public MainApplication(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MainApplication(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}

	public void loadPages(Activity activity, List<AppItem> allItems) {

		pagedGrid = (PagedDragDropGrid) findViewById(R.id.gridView1);

		// add pages
		if (allItems != null && allItems.size() != 0) {
			// The list is not cleared first, so calling loadPages twice adds a second page.
			addPage("", allItems);
		}

		pageAdapter = new PageGridAdapter(getContext(), pagedGrid, pages);
		pagedGrid.setAdapter(pageAdapter);

		// setup page indicator
		updateDots();
	}

	public void initWithEntities(Activity activity, List<AppItem> allItems, List<SortableEntity> entities) {
		pagedGrid = (PagedDragDropGrid) findViewById(R.id.gridView1);
		// Opens the database with the password from ZaltavioSecurity and keeps the resulting
		// access object in dataManager.
		dataManager = new LocalDataAccess(
				AppDatabaseHelper.getInstance(activity).getReadableDatabase(ZaltavioSecurity.getDatabasePassword()));
		this.entities = entities;
		// clear pages first
		clearPages();

		if (entities != null && entities.size() != 0) {
			addPagesFromEntities(entities, allItems);
		}

		pageAdapter = new PageGridAdapter(getContext(), pagedGrid, pages);
		pagedGrid.setAdapter(pageAdapter);
		// Runs after setAdapter, once the adapter is attached to the grid it resizes.
		pageAdapter.resizeGrid(pagedGrid);
		// setup page indicator
		updateDots();
	}

	public void updateDots() {
		// setup page indicator
		dots = new TextView[pages.size()];
		dotGroup = (ViewGroup) findViewById(R.id.dotGroup);
		if (dotGroup.getChildCount() != 0) {
			// Removes the old dots so repeated calls do not stack indicators.
			dotGroup.removeAllViews();
		}

		// 只有一页时不显示
		if (pages.size() <= 1)
			return;
	}

	private void clearPages() {
		pages.clear();
		pageCount = 0;
		nextPageId = 0;
	}

	public void refreshPageItems(List<AppItem> items) {
		// refresh page items
		for (GridPage page : pages) {
			// Each page is emptied and refilled. Items whose parent id matches no page are
			// dropped, and a page with no matching items ends up empty.
			page.getItems().clear();
			for (AppItem item : items) {
				// getParentAppId must not return null here, or equals throws.
				if (item.getParentAppId().equals(page.getAppId())) {
					// add item
					page.addItem(item);
				}
			}
		}
	}

	public void reloadPages(List<AppItem> allItems) {

		refreshPageItems(allItems);
		pageAdapter.setPages(pages);

	}

	public void addPagesFromEntities(List<SortableEntity> entities, List<AppItem> allItems) {

		for (int i = 0; i < entities.size(); i++) {
			String title = entities.get(i).getTitle();
			String appID = entities.get(i).getAppId();
			// For example, three entities with nextPageId at 0 give pages with ids 0, 1 and 2,
			// each titled and keyed by its entity.
			GridPage page = new GridPage(nextPageId, title, appID);

			// 找到符合的app item 并添加到page中
			fillPage(page, allItems);

			// add the page to the page list
			pages.add(page);
			pageCount++;
			nextPageId++;
		}
	}

	public void addPage(String title, List<AppItem> allItems) {

		// create page
		GridPage page = new GridPage(nextPageId, title);

		// find items and add to page
		fillPage(page, allItems);

		// add the page to the page list
		pages.add(page);

		pageCount++;
		nextPageId++;

	}

	public void fillPage(GridPage page, List<AppItem> allItems) {
		if (null != allItems) {
			// Scans the whole list for each page, so an item joins every page whose app id equals
			// its parent id.
			for (int j = 0; j <= allItems.size() - 1; j++) {
				if (allItems.get(j).getParentAppId().equals(page.getAppId())) {
					page.addItem(allItems.get(j));
				}
			}
		} else {
			return;
		}

	}

	@Override
	public void onClick(View v) {
	}

	public void selectDot(int position) {
		// A null slot makes this return without changes. The position must still be within the
		// array.
		if (dots[position] == null)
			return;

		dots[position].setBackgroundResource(R.drawable.dotselected);
		dots[position].setLeft(26);
		// Only the two neighbours are reset to unselected, which fits a selection that moves one
		// page at a time.
		int prePositon = position - 1;
		if (prePositon >= 0) {
			dots[prePositon].setBackgroundResource(R.drawable.dotunselected);
		}
		int nextPositon = position + 1;
		if (nextPositon <= (dots.length - 1)) {
			dots[nextPositon].setBackgroundResource(R.drawable.dotunselected);
		}
	}
}
