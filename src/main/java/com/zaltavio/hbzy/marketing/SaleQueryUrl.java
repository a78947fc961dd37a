/*
 * Builds a sales query URL from a query code and JSON text, fetches it with a GET request and
 * returns the reply as a string.
 */
package com.zaltavio.hbzy.marketing;

import com.ixmelor.android.HttpUtils;

public abstract class SaleQueryUrl implements ServerUrls {

    private static String saleQueryTemplate = baseUrl + "remote/marketing/HBZYSALE/%s/QUERY?jsonData=%s";

    private static String buildUrl(String queryCode, String jsonData) {
        return String.format(saleQueryTemplate, queryCode, jsonData);
    }

    public static String querySale(String queryCode, String jsonData) {
        // Only jsonData is URL-encoded, and queryCode goes into the path as given.
        return HttpUtils.getForString(buildUrl(queryCode, HttpUtils.urlEncode(jsonData)));
    }
}
