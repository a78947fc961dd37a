/*
 * Fetches the daily sales report by serializing a request, sending it through SaleQueryUrl under
 * the daily-report query code, and parsing the reply into a response object.
 */
package com.zaltavio.hbzy.sales.report;

import com.zaltavio.hbzy.marketing.SaleQueryUrl;

public class SalesReportService {
    private static SalesReportService instance;

    private SalesReportService() {

    }

    public static SalesReportService getInstance() {
        // The single instance is created on the first call and reused after that.
        if (instance == null) {
            instance = new SalesReportService();
        }
        return instance;
    }

    public SalesReportData.Response fetchReport(String reportDate) {
        // The request picks up the current user code at this point, so each fetch uses whoever is
        // logged in when it runs.
        final String json = new SalesReportData.Request(reportDate).toString();
        final String result = SaleQueryUrl.querySale("M_REPORT_SALE_DAILY", json);
        return SalesReportData.Response.parseJson(result);
    }
}
