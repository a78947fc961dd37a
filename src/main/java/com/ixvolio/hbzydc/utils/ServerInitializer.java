/*
 * Runs UrlConfig.initBaseUrl on a background task through AsyncTasks, so the base URL is rebuilt
 * without blocking the caller; the task result is null.
 */
package com.ixvolio.hbzydc.utils;

import android.content.Context;

import com.ixmelor.android.AsyncTasks;

public class ServerInitializer {

	public static void init(Context context) {
		AsyncTasks.runInBackgroundDefault(new AsyncTasks.BackgroundTask() {
			@Override
			public Object runInBackground(Object data) {
				Integer first = (Integer) data;
				return initialize(first);
			}

			public Object initialize(Integer first) {
				UrlConfig.initBaseUrl();
				return null;
			}
		});
	}
}
