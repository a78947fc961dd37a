/*
 * Serializable record with public id, name, ordering and dimension-type fields; toString returns
 * the name alone, null if unset.
 */
package com.ixvolio.hbzydc.data;

import java.io.Serializable;

public class BaseData implements Serializable {
    private static final long serialVersionUID = -5212584792060701424L;
    public String id;
    public String name;
    public String halfPin;
    public int ordernum;
    public int dimType;
    public String preId;


    @Override
    public String toString() {
        return name;
    }
}
