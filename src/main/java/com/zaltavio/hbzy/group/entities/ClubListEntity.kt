package com.zaltavio.hbzy.group.entities

import com.ixmelor.android.IGsonEntity
import com.zaltavio.hbzy.group.JsonUtils
import java.util.ArrayList

class ClubListEntity : IGsonEntity {
    var result: String? = null
    var errormsg: String? = null

    var clubs: List<ClubEntity>? = null

    val isSuccessful: Boolean
        get() = "1" == result

    val groupList: List<ClubEntity>?
        get() = clubs?.filter { it.isGroup }

    val teamList: List<ClubEntity>?
        get() = clubs?.filter { it.isTeam }

    companion object {

        fun parseJson(json: String): ClubListEntity? {
            return JsonUtils.fromJson<ClubListEntity>(json, ClubListEntity::class.java)
        }

        fun getClubsWithTitle(clubListEntity: ClubListEntity,
                              groupCategoryName: String = "我的群",
                              teamCategoryName: String = "我的讨论组"): ArrayList<ClubEntity> {
            val list = ArrayList<ClubEntity>()
            list.add(ClubEntity().apply {
                setHeader(groupCategoryName, true)
            })
            clubListEntity.groupList?.apply {
                list.addAll(this)
            }
            list.add(ClubEntity().apply {
                setHeader(teamCategoryName, false)
            })
            clubListEntity.teamList?.apply {
                list.addAll(this)
            }
            return list
        }

    }
}
