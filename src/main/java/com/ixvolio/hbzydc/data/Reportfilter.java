/*
 * Describes one query filter, identified by filterId and ordered by orderNum. From a reference
 * Calendar it derives its default in two forms: text shown in the filter box and a parameter
 * string sent to the server. A locally set DefaultValue overrides both. Otherwise filterId picks a
 * date rule, or, for the price-class filter, decodes the server default once setMaps has split it
 * into pairs. equals looks only at filterId and compareTo only at orderNum.
 */
package com.ixvolio.hbzydc.data;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.activity.DisplayCodes;
import com.ixvolio.hbzydc.utils.NumberFormatUtil;
import com.ixvolio.hbzydc.view.querymodule.DefaultValue;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;

/**
 * 表示了每一个筛选对象
 */
public class Reportfilter implements Serializable, Comparable<Reportfilter> {

	private static final long serialVersionUID = 693352639923620879L;

	public String filterId;
	public int orderNum;

	/**
	 * Raw default in the form key=value|key=value; the price-class branches need setMaps to have
	 * run on it first.
	 */
	public String serverDefaultValue;
	public HashMap<String, String> serverDefaultValueMaps;

	public DefaultValue localDefaultValue;

	/**
	 * Splits on | and then on =, skipping parts without exactly one =, and a repeated key keeps
	 * its last value. Example: tprice=100,200|Jialei=1,2 gives tprice to 100,200 and Jialei to
	 * 1,2. Empty input leaves the map untouched.
	 */
	public void setMaps() {
		if (StringUtils.hasText(serverDefaultValue)) {
			String[] arry = serverDefaultValue.split("\\|");
			if (arry.length > 0) {
				serverDefaultValueMaps = new HashMap<String, String>(arry.length);
				for (String str : arry) {
					String[] s = str.split("=");
					if (s.length == 2) {
						serverDefaultValueMaps.put(s[0], s[1]);
					}
				}
			}
		}
	}

	/**
	 * 获取需要显示的默认值文本 （该文本直接显示在筛选框中）
	 */
	public String getDefaultValueToShow(Calendar calendar, boolean isWeekOK) {
		String showText = "";

		// A local default is also recorded in EntranceData.filterDefaultValue under filterId,
		// unless an entry is already there. Its display text is returned as is, and any filterId
		// matching no branch below yields empty text.
		if (localDefaultValue != null) { // 使用本地指定的默认值
			DefaultValue hasValue = EntranceData.filterDefaultValue.get(filterId);
			if (hasValue == null) {
				EntranceData.filterDefaultValue.put(filterId, localDefaultValue);
			}
			return localDefaultValue.toShow;
		} else { // 按日期计算默认值
			// Shows the range from January to the calendar's month of the same year. In January it
			// shows 2020年01月 alone; in May 2020 it shows 2020年01月至 followed by formatTwoDigits(5)
			// and 月.
			if ("days".equals(filterId) || "daysAndDayToDay".equals(filterId)) { // 日期控件
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1; // 月：1-12
				if (month == 1) {
					showText = year + "年01月";
				} else {
					showText = year + "年01月至" + NumberFormatUtil.formatTwoDigits(month) + "月";
				}
			} else if ("tpriceclass".equals(filterId)) { // 价类组合查询控件
				// Needs both the raw default and the map; without them only the generic label 价类
				// is shown.
				if (StringUtils.hasText(serverDefaultValue) && serverDefaultValueMaps != null) {
					String jialei = serverDefaultValueMaps.get("Jialei");
					String jiaoyou = serverDefaultValueMaps.get("jiaoyou");
					String cigaretteType = serverDefaultValueMaps.get("cigaretteType");
					String tprice = serverDefaultValueMaps.get("tprice");
					String packType = serverDefaultValueMaps.get("packType");
					String girth = serverDefaultValueMaps.get("girth");
					showText = getTpriceclassDefaultValueToShow(jialei, jiaoyou, cigaretteType, tprice, packType, girth);
				} else {
					showText = "价类";
				}
			} else if ("yearmonth".equals(filterId)) { // 年月控件
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				if (month == 1) {
					showText = year + "年01月";
				} else {
					showText = year + "年01月至" + NumberFormatUtil.formatTwoDigits(month) + "月";
				}
			} else if ("yearmonthyl".equals(filterId)) { // 年月控件（从7月起算）
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				if (month < 7) {
					showText = (year - 1) + "年07月至" + year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月";
				} else if (month == 7) {
					showText = year + "年07月";
				} else {
					showText = year + "年07月至" + year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月";
				}
			} else if ("monthPrevDayNoCount".equals(filterId)) { // 年月控件，默认选择上一个月
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH); // 月：0-11 
				int day = calendar.get(Calendar.DATE); // 日：1-当月最大日期
				int dayCountOfCurrentMonth = getDayCountOfMonth(year, month);
				if (day == dayCountOfCurrentMonth) { // 如果正好是当月最后一天
					month = month + 1;
				}
				if (month == 0) {
					month = 12;
					year = year - 1;
				}
				showText = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月" + NumberFormatUtil.formatTwoDigits(day) + "日";
			} else if ("yearmonthnocount".equals(filterId)) { // 年月控件
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				showText = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月";
			} else if ("halfyear".equals(filterId)) { // 半年控件
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				if (isWeekOK) {
					if (month < 6) {
						showText = year + "年上半年";
					} else {
						showText = year + "年全年";
					}
				} else {
					if (month == 0 || month == 2) {
						showText = year + "年全年";
					} else {
						showText = year + "年上半年";
					}
				}
			} else if ("halfyear2".equals(filterId)) { // 半年控件（真实半年）
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				if (isWeekOK) {
					if (month < 6) {
						showText = year + "年上半年";
					} else {
						showText = year + "年下半年";
					}
				} else {
					if (month == 0) {
						showText = year + "年全年";
					} else if (month == 2) {
						showText = year + "年下半年";
					} else {
						showText = year + "年上半年";
					}
				}
			} else if ("days2".equals(filterId)) {
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1; // 月：1-12
				int day = calendar.get(Calendar.DATE);
				showText = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月" + NumberFormatUtil.formatTwoDigits(day) + "日";
			} else if ("monthDayNoCount".equals(filterId)) {
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1;
				int day = calendar.get(Calendar.DATE);
				showText = year + "年" + NumberFormatUtil.formatTwoDigits(month) + "月" + NumberFormatUtil.formatTwoDigits(day) + "日";
			}
		}

		return showText;
	}

	/**
	 * Builds the price-class summary from six decoded parts. Each part gives empty text when it is
	 * missing or covers every option. The parts are joined with no separator.
	 */
	private String getTpriceclassDefaultValueToShow(String jialei, String jiaoyou, String cigaretteType,
			String tprice, String packType, String girth) {
		String jialeiText = "";
		int jialeiCount = 0;
		if (StringUtils.hasText(jialei)) {
			StringBuffer sb = new StringBuffer();
			// Each comma-separated class code is mapped through DisplayCodes.monthToChinese and
			// joined with commas, and 类 replaces the trailing comma.
			String[] jialeis = jialei.split(",");
			jialeiCount = jialeis.length;
			for (int i = 0; i < jialeiCount; i++) {
				sb.append(DisplayCodes.monthToChinese(jialeis[i]));
				sb.append(",");
			}
			if (jialeiCount > 0) {
				sb.deleteCharAt(sb.length() - 1);
				sb.append("类");
			}
			jialeiText = sb.toString();
		}

		String jiaoyouText = "";
		if (StringUtils.hasText(jiaoyou)) {
			String[] jys = jiaoyou.split(",");
			// Tar range min,max: a min of 0 reads as below max and a max of 30 as above min, so
			// 0,8 gives 8mg以下 and 5,10 gives 5mg至10mg. Non-numeric parts make parseInt throw.
			if (jys.length == 2) {
				int minj = Integer.parseInt(jys[0]);
				int maxj = Integer.parseInt(jys[1]);
				if (minj == 0) {
					jiaoyouText = maxj + "mg以下";
				} else if (maxj == 30) {
					jiaoyouText = minj + "mg以上";
				} else {
					jiaoyouText = minj + "mg至" + maxj + "mg";
				}
			}
		}

		String tpriceText = "";
		if (StringUtils.hasText(tprice)) {
			String[] tprices = tprice.split(",");
			// Price range: a min of 0 keeps only the upper bound and a max of 10000 only the
			// lower, so 100,300 gives 100元(含)至300元(不含).
			if (tprices.length == 2) {
				int min = Integer.parseInt(tprices[0]);
				int max = Integer.parseInt(tprices[1]);
				if (min == 0) {
					tpriceText = max + "元(不含)以下";
				} else if (max == 10000) {
					tpriceText = min + "元(含)以上";
				} else {
					tpriceText = min + "元(含)至" + max + "元(不含)";
				}
			}
		}

		String packtypeText;
		StringBuffer sb = new StringBuffer();
		boolean hasPackage = false;
		if (StringUtils.hasText(packType)) {
			String[] arry = packType.split(",");
			int length = arry.length;
			// Exactly 8 package codes give no text. Otherwise 02/04 add 软, 01/03 add 硬 and 05 to
			// 08 add 异形, each at most once, and the last comma becomes 包装. The codes are matched
			// by substring on the whole string, so 01,02 gives 软,硬包装.
			if (length > 0 && length != 8) {
				if (packType.contains("02") || packType.contains("04")) {
					hasPackage = true;
					sb.append("软").append(",");
				}
				if (packType.contains("01") || packType.contains("03")) {
					hasPackage = true;
					sb.append("硬").append(",");
				}
				if (packType.contains("05") || packType.contains("06")
						|| packType.contains("07") || packType.contains("08")) {
					hasPackage = true;
					sb.append("异形").append(",");
				}
				if (hasPackage) {
					int lastComma = sb.lastIndexOf(",");
					sb.deleteCharAt(lastComma).append("包装");
				}
			}
		}
		packtypeText = sb.toString();

		String girthText;
		StringBuffer sb_girth = new StringBuffer();
		if (StringUtils.hasText(girth)) {
			String[] arry = girth.split(",");
			int length = arry.length;
			// Exactly 3 girth codes give no text; otherwise each code goes through
			// DisplayCodes.tarLevelLabel and the labels are joined with commas.
			if (length > 0 && length != 3) {
				for (String s : arry) {
					sb_girth.append(DisplayCodes.tarLevelLabel(s)).append(",");
				}
				sb_girth.deleteCharAt(sb_girth.lastIndexOf(","));
			}
		}
		girthText = sb_girth.toString();

		String cigaretteTypeText;
		StringBuffer sb_cig = new StringBuffer();
		if(StringUtils.hasText(cigaretteType)) {
			String[] arry = cigaretteType.split(",");
			int length = arry.length;
			// Type text appears only when exactly one type is selected.
			if(length == 1) {
				sb_cig.append(DisplayCodes.cigarTypeLabel(arry[0]) + "香烟");
			}
		}
		cigaretteTypeText = sb_cig.toString();

		// With exactly six classes chosen, the class list is shown only if every other part is
		// empty; otherwise it is dropped. With any other count the class text leads.
		if (jialeiCount == 6) {
			if (!StringUtils.hasText(packtypeText) && !StringUtils.hasText(girthText) && !StringUtils.hasText(jiaoyouText)
					&& !StringUtils.hasText(tpriceText) && !StringUtils.hasText(cigaretteTypeText)) {
				return jialeiText;
			} else {
				return tpriceText + jiaoyouText + packtypeText + girthText + cigaretteTypeText;
			}
		} else {
			return jialeiText + tpriceText + jiaoyouText + packtypeText + girthText + cigaretteTypeText;
		}
	}

	/**
	 * filterToServer获取 发送服务端的默认值
	 */
	public String getDefaultValueToServer(Calendar calendar, boolean isWeekOK) {
		String showText = "";

		// Unlike the display path, a local default is returned without being recorded in
		// EntranceData.
		if (localDefaultValue != null) { // 使用本地指定的默认值
			return localDefaultValue.toServer;
		} else { // 按日期计算默认值
			// Sends a month range, month=yyyy01,yyyy plus formatTwoDigits(month); in May 2020 the
			// start is 202001.
			if ("days".equals(filterId) || "daysAndDayToDay".equals(filterId)) { // 日期控件
				int year = calendar.get(Calendar.YEAR);
				String startDay = year + "01";
				String endDay = year + NumberFormatUtil.formatTwoDigits(calendar.get(Calendar.MONTH) + 1);
				showText = "month=" + startDay + "," + endDay;
			} else if ("tpriceclass".equals(filterId)) { // 价类组合查询控件
				// Only the map is checked here. Missing keys become empty values, and all six keys
				// are sent in the fixed order tprice, Jialei, jiaoyou, cigaretteType, packType,
				// girth. Without a map the raw default is returned as is.
				if (serverDefaultValueMaps != null) {
					String jialei = serverDefaultValueMaps.get("Jialei");
					String jiaoyou = serverDefaultValueMaps.get("jiaoyou");
					String cigaretteType = serverDefaultValueMaps.get("cigaretteType");
					String tprice = serverDefaultValueMaps.get("tprice");
					String packType = serverDefaultValueMaps.get("packType");
					String girth = serverDefaultValueMaps.get("girth");
					if (!StringUtils.hasText(tprice)) {
						tprice = "";
					}
					if (!StringUtils.hasText(jiaoyou)) {
						jiaoyou = "";
					}
					if (!StringUtils.hasText(cigaretteType)) {
						cigaretteType = "";
					}
					if (!StringUtils.hasText(jialei)) {
						jialei = "";
					}
					if (!StringUtils.hasText(packType)) {
						packType = "";
					}
					if (!StringUtils.hasText(girth)) {
						girth = "";
					}
					StringBuffer sb = new StringBuffer();
					sb.append("tprice").append("=").append(tprice).append("|");
					sb.append("Jialei").append("=").append(jialei).append("|");
					sb.append("jiaoyou").append("=").append(jiaoyou).append("|");
					sb.append("cigaretteType").append("=").append(cigaretteType).append("|");
					sb.append("packType").append("=").append(packType).append("|");
					sb.append("girth").append("=").append(girth);
					return sb.toString();
				} else {
					return serverDefaultValue;
				}
			} else if ("yearmonth".equals(filterId)) { // 年月控件
				int year = calendar.get(Calendar.YEAR);
				String startMonth = year + "01";
				String endMonth = year + NumberFormatUtil.formatTwoDigits(calendar.get(Calendar.MONTH) + 1);
				showText = "month=" + startMonth + "," + endMonth;
			} else if ("yearmonthyl".equals(filterId)) { // 年月控件（从7月起算）
				int year = calendar.get(Calendar.YEAR);
				String startMonth;
				String endMonth;
				int month = calendar.get(Calendar.MONTH) + 1;
				if (month < 7) {
					startMonth = (year - 1) + "07";
					endMonth = year + NumberFormatUtil.formatTwoDigits(month);
					showText = "month=" + startMonth + "," + endMonth;
				} else if (month == 7) {
					startMonth = year + "07";
					endMonth = year + "07";
					showText = "month=" + startMonth + "," + endMonth;
				} else {
					startMonth = year + "07";
					endMonth = year + NumberFormatUtil.formatTwoDigits(month);
					showText = "month=" + startMonth + "," + endMonth;
				}
			} else if ("monthPrevDayNoCount".equals(filterId)) { // 年月控件，默认选择上一个月
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH); // 月：0-11 
				int day = calendar.get(Calendar.DATE); // 日：1-当月最大日期
				int dayCountOfCurrentMonth = getDayCountOfMonth(year, month);
				if (day == dayCountOfCurrentMonth) { // 如果正好是当月最后一天
					month = month + 1;
				}
				if (month == 0) {
					month = 12;
					year = year - 1;
				}
				String startCurrentMonth = year + NumberFormatUtil.formatTwoDigits(month);
				showText = "month=" + startCurrentMonth + "," + startCurrentMonth;
			} else if ("yearmonthnocount".equals(filterId)) { // 年月控件
				String startMonth = calendar.get(Calendar.YEAR) + NumberFormatUtil.formatTwoDigits(calendar.get(Calendar.MONTH) + 1);
				showText = "month=" + startMonth + "," + startMonth;
			} else if ("halfyear".equals(filterId)) { // 半年控件
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				if (isWeekOK) {
					if (month < 6) {
						String halfyear = year + NumberFormatUtil.formatTwoDigits(1); // 获取上半年
						showText = "halfyear=" + halfyear + "," + halfyear;
					} else {
						showText = "year=" + year + "," + year;
					}
				} else {
					if (month == 0 || month == 2) {
						showText = "year=" + year + "," + year;
					} else {
						String halfyear = year + NumberFormatUtil.formatTwoDigits(1); // 获取上半年
						showText = "halfyear=" + halfyear + "," + halfyear;
					}
				}
			} else if ("halfyear2".equals(filterId)) { // 半年控件（真实半年）
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				if (isWeekOK) {
					if (month < 6) {
						String halfyear = year + NumberFormatUtil.formatTwoDigits(1); // 上半年
						showText = "halfyear=" + halfyear + "," + halfyear;
					} else {
						String halfyear = year + NumberFormatUtil.formatTwoDigits(2); // 下半年
						showText = "halfyear=" + halfyear + "," + halfyear;
					}
				} else {
					if (month == 0) {
						showText = "year=" + year + "," + year; // 全年
					} else {
						String halfyear = year + NumberFormatUtil.formatTwoDigits(month == 2 ? 2 : 1);
						showText = "halfyear=" + halfyear + "," + halfyear;
					}
				}
			} else if ("days2".equals(filterId)) {
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1; // 月：1-12
				int day = calendar.get(Calendar.DATE);
				String start = year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(day);
				showText = "day=" + start + "," + start;
			} else if ("monthDayNoCount".equals(filterId)) {
				int year = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH) + 1; // 月：1-12
				int day = calendar.get(Calendar.DATE);
				String start = year + NumberFormatUtil.formatTwoDigits(month) + NumberFormatUtil.formatTwoDigits(day);
				showText = "day=" + start + "," + start;
			}
		}

		return showText;
	}

	/**
	 * 获取指定年月的 天数
	 */
	public static int getDayCountOfMonth(int year, int month) {
		// month is 0-based. Moving to the next month and setting day 0 makes Calendar roll back to
		// the given month's last day: 2020 with month 1 gives 29, and month 11 rolls into January
		// and back to 31.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month + 1);
		calendar.set(Calendar.DAY_OF_MONTH, 0); // 日期为0，以此确保自动处理2月等情况
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public boolean equals(Object obj) {
		// Equal when the classes match and the filterIds are equal, with two null ids counting as
		// equal; orderNum and the defaults are ignored.
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Reportfilter other = (Reportfilter) obj;
		if (filterId == null) {
			if (other.filterId != null)
				return false;
		} else if (!filterId.equals(other.filterId))
			return false;
		return true;
	}

	@Override
	public int compareTo(Reportfilter another) { // 按照权重从小到大排序
		// Sorts ascending by orderNum, so a filter with 1 comes before one with 3; the order does
		// not follow equals.
		return this.orderNum - another.orderNum;
	}

	@Override
	public String toString() {
		return "Reportfilter{" +
				"filterId='" + filterId + '\'' +
				", orderNum=" + orderNum +
				", serverDefaultValue='" + serverDefaultValue + '\'' +
				", serverDefaultValueMaps=" + serverDefaultValueMaps +
				", localDefaultValue=" + localDefaultValue +
				'}';
	}
}
