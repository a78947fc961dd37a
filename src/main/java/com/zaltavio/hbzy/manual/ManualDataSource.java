/*
 * Prepares manual images on local storage from a server reply and lists their paths.
 */
package com.zaltavio.hbzy.manual;

public interface ManualDataSource {

    boolean prepare(ManualData.QueryResult manualResult);

    ManualData.ManualImages buildImages(ManualData.QueryResult queryResult);
}
