/*
 * Reads the bundled main_config XML resource with a pull parser and turns each app element into an
 * AppInstallInfo, returned in document order. A singleton keeps the Context from the first
 * getInstance call. Parsing tracks the name of the tag most recently opened as a key. Each text
 * event goes to the setter that matches that key, and the closing app tag appends the object being
 * filled.
 */
package com.ixmelor.android.apps;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.ixmelor.android.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AppConfigParser {

	/**
	 * Created on the first getInstance call; the Context passed on later calls is ignored.
	 */
	private static AppConfigParser instance;
	private Context context;

	public final String tagMainVersion = "mainversion";
	public final String tagApp = "app";
	public final String tagAppId = "appid";
	public final String tagTitle = "title";
	public final String tagIcon = "icon";
	public final String tagInstall = "install";
	public final String tagAppVersion = "appversion";
	public final String tagLocation = "location";
	public final String tagLinkStyle = "linkstyle";
	public final String tagLink = "link";
	public final String tagLinkToConfig = "linktoconfig";

	public final String tagPageId = "pageid";
	public final String tagShowSet = "showset";
	public final String tagAppType = "apptype";

	protected AppConfigParser(Context context) {
		this.context = context;
	}

	public static AppConfigParser getInstance(Context context) {
		if (instance == null) {
			instance = new AppConfigParser(context);
		}
		return instance;
	}

	public List<AppInstallInfo> parseAppList() {
		List<AppInstallInfo> list = new ArrayList<AppInstallInfo>(0);
		XmlResourceParser xml = context.getResources().getXml(R.xml.main_config);
		String key = null;
		AppInstallInfo info = null;
		try {
			// The loop checks the current event first and advances with next() at the bottom, so
			// the START_DOCUMENT event is seen once and skipped.
			while (XmlResourceParser.END_DOCUMENT != xml.getEventType()) {
				int parserType = xml.getEventType();
				if (XmlResourceParser.START_TAG == parserType) {
					key = xml.getName();
					if (tagApp.equals(key)) {
						info = new AppInstallInfo();
					}
				} else if (XmlResourceParser.END_TAG == parserType) {
					String tag = xml.getName();
					if (tagApp.equals(tag)) {
						list.add(info);
					}
					// Clearing the key at every end tag means whitespace text between elements is
					// not written into the field of the element that just closed.
					key = null;
				} else if (XmlResourceParser.TEXT == parserType) {
					String txt = xml.getText();
					if (tagAppId.equals(key)) {
						info.setAppid(txt);
					} else if (tagTitle.equals(key)) {
						info.setTitle(txt);
					} else if (tagIcon.equals(key)) {
						info.setIcon(txt);
					} else if (tagInstall.equals(key)) {
						info.setInstall(txt);
					} else if (tagAppVersion.equals(key)) {
						info.setAppversion(txt);
					} else if (tagLocation.equals(key)) {
						// Non-numeric location text throws NumberFormatException, which this
						// method does not catch.
						info.setLocation(Integer.parseInt(txt));
					} else if (tagLinkStyle.equals(key)) {
						info.setLinkStyle(txt);
					} else if (tagLink.equals(key)) {
						info.setLink(txt);
					} else if (tagLinkToConfig.equals(key)) {
						info.setLinkConfig(txt);
					} else if (tagPageId.equals(key)) {
						// The same applies to pageid; showset and apptype text matches no branch
						// here and is dropped.
						info.setPageId(Integer.parseInt(txt));
					}
				}
				try {
					xml.next();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return list;
	}

}
