/*
 * Serializable holder for yearly, monthly and daily sale records plus a title; daily records sit
 * in a map keyed by string, with a separate key array.
 */
package com.ixvolio.hbzydc.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class MarketingData implements Serializable {
    private static final long serialVersionUID = -1601368609810430467L;
    public ArrayList<SaleRecord> yearsaleinfo;
    public String hnindustrysaletitle;
    public ArrayList<SaleRecord> monthsaleinfo;
    public HashMap<String, ArrayList<SaleRecord>> daysaleinfo;
    public String[] daysaleinfoKey;

    public static class SaleRecord {
        public String caption;
        public String code;
        public String title;
        public double amount;
        public int rank;

    }
}
