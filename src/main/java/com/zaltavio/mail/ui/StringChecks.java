package com.zaltavio.mail.ui;

public final class StringChecks {


    /**
     * 判断字符串是否为空：null、"" 以及 "null" 均返回 true。
     */
    public static boolean isNullOrEmpty(String text){
        // Exact match only: "NULL" and blank strings such as " " are not treated as empty.
        return text == null || text.length()==0 ||text.equals("null") ;
    }
}
