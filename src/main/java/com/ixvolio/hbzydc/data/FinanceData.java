package com.ixvolio.hbzydc.data;

import java.util.ArrayList;
import java.util.HashMap;

/** Industry finance overview: records per period title (year / month). */
public class FinanceData {
	public String title;
	public String date;
	/**
	 * A HashMap keeps no order. Iterate financeInfosKeys to keep the period order.
	 */
	public HashMap<String, ArrayList<FinanceRecord>> financeInfos;
	public String[] financeInfosKeys;

	public static class FinanceRecord {
		public String boxIncome;
		public String boxIncomeCaption;
		public String boxTax;
		public String boxTaxCaption;
		public String caption;
		public String date;
		public String name;
		public String profit;
		public String profitCaption;
		public String tax;
		public String taxCaption;
	}
}
