/*
 * Shared-files response parsed from JSON into a list of FileEntity; isSuccessful holds only when
 * result equals ResultEntity.SUCCESS.
 */
package com.zaltavio.hbzy.group.entities;

import com.ixmelor.android.IGsonEntity;
import com.zaltavio.hbzy.group.JsonUtils;

import java.util.List;

public class ClubSharedFilesEntity implements IGsonEntity {
    public String result, errormsg;
    public List<FileEntity> files;

    public static ClubSharedFilesEntity parseJson(String json) {
        return JsonUtils.fromJson(json, ClubSharedFilesEntity.class);
    }

    public boolean isSuccessful() {
        return ResultEntity.SUCCESS.equals(result);
    }
}
