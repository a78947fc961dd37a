/*
 * Serializable report entry holding a name, caption, view type, linkage table, think caption and
 * selected rows; toString prints every field.
 */
package com.ixvolio.hbzydc.data;

import java.io.Serializable;

public class ReportEnter implements Serializable {
    private static final long serialVersionUID = 5259259066962284575L;
    public String name;
    public String caption;
    public String viewType;
    public String linkagetable;
    public String thinkcaption;
    public String selectrows;

    @Override
    public String toString() {
        return "ReportEnter{" +
                "name='" + name + '\'' +
                ", caption='" + caption + '\'' +
                ", viewType='" + viewType + '\'' +
                ", linkagetable='" + linkagetable + '\'' +
                ", thinkcaption='" + thinkcaption + '\'' +
                ", selectrows='" + selectrows + '\'' +
                '}';
    }
}
