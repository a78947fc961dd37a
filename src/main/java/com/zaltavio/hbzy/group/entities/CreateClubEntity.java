/*
 * Request body for creating a group or team. The creator comes from the session's current user
 * when the object is built, and members are collected in users. toMap flattens everything into
 * string form fields, with the member list serialized as a single JSON string.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;
import com.zaltavio.hbzy.group.JsonUtils;
import com.zaltavio.hbzy.UserSession;

import java.util.HashMap;
import java.util.List;

public class CreateClubEntity implements IGsonEntity {
    public String creator;
    public String clubname;

    // 0001群组，0002组队
    public String clubtype = "0002";
    public String clubnote;
    public String icon;
    public List<CreateClubMemberEntity> users;

    public CreateClubEntity() {
        this("");
    }

    /**
     *  @param clubname: 群组名/组队名称或主题
     */
    public CreateClubEntity(String clubname) {
        // Reads the username from UserSession at construction, so the creator is whichever user
        // the session holds at that moment.
        this.creator = UserSession.INSTANCE.getUser().getUsername();
        this.clubname = clubname;
    }

    /**
     * Checks only the creator and a non-empty member list; clubname, clubtype and icon are not
     * checked.
     */
    public boolean valid() {
        return creator != null && users != null && !users.isEmpty();
    }

    /**
     * @summary Convert to {@link HashMap}
     */
    public HashMap<String, String> toMap(){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("creator", creator);
        map.put("clubnote", clubnote);
        map.put("clubname", clubname);
        map.put("clubtype", clubtype);
        map.put("icon", icon);
        // Members go out as one JSON string; null fields are stored as null values, which HashMap
        // accepts.
        map.put("users", JsonUtils.toJson(users));

        return map;
    }

    @Override
    public String toString() {
        return "CreateClubEntity{" +
                "creator='" + creator + '\'' +
                ", clubname='" + clubname + '\'' +
                ", clubtype='" + clubtype + '\'' +
                ", clubnote='" + clubnote + '\'' +
                ", icon='" + icon + '\'' +
                ", users=" + users +
                '}';
    }
}
