/*
 * Shows a popup holding a stack of query-filter modules, choosing each module's class and layout
 * from the filter id. OK checks every module first and stops if any is invalid. Otherwise it
 * gathers display strings, a pipe-joined server string and the default values, hands them to the
 * ResultListener, and closes. hasConfirmed links the OK click to the dismiss listener: an
 * unconfirmed dismissal resets every module, while a confirmed one keeps their state.
 */
package com.ixvolio.hbzydc.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.R;
import com.ixvolio.hbzydc.data.Reportfilter;
import com.ixvolio.hbzydc.view.querymodule.AbstractModule;
import com.ixvolio.hbzydc.view.querymodule.DefaultValue;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateDays;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateDays2;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateHalfYear;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateHalfYear2;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateYearMonth;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateYearMonthNoCount;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateYearMonthyl;
import com.ixvolio.hbzydc.view.querymodule.ModuleDateYearandMonth;
import com.ixvolio.hbzydc.view.querymodule.ModuleDayNOCount;
import com.ixvolio.hbzydc.view.querymodule.ModulePriceClassView;
import com.ixvolio.hbzydc.view.querymodule.ModuleResultProvider;
import com.ixvolio.qiuckaction.QuickActionPopup;

import java.util.ArrayList;
import java.util.Calendar;

public class ModulesPopup extends QuickActionPopup implements View.OnClickListener {

	private ModulesView modulesView;

	private ResultListener listener;

	/**
	 * Set true only after a successful OK and just before dismiss; the dismiss listener reads it
	 * and clears it again.
	 */
	private boolean hasConfirmed = false;

	public ModulesPopup(Context context) {
		super(context);

		LinearLayout rootLayout = (LinearLayout) getContentView().findViewById(R.id.content_layout);
		View mainView = View.inflate(getContext(), R.layout.modules_view, null);
		rootLayout.addView(mainView);
		modulesView = (ModulesView) mainView.findViewById(R.id.scroll_view);
		mainView.findViewById(R.id.cancel).setOnClickListener(this);
		mainView.findViewById(R.id.ok).setOnClickListener(this);

		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// After a confirmed close the module state is kept, and the flag is cleared so the
				// next close is treated as a cancel.
				if (hasConfirmed) {
					hasConfirmed = false;
				} else {
					// Cancel, or any other close, resets every child; this cast expects each child
					// to be an AbstractModule.
					int childCount = modulesView.getChildCount();
					for (int i = 0; i < childCount; i++) {
						AbstractModule view = (AbstractModule) modulesView.getChildAt(i);
						view.reset();
					}
				}
			}
		});
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public void buildModules(ArrayList<Reportfilter> filters, Calendar c, boolean isHalfyear) {
		// Clearing first means a rebuild never stacks new modules on top of old ones; a null or
		// empty list leaves the popup with no modules.
		modulesView.removeAllViews();
		if (filters == null || filters.size() <= 0) {
			return;
		}

		// Filter ids that match no branch add nothing, so the modules follow the order of the
		// filters with unknown ids dropped.
		for (Reportfilter rf : filters) {
			DefaultValue defaultValue = rf.localDefaultValue;
			String id = rf.filterId;

			// Both ids share one module, which is told which id it serves through setFilterId.
			if ("days".equals(id) || "daysAndDayToDay".equals(id)) {
				ModuleDateDays view = (ModuleDateDays) View.inflate(getContext(), R.layout.module_date_days, null);
				view.setFilterId(id);
				view.init(c, defaultValue);
				modulesView.addView(view);
			} else if ("yearmonth".equals(id)) {
				ModuleDateYearMonth view = (ModuleDateYearMonth) View.inflate(getContext(),
						R.layout.module_date_yearmonth, null);
				view.init(c, defaultValue);
				modulesView.addView(view);
			} else if ("tpriceclass".equals(id)) {
				ModulePriceClassView view = (ModulePriceClassView) View.inflate(getContext(),
						R.layout.module_price_class, null);
				// The price class module is seeded from the server's default value maps through
				// restoreState rather than through init.
				view.restoreState(rf.serverDefaultValueMaps, defaultValue);
				modulesView.addView(view);
			} else if ("yearmonthyl".equals(id)) {
				ModuleDateYearMonthyl view = (ModuleDateYearMonthyl) View.inflate(getContext(),
						R.layout.module_date_yearmonthyl, null);
				view.init(c, defaultValue);
				modulesView.addView(view);
			} else if ("monthPrevDayNoCount".equals(id)) {
				ModuleDateYearMonthNoCount view = (ModuleDateYearMonthNoCount) View.inflate(getContext(),
						R.layout.module_date_yearmonthnocount, null);
				view.init(c, defaultValue);
				modulesView.addView(view);
			} else if ("yearmonthnocount".equals(id)) {
				// The id "yearmonthnocount" maps to ModuleDateYearandMonth with the
				// module_date_yearanday layout.
				ModuleDateYearandMonth view = (ModuleDateYearandMonth) View.inflate(getContext(),
						R.layout.module_date_yearanday, null);
				view.init(c, defaultValue);
				modulesView.addView(view);
			} else if ("halfyear".equals(id)) {
				ModuleDateHalfYear view = (ModuleDateHalfYear) View.inflate(getContext(), R.layout.module_date_halfyear,
						null);
				// Only the two half-year modules receive the isHalfyear flag.
				view.init(c, defaultValue, isHalfyear);
				modulesView.addView(view);
			} else if ("halfyear2".equals(id)) {
				ModuleDateHalfYear2 view = (ModuleDateHalfYear2) View.inflate(getContext(),
						R.layout.module_date_halfyear2, null);
				view.init(c, defaultValue, isHalfyear);
				modulesView.addView(view);
			} else if ("days2".equals(id)) {
				ModuleDateDays2 view = (ModuleDateDays2) View.inflate(getContext(), R.layout.module_date_days2, null);
				view.init(c, defaultValue);
				modulesView.addView(view);
			} else if ("monthDayNoCount".equals(id)) {
				ModuleDayNOCount view = (ModuleDayNOCount) View.inflate(getContext(), R.layout.module_day_nocount, null);
				view.init(c, defaultValue);
				modulesView.addView(view);
			}
		}

	}

	public void scrollToModule(int position) {
		// position is the module's child index, the same index that collectResults uses when it
		// jumps to an invalid module.
		modulesView.setcurrentItem(position);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.cancel) {
			dismiss();
		} else if (id == R.id.ok) {
			// The popup closes only when every module is valid; otherwise it stays open at the
			// failing module.
			if (collectResults()) {
				hasConfirmed = true;
				dismiss();
			}
		}
	}

	/**
	 * Runs in two passes. The first stops at the first invalid module, scrolls to it and returns
	 * false without calling the listener; the second collects results from all modules.
	 */
	protected boolean collectResults() {
		int size = modulesView.getChildCount();
		for (int i = 0; i < size; i++) {
			ModuleResultProvider view = (ModuleResultProvider) modulesView.getChildAt(i);
			if (!view.isValid()) {
				modulesView.setcurrentItem(i);
				return false;
			}
		}
		// There is one display slot per module, filled even when that module's server string is
		// empty.
		String[] resultsToShow = new String[size];
		StringBuffer resultsToServer = new StringBuffer();
		ArrayList<DefaultValue> defaultValues = new ArrayList<DefaultValue>();

		boolean isFirst = true;
		for (int i = 0; i < size; i++) {
			ModuleResultProvider view = (ModuleResultProvider) modulesView.getChildAt(i);
			resultsToShow[i] = view.getResultToShow();
			String serverStr = view.getResultToServer();
			DefaultValue defaultValue = view.getDefaultValue();
			defaultValues.add(defaultValue);
			// Blank server strings are skipped and add no separator, so results "a", "" and "b"
			// join to "a|b".
			if (StringUtils.hasText(serverStr)) {
				if (isFirst) {
					isFirst = false;
				} else {
					resultsToServer.append("|");
				}
				resultsToServer.append(serverStr);
			}
		}

		// With no listener the results are dropped, yet true is still returned so the popup
		// closes.
		if (listener != null) {
			listener.onResult(resultsToShow, resultsToServer.toString(), defaultValues);
		}
		return true;
	}

	public interface ResultListener {
		/**
		 * resultsToShow and defaultValues follow the order of the modules, while resultToServer
		 * holds only the non-blank parts joined with "|".
		 */
		public void onResult(String[] resultsToShow, String resultToServer, ArrayList<DefaultValue> defaultValues);
	}
}
