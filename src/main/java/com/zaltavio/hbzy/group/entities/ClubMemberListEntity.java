/*
 * Member-list response parsed from JSON: isSuccessful holds only when result equals
 * ResultEntity.SUCCESS, and the members arrive in the clubs list.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;
import com.zaltavio.hbzy.group.JsonUtils;

import java.util.List;

public class ClubMemberListEntity implements IGsonEntity {
    public String result, errormsg;
    public List<ClubMemberEntity> clubs;

    public static ClubMemberListEntity parseJson(String json) {
        return JsonUtils.fromJson(json, ClubMemberListEntity.class);
    }

    public boolean isSuccessful() {
        return ResultEntity.SUCCESS.equals(result);
    }
}
