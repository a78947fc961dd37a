/*
 * Holds the data loaded for one report entrance: its filters, source info, switch options, entries
 * and cross dimensions. When a filter list is set, each filter takes any default stored under its
 * filterId in the static filterDefaultValue map, and valueToServer is then rebuilt from the
 * filters' default strings. Helpers look up entries by name and cross dimensions by caption or by
 * a differing dimType. copy makes an independent instance through a Java serialization round trip.
 */
package com.ixvolio.hbzydc.data;

import com.ixmelor.android.util.StringUtils;
import com.ixvolio.hbzydc.view.querymodule.DefaultValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class EntranceData implements Serializable {
    private static final long serialVersionUID = 8341843301172049292L;
    public String entranceId;
    public ArrayList<Reportfilter> reportfilters;
    public ReportSourceInfo reportSourceInfo;
    public ArrayList<SwitchInfo> switchInfos;
    public ArrayList<SwitchInfo> switchUnits;
    public ArrayList<ReportEnter> reportEnters;
    public ArrayList<BaseData> crossdims;
    public String valueToServer;
    public String reportobjectvalue;
    public String selectrows;
    public String defaultObjectId;
    public String defaultViewId;
    /**
     * Static, so one map is shared by every instance and by every filter list set on any of them;
     * it is also left out of serialization and copy.
     */
    public static HashMap<String, DefaultValue> filterDefaultValue=new HashMap<String, DefaultValue>();

    /**
     * Linear scan comparing each entry's name with the argument; returns false when the entry list
     * is null or empty.
     */
    public boolean hasEnterId(String name)
    {
        if(reportEnters != null)
        {
            for(ReportEnter e : reportEnters)
                if(e.name.equals(name))
                    return true;
        }
        return false;
    }

    /**
     * Returns the first cross dimension whose name equals the caption, or null when the caption
     * has no text, the list is null or nothing matches.
     */
    public BaseData getCrossDimByCaption(String caption)
    {
        if(StringUtils.hasText(caption) && crossdims != null)
        {
            for(BaseData p : crossdims)
            {
                if(caption.equals(p.name))
                    return p;
            }
        }

        return null;
    }

    /**
     * Stores the list itself, not a copy; a null or empty list leaves valueToServer as it was.
     */
    public void setReportFilter(ArrayList<Reportfilter> reportfilters) {
        this.reportfilters = reportfilters;
        if (this.reportfilters != null && this.reportfilters.size() > 0) {
            for (Reportfilter reportfilter:this.reportfilters){
                String key=reportfilter.filterId;
                // Filters with no stored default keep whatever localDefaultValue they already had.
                DefaultValue defaultValue=filterDefaultValue.get(key);
                if(defaultValue!=null){
                    reportfilter.localDefaultValue=defaultValue;
                }
            }
            // Runs after the defaults are attached so the rebuilt string reflects them.
            setDefaultValueToServer();
        }
    }

    /**
     * Returns every cross dimension whose dimType differs from src's, in list order; src must be
     * non-null, and a null crossdims gives an empty list, never null.
     */
    public ArrayList<BaseData> getCrossableDim(BaseData src)
    {
        ArrayList<BaseData> target = new ArrayList<BaseData>();

        if(crossdims != null)
        {
            for(BaseData bd : crossdims)
            {
                if(src.dimType != bd.dimType)
                    target.add(bd);
            }
        }

        return target;
    }

    /**
     * Joins each filter's non-empty default string with "|"; filters yielding "a", "" and "b" give
     * "a|b", and if all are empty valueToServer becomes "".
     */
    public void setDefaultValueToServer() {
        if(reportfilters!=null&&reportfilters.size()>0) {
            StringBuffer sbf = new StringBuffer();
            // True until the first value is written, so no separator goes before it.
            boolean flag = true;
            for (Reportfilter reportfilter : this.reportfilters) {
                // reportSourceInfo must be non-null whenever filters exist, since its update time
                // and month flag are read for every filter.
                String s = reportfilter.getDefaultValueToServer(this.reportSourceInfo.updateTime, this.reportSourceInfo.hasMonth());
                if (StringUtils.hasText(s)) {
                    if (flag) {
                        flag = false;
                    } else sbf.append("|");
                    sbf.append(s);
                }
            }
            this.valueToServer = sbf.toString();
        }
    }
    //拷贝
    public EntranceData copy(){
        // re starts as this, so if any step below throws, the exception is printed and the
        // original instance is returned instead of a copy.
        EntranceData re=this;
        try {
            //将对象序列化成字符串
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bout);
            out.writeObject(re);
            // ISO-8859-1 maps each byte 0-255 to exactly one char, so getBytes with the same
            // charset below restores the identical serialized bytes.
            String data = bout.toString("ISO-8859-1");
            data = URLEncoder.encode(data, "UTF-8");
            out.close();
            bout.close();
            // 反序列化
            data = URLDecoder.decode(data, "UTF-8");
            ByteArrayInputStream bis = new ByteArrayInputStream(data.getBytes("ISO-8859-1"));
            ObjectInputStream ois = new ObjectInputStream(bis);
            re = (EntranceData) ois.readObject();

            ois.close();
            bis.close();
        }catch (Exception e){
            e.printStackTrace();
        }
        return re;
    }


    @Override
    public String toString() {
        return "EntranceData{" +
                "entranceId='" + entranceId + '\'' +
                ", reportfilters=" + reportfilters +
                ", reportSourceInfo=" + reportSourceInfo +
                ", switchInfos=" + switchInfos +
                ", switchUnits=" + switchUnits +
                ", reportEnters=" + reportEnters +
                ", crossdims=" + crossdims +
                ", valueToServer='" + valueToServer + '\'' +
                ", reportobjectvalue='" + reportobjectvalue + '\'' +
                ", selectrows='" + selectrows + '\'' +
                ", defaultObjectId='" + defaultObjectId + '\'' +
                ", defaultViewId='" + defaultViewId + '\'' +
                '}';
    }
}
