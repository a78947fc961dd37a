/*
 * Gson-mapped request and response shapes for the daily sales report query. The request carries
 * the logged-in user code and the report date. The response wraps an optional data block and a
 * success flag.
 */
package com.zaltavio.hbzy.sales.report;

import android.text.TextUtils;

import com.ixmelor.android.IGsonEntity;
import com.ixmelor.android.GsonUtils;
import com.ixmelor.android.agents.RememberedUserAgent;

public interface SalesReportData extends IGsonEntity {

    class Request implements IGsonEntity {
        /**
         * Read from the logged-in user when the request is built; valid() returns false when it is
         * empty.
         */
        public String USER_CODE = RememberedUserAgent.getLoggedUid();
        public String REPORT_DATE;

        public Request(String date) {
            REPORT_DATE = date;
        }

        public boolean valid() {
            return !(TextUtils.isEmpty(USER_CODE));
        }

        @Override
        public String toString() {
            // Gson serializes the public fields by name, so USER_CODE and REPORT_DATE become the
            // JSON keys.
            return GsonUtils.toJson(this);
        }
    }

    class Response implements IGsonEntity {
        public JsonData json;
        public boolean result;

        public static Response parseJson(String json) {
            return GsonUtils.fromJson(json, Response.class);
        }

        public String getReportContent() {
            // Returns an empty string only when the data block is absent. A present block without
            // the key yields null, which the activity's TextUtils.isEmpty checks also handle.
            return json != null ? json.report_content : "";
        }

        public String getReportDate() {
            return json != null ? json.report_date : "";
        }

        public boolean isSucceful() {
            return result;
        }

        public static class JsonData implements IGsonEntity {
            /**
             * Gson fills these fields by matching their names to the JSON keys.
             */
            String report_date;
            String report_content;
        }

    }
}
