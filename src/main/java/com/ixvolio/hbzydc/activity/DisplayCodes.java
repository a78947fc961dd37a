/*
 * Static lookups that turn stored codes into Chinese display text or zero-based indexes. Month
 * codes "01" to "06", the two tar-range codes, the cigar flag and pack types each map to a label
 * or a position. Unknown or null input never throws: it returns an empty string or a fixed default
 * index or label.
 */
package com.ixvolio.hbzydc.activity;

/**
 * 日期类型及编码文字转换
 */
public class DisplayCodes {
    /**
     * 日期类型
     */
    public static String[] dateTypeKeys = {"days", "yearmonth", "yearmonthyl", "yearmonthnocount", "monthDayNoCount", "monthPrevDayNoCount", "halfyear", "halfyear2", "days2","tpriceclass","daysAndDayToDa"};
    /**
     * Parallel to dateTypeKeys: the label at position i belongs to the key at position i, so both
     * arrays must keep the same length and order when entries are added.
     */
    public static String[] dateTypeLabels = {"日期", "日期", "日期", "日期", "日期", "日期", "日期", "日期", "日期", "价类","日期"};
    /**
     * Derived from the keys array, so it follows additions made there.
     */
    static public int dateTypeCount = dateTypeKeys.length;

    public static String monthToChinese(String dateVal){
        if("01".equals(dateVal)){
            return "一";
        }
        if("02".equals(dateVal)){
            return "二";
        }
        if("03".equals(dateVal)){
            return "三";
        }
        if("04".equals(dateVal)){
            return "四";
        }
        if("05".equals(dateVal)){
            return "五";
        }
        if("06".equals(dateVal)){
            return "六";
        }
        // Covers only the first six months; "07" or an unpadded "1" gives an empty string.
        return "";
    }
    
    public static String tarLevelLabel(String code) {
    	if("16.5-17.1".equals(code)) {
    		return "细支烟";
    	} else if("19.2-23.9".equals(code)) {
    		return "中支烟";
    	}
        // Any other code, including null, falls back to the standard label.
        return "标准烟";
        
    }
    
    public static String cigarTypeLabel(String code) {
    	if("0".equals(code)) {
    		return "非雪茄";
    	}
        // Only the exact text "0" counts as non-cigar; null or any other text yields the cigar
        // label.
        return "雪茄";
        
    }
    public static int monthToIndex(String dateVal){
        if("01".equals(dateVal)){
            return 0;
        }
        if("02".equals(dateVal)){
            return 1;
        }
        if("03".equals(dateVal)){
            return 2;
        }
        if("04".equals(dateVal)){
            return 3;
        }
        if("05".equals(dateVal)){
            return 4;
        }
        if("06".equals(dateVal)){
            return 5;
        }
        // Unknown months also give 0, so "01" and an unmatched value can't be told apart from the
        // result.
        return 0;
    }

    /**
     * Groups "02"/"04" as 0 and "01"/"03" as 1; every other value, including "05", "06" and null,
     * lands in group 2.
     */
    public static int monthGroupIndex(String month){
        if("02".equals(month) || "04".equals(month)){
            return 0;
        }
        if("01".equals(month) || "03".equals(month)){
            return 1;
        }
        return 2;
    }

    public static int tarLevelIndex(String tarLevel){
        if("16.5-17.1".equals(tarLevel)) {
    		return 0;
    	} else if("19.2-23.9".equals(tarLevel)) {
    		return 1;
    	}
    	return 2;
    }


    /**
     * Inverse of monthToIndex for 0 to 5: monthToIndex("03") is 2, and indexToChinese(2) gives the
     * same numeral as monthToChinese("03").
     */
    public static String indexToChinese(int index){
        switch(index){
            case 0:
                return "一";
            case 1:
                return "二";
            case 2:
                return "三";
            case 3:
                return "四";
            case 4:
                return "五";
            case 5:
                return "六";
        }
        return "";
    }

    public static String packTypeLabel(int type){
        switch(type){
            case 0:
                return "软";
            case 1:
                return "硬";
            case 2:
                return "异形";
        }
        return "";
    }
}
