/*
 * Describes one paged report-data request and keeps it in three forms: a URL path and query from
 * getUrl, a ContentValues row from getContentValues, and a copy made by saveStateTo and restored
 * by recorverStateFrom. Drill selections live in drillsMap as caption-to-value pairs; every change
 * through addDrill, deleteDrill, clearDrills or reset rebuilds selectrows by joining the pairs
 * with "|", then Base64- and URL-encoding the result. The selected object value is encoded the
 * same way when set, while sort, filter and measure text is URL-encoded only while the URL is
 * built. equals and hashCode use just the object, view and enter-set ids.
 */
package com.ixvolio.hbzydc.data;

import android.content.ContentValues;
import android.util.Base64;

import com.ixmelor.android.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public class ReportDataFilter implements Serializable {
    private static final long serialVersionUID = -1195437734234494369L;
    public String rid;
    public String title;
    public String objectId;
    public String viewId;
    public String entersetId;
    public int pageCount;
    public int pageIndex;
    public String selectrows;
    /**
     * Plain "caption=value|caption=value" text behind selectrows, kept before encoding; null when
     * there are no drills.
     */
    public String selectrowsUnencode;
    public String sorttarget;
    public String filterinfo;
    public String[] sfield;
    public String measures;
    public int isHome;
    public String preenterid;
    public String swithcInfo;
    /**
     * Keyed by caption, so adding a drill with an existing caption replaces its value; a HashMap,
     * so the order of joined pairs is not fixed.
     */
    public HashMap<String, String> drillsMap;
    /**
     * The encoded and raw forms of the selected object value, written together by
     * setSelectobjectvalue and cleared together by reset.
     */
    public String selectobjectvalue, selectobjectvalueUnencode;

    public ReportDataFilter() {
    }


    /**
     * Leaves measures, drills, title, rid and the selected object value unset; selectrows is taken
     * as given, not rebuilt from drills.
     */
    public ReportDataFilter(String objectId, String viewId, String entersetid, int pageCount, int pageIndex, String sorttarget, String selectrows, String filterinfo, String[] sfield) {
        this.objectId = objectId;
        this.viewId = viewId;
        this.entersetId = entersetid;
        this.pageCount = pageCount;
        this.pageIndex = pageIndex;
        this.sorttarget = sorttarget;
        this.selectrows = selectrows;
        this.filterinfo = filterinfo;
        this.sfield = sfield;
    }

    /**
     * Writes one row under upper-case column names; drills go in as the JSON of drillsMap and the
     * object value in its raw form, while selectrows and selectrowsUnencode are not written.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("RID", this.rid);
        values.put("TITLE", this.title);
        values.put("OBJECTID", this.objectId);
        values.put("VIEWID", this.viewId);
        values.put("ENTERSETID", this.entersetId);
        values.put("PAGECOUNT", this.pageCount);
        values.put("PAGEINDEX", this.pageIndex);
        values.put("SORTTARGET", this.sorttarget);
        values.put("FILTERINFO", this.filterinfo);
        values.put("SFIELD", getSfieldString());
        values.put("MEASURES", this.measures);
        values.put("DRILLSMAP", getDrillaMapString());
        values.put("SWITCHINFO", this.swithcInfo);
        values.put("PREENTERID", this.preenterid);
        values.put("SELECTOBJECTVALUE", this.selectobjectvalueUnencode);
        values.put("ISHOME", this.isHome);
        return values;
    }

    /**
     * Builds a bracketed list of quoted values, so {"a","b"} gives ["a","b"]; null or empty yields
     * "" rather than "[]".
     */
    public String getSfieldString() {
        if (sfield == null || sfield.length == 0) {
            return "";
        } else {
            StringBuffer sf = new StringBuffer();
            sf.append("[");
            for (int i = 0; i < sfield.length; i++) {
                if (i != 0)
                    sf.append(",");
                sf.append("\"" + sfield[i] + "\"");
            }
            sf.append("]");
            return sf.toString();
        }
    }

    /**
     * Returns "" for a null or empty map, otherwise the map as a JSON object, e.g.
     * {"Region":"01"}.
     */
    public String getDrillaMapString() {
        if (drillsMap == null || drillsMap.size() == 0)
            return "";
        JSONObject json = new JSONObject(drillsMap);
        return json.toString();
    }


    /**
     * Points the filter at a new object, view and enter set, dropping selection, switch,
     * previous-entry and drill state; page count and index are kept.
     */
    public void reset(String objectId, String viewId, String entersetId, String measures, String filterinfo, String sorttarget) {
        this.objectId = objectId;
        this.viewId = viewId;
        this.entersetId = entersetId;
        this.measures = measures;
        this.selectrows = null;
        this.sorttarget = null;
        this.filterinfo = filterinfo;
        // This assignment wins, so sorttarget ends as the argument.
        this.sorttarget = sorttarget;
        this.sfield = null;
        this.swithcInfo = null;
        this.preenterid = null;
        this.selectobjectvalue = null;
        this.selectobjectvalueUnencode = null;
        // Also rebuilds selectrows from the now-empty map, leaving it null.
        clearDrills();
    }

    /**
     * Keeps the raw text, then stores Base64 of its platform-default bytes, URL-encoded; "ab"
     * becomes "YWI=\n" with Base64.DEFAULT's trailing newline and then "YWI%3D%0A". Empty or null
     * input clears the encoded form but still stores the raw value.
     */
    public void setSelectobjectvalue(String selectobjectvalue) {
        selectobjectvalueUnencode = selectobjectvalue;
        if (StringUtils.hasText(selectobjectvalue)) {

            // Base64 output can hold "+", "/", "=" and line breaks, which must be URL-encoded
            // before going into a query string.
            this.selectobjectvalue = Base64.encodeToString(selectobjectvalue.getBytes(), Base64.DEFAULT);
            try {
                this.selectobjectvalue = URLEncoder.encode(this.selectobjectvalue, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            this.selectobjectvalue = null;
        }
    }

    /**
     * Recomputes selectrows from drillsMap and must run after every change to the map, or getUrl
     * would send stale drills; {Region=01} becomes "Region=01", then Base64 with a trailing
     * newline, then URL-encoded.
     */
    private void onSelectRowsChanged() {
        selectrowsUnencode = null;
        if (drillsMap != null && drillsMap.size() > 0) {
            StringBuffer sf = new StringBuffer();
            Collection<String> orderedKeySet = drillsMap.keySet();
            int i = 0;
            for (String key : orderedKeySet) {
                String value = drillsMap.get(key);
                if (i != 0) {
                    sf.append("|");
                }
                sf.append(key + "=" + value);
                ++i;
            }
            selectrowsUnencode = sf.toString();
            selectrows = Base64.encodeToString(sf.toString().getBytes(), Base64.DEFAULT);

            try {
                selectrows = URLEncoder.encode(selectrows, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // An empty or missing map removes the parameter from getUrl entirely.
            selectrows = null;
        }
    }

    /**
     * Arguments come value first, caption second; the caption becomes the key.
     */
    public void addDrill(String value, String caption) {
        if (drillsMap == null) {
            drillsMap = new HashMap<String, String>();
        }
        drillsMap.put(caption, value);
        onSelectRowsChanged();
    }

    /**
     * Does nothing, not even a rebuild, when no drill was ever added.
     */
    public void deleteDrill(String caption) {
        if (drillsMap != null) {
            drillsMap.remove(caption);
            onSelectRowsChanged();
        }

    }

    /**
     * Rebuilds even when the map is null, so selectrows is always null afterwards.
     */
    public void clearDrills() {
        if (drillsMap != null) {
            drillsMap.clear();
        }
        onSelectRowsChanged();
    }

    /**
     * Ids go into the path unencoded, and a null id appears as the text "null"; with ids o1, v1,
     * e1, page count 20 and index 1 the result starts
     * "/reportdata/o1/v1/e1?_eachpagecount=20&_pageindex=1".
     */
    public String getUrl() {
        StringBuffer sf = new StringBuffer();
        sf.append("/reportdata/");
        sf.append(objectId);
        sf.append("/");
        sf.append(viewId);
        sf.append("/");
        sf.append(entersetId);
        sf.append("?");

        sf.append("_eachpagecount=");
        sf.append(pageCount);

        sf.append("&_pageindex=");
        sf.append(pageIndex);

        // Each of these three values is URL-encoded here and added only when it has text; if
        // encoding throws, that parameter is left out.
        if (StringUtils.hasText(sorttarget)) {
            String sort= null;
            try {
                sort = URLEncoder.encode(this.sorttarget, "utf-8");
                sf.append("&_sorttarget=");
                sf.append(sort);
            } catch (UnsupportedEncodingException e) {
            }
        }
        if (StringUtils.hasText(filterinfo)) {
            String filterInfo = filterinfo;
            try {
                filterInfo=URLEncoder.encode(filterinfo,"utf-8");
                sf.append("&_filterinfo=");
                sf.append(filterInfo);

            } catch (UnsupportedEncodingException e) {

            }


        }
        if (StringUtils.hasText(measures)) {
            String accond =  measures;
            try {
                accond = URLEncoder.encode(measures, "utf-8");
                sf.append("&_measures=");
                sf.append(accond);
            } catch (UnsupportedEncodingException e) {

            }
        }
        // A comma is written before every value, so {"a","b"} appends "_sfield=,a,b".
        if (sfield != null && sfield.length > 0) {
            sf.append("&_sfield=");
            for (String str : sfield) {
                sf.append(",");
                sf.append(str);
            }
        }
        // Appended exactly as stored after "&", with no key or encoding added here.
        if (StringUtils.hasText(swithcInfo)) {
            sf.append("&");
            sf.append(swithcInfo);
        }
        // selectrows and selectobjectvalue were already encoded when they were set, so they are
        // appended as is.
        if (StringUtils.hasText(selectrows)) {
            sf.append("&_selectrows=");
            sf.append(selectrows);
        }
        if (StringUtils.hasText(preenterid)) {
            sf.append("&_preenterid=");
            sf.append(preenterid);
        }
        if (StringUtils.hasText(selectobjectvalue)) {
            sf.append("&_selectobjectvalue=");
            sf.append(selectobjectvalue);
        }
        return sf.toString();
    }

    public void printDrills() {
        if (drillsMap != null && drillsMap.size() > 0) {
            StringBuffer sf = new StringBuffer();
            Collection<String> orderedKeySet = drillsMap.keySet();
            int i = 0;
            for (String key : orderedKeySet) {
                String value = drillsMap.get(key);
                if (i != 0) {
                    sf.append("|");
                }
                sf.append(key + "=" + value);
                ++i;
            }
            String selectrows = Base64.encodeToString(sf.toString().getBytes(), Base64.DEFAULT);

            try {
                selectrows = URLEncoder.encode(selectrows, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Built from the same three ids that equals compares, so equal filters hash alike; null ids
     * count as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((objectId == null) ? 0 : objectId.hashCode());
        result = prime * result + ((viewId == null) ? 0 : viewId.hashCode());
        result = prime * result
                + ((entersetId == null) ? 0 : entersetId.hashCode());
        return result;
    }

    /**
     * Requires the exact same class; page, sort, filter and drill state do not affect equality.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReportDataFilter other = (ReportDataFilter) obj;
        if (objectId == null) {
            if (other.objectId != null)
                return false;
        } else if (!objectId.equals(other.objectId))
            return false;
        if (viewId == null) {
            if (other.viewId != null)
                return false;
        } else if (!viewId.equals(other.viewId))
            return false;
        if (entersetId == null) {
            if (other.entersetId != null)
                return false;
        } else if (!entersetId.equals(other.entersetId))
            return false;
        return true;
    }

    /**
     * Copies into out, or a new instance when out is null; title, rid and isHome are not copied,
     * and sfield is shared by reference.
     */
    public ReportDataFilter saveStateTo(ReportDataFilter out) {

        if (out == null)
            out = new ReportDataFilter();
        // A null source map makes out's map null too, discarding any map out already had.
        if (this.drillsMap == null)
            out.drillsMap = null;
        else {
            // The entries are copied into out's own map, so later drills on either object do not
            // affect the other.
            if (out.drillsMap == null)
                out.drillsMap = new HashMap<String, String>();
            else
                out.drillsMap.clear();

            for (String pp : drillsMap.keySet()) {
                String value = drillsMap.get(pp);
                out.drillsMap.put(pp, value);
            }
        }

        out.entersetId = this.entersetId;
        out.filterinfo = this.filterinfo;
        out.measures = this.measures;
        out.objectId = this.objectId;
        out.pageCount = this.pageCount;
        out.pageIndex = this.pageIndex;
        // Encoded strings are copied rather than rebuilt, so they match the copied drills only if
        // the source's did.
        out.selectrows = this.selectrows;
        out.selectrowsUnencode = this.selectrowsUnencode;
        out.sfield = this.sfield;
        out.sorttarget = this.sorttarget;
        out.viewId = this.viewId;
        out.swithcInfo = this.swithcInfo;
        out.preenterid = this.preenterid;
        out.selectobjectvalue = this.selectobjectvalue;
        out.selectobjectvalueUnencode = this.selectobjectvalueUnencode;

        return out;
    }

    /**
     * Reverse of saveStateTo; filter must be non-null, and title, rid and isHome keep their
     * current values.
     */
    public void recorverStateFrom(ReportDataFilter filter) {


        // The map is refilled entry by entry, never shared with filter.
        if (filter.drillsMap == null)
            this.drillsMap = null;
        else {
            if (this.drillsMap == null)
                this.drillsMap = new HashMap<String, String>();
            else
                this.drillsMap.clear();

            for (String pp : filter.drillsMap.keySet()) {
                String value = filter.drillsMap.get(pp);
                this.drillsMap.put(pp, value);
            }
        }

        this.entersetId = filter.entersetId;
        this.filterinfo = filter.filterinfo;
        this.measures = filter.measures;
        this.objectId = filter.objectId;
        this.pageCount = filter.pageCount;
        this.pageIndex = filter.pageIndex;
        this.selectrows = filter.selectrows;
        this.selectrowsUnencode = filter.selectrowsUnencode;
        this.sfield = filter.sfield;
        this.sorttarget = filter.sorttarget;
        this.viewId = filter.viewId;
        this.swithcInfo = filter.swithcInfo;
        this.preenterid = filter.preenterid;
        this.selectobjectvalue = filter.selectobjectvalue;
        this.selectobjectvalueUnencode = filter.selectobjectvalueUnencode;
    }


}
