/*
 * Extends BaseData with code, type, set id and an array of view ids, plus helpers that test view
 * membership and move only id and name between instances.
 */
package com.ixvolio.hbzydc.data;

public class ObjectData extends BaseData {
    private static final long serialVersionUID = -7829716361002942807L;
    public String code;
    public String otype;
    public String setId;
    public String[] viewSets;

    public boolean hasViewId(String viewId) {
        if (viewSets != null) {
            for (String s : viewSets) {
                if (s.equals(viewId))
                    return true;
            }
        }

        return false;
    }

    /**
     * Fills out, or a new instance when out is null, with id and name only.
     */
    public ObjectData saveState(ObjectData out) {
        if (out == null) {
            out = new ObjectData();
        }
        out.id = id;
        out.name = name;
        return out;
    }

    /**
     * A null argument leaves this object unchanged.
     */
    public void recorverFromState(ObjectData datas) {
        if (datas == null)
            return;
        id = datas.id;
        name = datas.name;
    }
}
