/*
 * Gson model of a sales list response: a result flag and, under "json", a title, a data time and
 * rows. Each row holds a brand name and day, month and year quantities. Every field has a plain
 * getter and setter except the three "_w" strings and tb_year, which are public.
 */
package com.zaltavio.hbzy.main;

import com.ixmelor.android.IGsonEntity;

import java.util.List;

public class DataListModel implements IGsonEntity{

    private JsonBean json;
    private boolean result;

    public JsonBean getJson() {
        return json;
    }

    public void setJson(JsonBean json) {
        this.json = json;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    /**
     * Body of the response, read from the "json" key.
     */
    public static class JsonBean implements IGsonEntity {

        private String data_time;
        private String title;
        private List<RowsBean> rows;

        public String getData_time() {
            return data_time;
        }

        public void setData_time(String data_time) {
            this.data_time = data_time;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public List<RowsBean> getRows() {
            return rows;
        }

        public void setRows(List<RowsBean> rows) {
            this.rows = rows;
        }

        /**
         * One row of the list. Field names match the JSON keys that Gson reads, so renaming a
         * field stops that key from being parsed.
         */
        public static class RowsBean implements IGsonEntity {

            private int idx;
            private String band_name;
            private String sale_qty_day;
            private String sale_qty_month;
            private String sale_qty_year;
            public String tb_year;

            /**
             * These start as empty strings, so their getters return "" rather than null unless
             * something assigns them.
             */
            public String sale_qty_day_w="";
            public String sale_qty_month_w="";
            public String sale_qty_year_w="";

            /**
             * Returns the "_w" year value, not the raw sale_qty_year; the month and day getters
             * below work the same way.
             */
            public String getYearData(){
                return sale_qty_year_w;
            }

            public String getMonthData(){
                return sale_qty_month_w;
            }

            public String getDayData(){
                return sale_qty_day_w;
            }


            public String getSale_qty_year() {
                return sale_qty_year;
            }

            public void setSale_qty_year(String sale_qty_year) {
                this.sale_qty_year = sale_qty_year;
            }

            public int getIdx() {
                return idx;
            }

            public void setIdx(int idx) {
                this.idx = idx;
            }



            public String getSale_qty_day() {
                return sale_qty_day;
            }

            public void setSale_qty_day(String sale_qty_day) {
                this.sale_qty_day = sale_qty_day;
            }

            public String getBand_name() {
                return band_name;
            }

            public void setBand_name(String band_name) {
                this.band_name = band_name;
            }

            public String getSale_qty_month() {
                return sale_qty_month;
            }

            public void setSale_qty_month(String sale_qty_month) {
                this.sale_qty_month = sale_qty_month;
            }
        }
    }
}
