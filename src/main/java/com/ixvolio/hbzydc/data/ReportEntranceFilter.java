/*
 * Describes a request for a report's entrance data and turns it into a URL path and query. The
 * path prefix depends on isThink and the endpoint on whether changeType is "a"; prefilterinfo is
 * URL-encoded while the URL is built, whereas selectRows is already encoded by setSelectrows.
 * saveState and recorverFromState move only the object id, view id, prefilter text and change
 * type.
 */
package com.ixvolio.hbzydc.data;

import android.util.Base64;

import com.ixmelor.android.util.StringUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ReportEntranceFilter implements Serializable {
    private static final long serialVersionUID = -7275888210878385320L;
    public String objectId;
    public String viewId;
    public String prefilterinfo;
    public String changeType;
    public String selectRows;
    /**
     * Both start true for every new instance.
     */
    public boolean isObjectChange = true;
    public boolean isViewChange = true;
    public boolean hasData;
    public String selectobjectvalue;
    public String enterId;
    public String currentViewId;
    public boolean isThink;

    public ReportEntranceFilter() {
    }

    /**
     * The filterinfo argument is stored as prefilterinfo.
     */
    public ReportEntranceFilter(String objectId, String viewId, String filterinfo) {
        this.objectId = objectId;
        this.viewId = viewId;
        this.prefilterinfo = filterinfo;
    }

    /**
     * Joins the two values with "|", skipping any that are empty or the literal text "null"; "r1"
     * and "c1" give "r1|c1", while "null" and "c1" give "c1". The joined text is then
     * Base64-encoded with platform-default bytes and URL-encoded.
     */
    public void setSelectrows(String regionNoUrl, String correctlyNoUrl) {
        // Starts empty so the join below has no leading separator when only the second value is
        // present.
        this.selectRows = "";
        boolean flag = false;
        if (StringUtils.hasText(regionNoUrl) && !"null".equals(regionNoUrl)) {
            flag = true;
            this.selectRows = regionNoUrl;
        }
        if (StringUtils.hasText(correctlyNoUrl) && !"null".equals(correctlyNoUrl)) {
            if (flag) {
                this.selectRows = this.selectRows + "|" + correctlyNoUrl;
            } else {
                this.selectRows = correctlyNoUrl;
            }
        }
        this.selectRows = Base64.encodeToString(this.selectRows.getBytes(), Base64.DEFAULT);
        try {
            this.selectRows = URLEncoder.encode(this.selectRows, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * With isThink false, ids o and v, changeType "a" and no other values, the result is
     * "/reportdata/o/v/allentrance?_prefilterinfo=&_changetype=a".
     */
    public String getURL() {
        String base = null;
        if (isThink) {
            base = "/reportthink/";
        } else {
            base = "/reportdata/";
        }

        StringBuffer sf = new StringBuffer(base);
        sf.append(objectId);
        sf.append("/");
        sf.append(viewId);

        // Only the exact value "a" selects the allentrance endpoint; null or any other value uses
        // entrance.
        if ("a".equals(changeType)) {
            sf.append("/allentrance?");
        } else {
            sf.append("/entrance?");
        }
        // The key is always written, even when prefilterinfo is empty or encoding fails and no
        // value follows.
        sf.append("_prefilterinfo=");
        String encodeFilter = null;
        if (StringUtils.hasText(prefilterinfo)) {
            try {
                encodeFilter = URLEncoder.encode(prefilterinfo, "utf-8");
                sf.append(encodeFilter);
            } catch (UnsupportedEncodingException e) {
            }
        }
        // changeType is appended without encoding.
        if (StringUtils.hasText(changeType)) {
            sf.append("&_changetype=");
            sf.append(changeType);
        }
        if (StringUtils.hasText(selectRows)) {
            sf.append("&_selectrows=");
            sf.append(selectRows);
        }
        // The current enter id is sent only in think mode, and the object value only alongside it,
        // appended unencoded.
        if (isThink) {
            if (StringUtils.hasText(currentViewId)) {
                sf.append("&_currententerid=");
                sf.append(currentViewId);
                if (StringUtils.hasText(selectobjectvalue)) {
                    sf.append("&_selectobjectvalue=");
                    sf.append(selectobjectvalue);
                }
            }
        }
        return sf.toString();
    }


    /**
     * Combines objectId, viewId and prefilterinfo with the 31-multiplier scheme, counting a null
     * field as 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((objectId == null) ? 0 : objectId.hashCode());
        result = prime * result + ((viewId == null) ? 0 : viewId.hashCode());
        result = prime * result
                + ((prefilterinfo == null) ? 0 : prefilterinfo.hashCode());
        return result;
    }

    /**
     * Requires the exact same class and compares only objectId and viewId.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReportEntranceFilter other = (ReportEntranceFilter) obj;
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

        return true;
    }

    /**
     * Fills out, or a new instance when out is null; selectRows, flags, enterId, currentViewId and
     * selectobjectvalue are not carried over.
     */
    public ReportEntranceFilter saveState(ReportEntranceFilter out) {
        if (out == null)
            out = new ReportEntranceFilter();
        out.objectId = this.objectId;
        out.prefilterinfo = this.prefilterinfo;
        out.viewId = this.viewId;
        out.changeType = this.changeType;
        return out;
    }

    /**
     * The argument must be non-null; fields other than the four copied here keep their current
     * values.
     */
    public void recorverFromState(ReportEntranceFilter out) {
        this.objectId = out.objectId;
        this.prefilterinfo = out.prefilterinfo;
        this.viewId = out.viewId;
        this.changeType = out.changeType;
    }

}
